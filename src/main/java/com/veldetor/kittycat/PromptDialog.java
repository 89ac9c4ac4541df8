/*
 * Builds a text-input alert dialog with an OK button and leaves to subclasses what to do with the
 * entered text. After show, OK does not close the dialog by itself: onClick passes the text to
 * onOkClicked and dismisses only if it returns true.
 */
package com.veldetor.kittycat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
    private final EditText input;

    public PromptDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);

        input = new EditText(context);
        setView(input);
        setPositiveButton("OK", this);
    }

    /**
     * Return true to close the dialog; false keeps it open with the text intact.
     */
    public abstract boolean onOkClicked(String input);

    /**
     * An AlertDialog closes itself after any button's listener, so once shown, OK goes through
     * onClick by a listener of its own that leaves closing to onOkClicked.
     */
    @Override
    public AlertDialog show() {
        final AlertDialog dialog = super.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PromptDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        return dialog;
    }

    public void onCancelClicked(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Any button other than the positive one goes to onCancelClicked, which dismisses.
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        if(whichButton == DialogInterface.BUTTON_POSITIVE) {
            if(onOkClicked(input.getText().toString())) dialog.dismiss();
        } else onCancelClicked(dialog);
    }
}
