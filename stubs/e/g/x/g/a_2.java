/*
 * Stand-in for the date picker library's base picker: a dialog that l() shows and that tells its
 * dismiss listener (a(b_2)) when it closes.
 */
package e.g.x.g;

import android.app.Dialog;
import android.content.Context;

import e.g.x.d.b_2;

public class a_2 {
    protected final Dialog dialog;

    public a_2(Context context) {
        dialog = new Dialog(context);
    }

    public a_2 a(b_2 dismissListener) {
        dialog.setOnDismissListener(d -> dismissListener.a(this));
        return this;
    }

    public void l() {
        dialog.show();
    }
}
