/*
 * Tests the editor's bottom panel, set as the content of a plain Robolectric activity. They cover
 * paging of tools, swapping between the operation view and the font panel, and copying the
 * editor's formatting state onto the icons. Recorder logs each listener callback in call order:
 * most as a fixed string, a picked tool as the BottomTool itself, a rich-text command as its id.
 * That lets each test check both what fired and in which order.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.editor.RichTextEditor;

@RunWith(RobolectricTestRunner.class)
public class CommonEditorBottomOptionsPanelTest {

    /**
     * Callbacks land in one shared list so their order can be asserted by index.
     */
    static class Recorder implements CommonEditorBottomOptionsPanel.OnItemOperateListener {
        List<Object> calls = new ArrayList<>();

        public void onRightButtonClicked(RightConfig rightConfig) { calls.add("right"); }
        public void onKeyboardClicked() { calls.add("keyboard"); }
        public void onOperationPanelHidden() { calls.add("hidden"); }
        public void onPanelClosed() { calls.add("closed"); }
        public void onPanelOpening() { calls.add("opening"); }
        public void onToolSelected(BottomTool item) { calls.add(item); }
        public void onComposeChanged(boolean selected) { calls.add("compose"); }
        public void onStyleChanged(boolean selected) { calls.add("style"); }
        public void onRichTextCommand(int commandId) { calls.add(commandId); }
    }

    /**
     * Builds count tools named tool0, tool1 and so on.
     */
    private static List<BottomTool> tools(int count) {
        List<BottomTool> tools = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BottomTool tool = new BottomTool();
            tool.setName("tool" + i);
            tools.add(tool);
        }
        return tools;
    }

    /**
     * Setting the panel as content attaches it to the activity's window, so its views can be found
     * and clicked.
     */
    private CommonEditorBottomOptionsPanel panel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommonEditorBottomOptionsPanel panel = new CommonEditorBottomOptionsPanel(activity);
        activity.setContentView(panel);
        return panel;
    }

    @Test
    public void toolsArePagedByEightAndAPageClickPicksFromItsOwnPage() {
        CommonEditorBottomOptionsPanel panel = panel();
        Recorder recorder = new Recorder();
        panel.setOnItemOperateListener(recorder);
        List<BottomTool> tools = tools(10);
        panel.setTools(tools);
        // Ten tools at eight per page make two pages, so the page indicator shows.
        assertEquals(2, panel.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, panel.indicator.getVisibility());
        // Page 2's list is built straight from the adapter, then measured and laid out so its view
        // holders exist.
        SwipeRecyclerView page2 = (SwipeRecyclerView) panel.viewPager.getAdapter().instantiateItem(panel.viewPager, 1);
        page2.measure(800, 800);
        page2.layout(0, 0, 800, 800);
        RecyclerView.ViewHolder second = page2.findViewHolderForAdapterPosition(1);
        second.itemView.performClick();
        // Position 1 on the second page is overall index 8 + 1 = 9, and the listener gets that
        // very tool object.
        assertSame(tools.get(9), recorder.calls.get(0));

        panel.setTools(tools(8));
        // Eight tools fit on one page and the indicator is hidden.
        assertEquals(1, panel.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, panel.indicator.getVisibility());
    }

    @Test
    public void formattingPanelSwapsWithToolsAndSendsCommands() {
        CommonEditorBottomOptionsPanel panel = panel();
        Recorder recorder = new Recorder();
        panel.setOnItemOperateListener(recorder);
        // The operation view shows first. Clicking ll_operation hides it and reports closed, then
        // hidden, in that order.
        assertTrue(panel.isOperationShowing());
        panel.findViewById(R.id.ll_operation).performClick();
        assertFalse(panel.isOperationShowing());
        assertEquals("closed", recorder.calls.get(0));
        assertEquals("hidden", recorder.calls.get(1));

        panel.findViewById(R.id.rl_font_sel).performClick();
        // Opening the font panel reports opening before any command is sent.
        assertEquals("opening", recorder.calls.get(2));
        // Advancing the main looper 200 ms lets the panel swap finish, after which the font panel
        // is the last child of panelContainer.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertSame(panel.fontPanelView, panel.panelContainer.getChildAt(panel.panelContainer.getChildCount() - 1));
        panel.fontPanelView.findViewById(R.id.rl_bold).performClick();
        panel.fontPanelView.findViewById(R.id.rl6).performClick();
        // Bold and rl6 send the string resource ids note_richtext_bold and note_richtext_black as
        // command ids.
        assertEquals(R.string.note_richtext_bold, recorder.calls.get(3));
        assertEquals(R.string.note_richtext_black, recorder.calls.get(4));

        panel.findViewById(R.id.ll_operation).performClick();
        panel.findViewById(R.id.ll_operation).performClick();
        // After two more clicks on ll_operation and another 200 ms, the operation view is the last
        // child again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertSame(panel.operationView, panel.panelContainer.getChildAt(panel.panelContainer.getChildCount() - 1));
    }

    @Test
    public void refreshStatusCopiesTheEditorStatusOntoTheIcons() {
        CommonEditorBottomOptionsPanel panel = panel();
        // The editor comes from getInstance and its editing status is reset before the setters
        // run.
        RichTextEditor editor = RichTextEditor.getInstance(panel.getContext());
        editor.initEditingStatus();
        editor.setBold(true);
        editor.setAlignment(2);
        editor.setFontSize(3);
        editor.setTextColor(-1);
        // refreshStatus reads the editor back onto the icons. Per these assertions, alignment 2
        // selects toRight, size 3 selects font4 and color -1 selects black, with italic, toLeft
        // and red left unselected.
        panel.refreshStatus();
        assertTrue(panel.bold.isSelected());
        assertFalse(panel.italic.isSelected());
        assertTrue(panel.toRight.isSelected());
        assertFalse(panel.toLeft.isSelected());
        assertTrue(panel.font4.isSelected());
        assertTrue(panel.colorBlack.isSelected());
        assertFalse(panel.colorRed.isSelected());
    }
}
