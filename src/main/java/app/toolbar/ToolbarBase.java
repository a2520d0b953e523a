package app.toolbar;

import android.content.Context;

/** Base of the app's helpers that work with the application Context. */
public class ToolbarBase {

    protected final Context context;

    public ToolbarBase(Context context) {
        this.context = context;
    }
}
