/*
 * Exercises TopicReplyFragment against a local StubServer whose URL goes into the
 * StudyApplication.SERVER_PROPERTY system property, with a signed-in account named "Li". The tests
 * cover sending a new reply, keeping a draft across screens, and editing a sent reply. Each test
 * opens the fragment in FragmentContainerActivity with group, topic, replyTo and editReply
 * arguments. Where a server answer is needed, the test then polls until that answer reaches the
 * main thread.
 */
package group.reply.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;
import app.core.mobile.group.cache.TopicReplyCacheManager;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopicReplyFragmentTest {
    /**
     * Started fresh before each test and stopped after it, so every test begins with a server that
     * holds no replies.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // Set before any screen is opened in the test, so the app reads this server's URL.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        Account account = new Account();
        account.setPuid("501");
        account.setUid("502");
        account.setName("Li");
        // The account name "Li" is the prefix that shown replies carry, as in "Li: first answer".
        AccountManager.getInstance().setAccount(account);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then running pending main-looper work each time,
     * which is roughly 5 seconds at most. On timeout it returns quietly and leaves the failure to
     * the assertion that follows.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Topic id 7 is also the key under which TopicReplyCacheManager keeps the draft, which is why
     * the tests read getCache("7"). Either reply argument may be null.
     */
    private static Bundle args(TopicReply replyTo, TopicReply editing) {
        Group group = new Group();
        group.setId("g1");
        group.setBbsid("bbs1");
        Topic topic = new Topic();
        topic.setId(7);
        topic.setUuid("topic-7");
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putParcelable("topic", topic);
        args.putParcelable("replyTo", replyTo);
        args.putParcelable("editReply", editing);
        return args;
    }

    private static ActivityController<FragmentContainerActivity> open(Bundle args) {
        return Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), TopicReplyFragment.class, args)).setup();
    }

    private static TopicReply reply(int id, String name, String content) {
        TopicReply reply = new TopicReply();
        reply.setId(id);
        reply.setCreater_name(name);
        reply.setContent(content);
        return reply;
    }

    @Test
    public void aSentReplyIsShownFromTheServersResultAndItsDraftIsGone() throws Exception {
        FragmentActivity activity = open(args(null, null)).get();
        EditText editor = activity.findViewById(R.id.reply_editor);
        // With neither a reply to answer nor a reply to edit, the hint is the plain reply prompt.
        assertEquals(activity.getString(R.string.something_xuexitong_reply), editor.getHint().toString());
        editor.setText("first answer");
        activity.findViewById(R.id.reply_send).performClick();
        TextView shown = activity.findViewById(R.id.reply_shown);
        await(() -> shown.getText().length() > 0);
        assertEquals("Li: first answer", shown.getText().toString());
        // The result intent carries the reply as the server returned it. As the first reply on a
        // fresh server, it is on floor 1.
        TopicReply reply = shadowOf(activity).getResultIntent().getParcelableExtra("reply");
        assertEquals(1, reply.getFloor());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("resultJson").contains("\"replyId\""));
        // After a send, the editor is emptied and no draft stays cached for topic 7.
        assertEquals("", editor.getText().toString());
        assertNull(new TopicReplyCacheManager(activity).getCache("7"));
    }

    @Test
    public void aDraftIsSavedOnLeavingAndBroughtBackWithTheReplyItAnswers() {
        ActivityController<FragmentContainerActivity> first = open(args(reply(3, "Wang", "question"), null));
        ((EditText) first.get().findViewById(R.id.reply_editor)).setText("half written");
        // Leaving with text in the editor stores it as the draft for topic 7, together with the
        // reply it answers.
        first.pause().stop().destroy();

        // Opened with no replyTo, yet the hint names "Wang": the draft restores the reply it was
        // answering along with its text.
        ActivityController<FragmentContainerActivity> second = open(args(null, null));
        EditText editor = second.get().findViewById(R.id.reply_editor);
        assertEquals("half written", editor.getText().toString());
        assertEquals(second.get().getString(R.string.topiclist_code_Reply) + "Wang", editor.getHint().toString());

        // An empty editor on pause removes the cached draft instead of saving an empty one.
        editor.setText("");
        second.pause();
        assertNull(new TopicReplyCacheManager(second.get()).getCache("7"));
    }

    @Test
    public void anEditedReplyStartsFromItsTextAndIsChangedInPlaceOnTheServer() throws Exception {
        // Sends "typo" first so the server assigns a real reply id that can then be edited.
        FragmentActivity first = open(args(null, null)).get();
        ((EditText) first.findViewById(R.id.reply_editor)).setText("typo");
        first.findViewById(R.id.reply_send).performClick();
        await(() -> shadowOf(first).getResultIntent() != null);
        TopicReply sent = shadowOf(first).getResultIntent().getParcelableExtra("reply");

        TopicReply editing = reply(sent.getId(), "Li", "typo");
        FragmentActivity activity = open(args(null, editing)).get();
        EditText editor = activity.findViewById(R.id.reply_editor);
        assertEquals("typo", editor.getText().toString());
        assertEquals(activity.getString(R.string.topic_reply_note_edit, "Li"), editor.getHint().toString());
        TopicReplyFragment fragment = (TopicReplyFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // In edit mode the post fields carry rid with the edited reply's id, maxW=1080 and
        // topicId=7, in that order, followed by enc.
        assertTrue(fragment.buildPostFields().contains("rid=" + sent.getId() + "&maxW=1080&topicId=7&enc="));

        editor.setText("fixed");
        activity.findViewById(R.id.reply_send).performClick();
        await(() -> shadowOf(activity).getResultIntent() != null);
        TopicReply edited = shadowOf(activity).getResultIntent().getParcelableExtra("reply");
        // The same id and floor 1 show that the server changed the reply in place rather than
        // adding a second one.
        assertEquals(sent.getId(), edited.getId());
        assertEquals(1, edited.getFloor());
        assertEquals("Li: fixed", ((TextView) activity.findViewById(R.id.reply_shown)).getText().toString());
    }
}
