/*
 * Sends contact cards of the picked persons through the system share sheet, telling the
 * callback before and after.
 */
package app.study.main.chat.share;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import app.base.callback.LoadCallback;

public class PersonSender {
    private final Activity activity;
    private final SelPersonInfo persons;
    private final LoadCallback callback;

    public PersonSender(Activity activity, SelPersonInfo persons, LoadCallback callback) {
        this.activity = activity;
        this.persons = persons;
        this.callback = callback;
    }

    /**
     * onPreExecute is called before the text is built.
     */
    public void send() {
        callback.onPreExecute();
        StringBuilder text = new StringBuilder();
        for (ContactPersonInfo person : persons.list_person) {
            // Each person becomes one line: name, phone and email separated by single spaces and
            // ended by a newline.
            text.append(person.getName()).append(' ').append(person.getPhone()).append(' ')
                    .append(person.getEmail()).append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // trim drops the final newline from the shared text.
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        activity.startActivity(Intent.createChooser(intent, null));
        // This is called as soon as the chooser is launched, not after the user picks a target. It
        // gets the untrimmed text, which still ends in a newline.
        callback.onPostExecute(text.toString());
    }
}
