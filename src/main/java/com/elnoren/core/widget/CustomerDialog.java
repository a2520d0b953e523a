/*
 * The app's plain confirm dialog: an optional title, a message and up to two buttons; a button
 * runs its listener and closes the dialog.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class CustomerDialog extends Dialog {
    /**
     * The title row becomes visible only through setTitle or setTitleRes.
     */
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public CustomerDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_customer);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        positiveButton = findViewById(R.id.btn_ok);
        negativeButton = findViewById(R.id.btn_cancel);
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * setContent, setMessageText and setMessageRes all funnel into this method. The chained forms
     * return the dialog for further calls.
     */
    public CustomerDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public CustomerDialog setMessage(int resId) {
        return setMessage(getContext().getString(resId));
    }

    public CustomerDialog setContent(String content) {
        return setMessage(content);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setMessageRes(int resId) {
        setMessage(resId);
    }

    public CustomerDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    /**
     * setConfirmButton and the resource-id overload land here. Both buttons are wired through
     * bind.
     */
    public CustomerDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public CustomerDialog setConfirmButton(String text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public CustomerDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        bind(negativeButton, getContext().getString(resId), listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    /**
     * Sets the text, makes the button visible and installs a click handler. The handler calls the
     * listener, if there is one, with the BUTTON_POSITIVE or BUTTON_NEGATIVE code given, and then
     * always dismisses. A null listener still closes the dialog.
     */
    private void bind(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomerDialog.this, which);
                }
                dismiss();
            }
        });
    }

    /**
     * Overrides Dialog's own title to fill the layout's title row instead.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public CustomerDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }
}
