/*
 * The tests open a PromptDialog as a subclass that records each submitted string and accepts only
 * non-empty ones, then press its buttons to check what closes it. Typing puts text straight into
 * the EditText of the custom panel, and each click runs the main looper so the dialog's posted
 * work is done before the checks. The test fields hold what the callbacks saw during one test.
 */
package com.veldetor.kittycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogTest {
    final List<String> entered = new ArrayList<>();
    boolean cancelled;

    AlertDialog show() {
        PromptDialog prompt = new PromptDialog(RuntimeEnvironment.getApplication(), "Name", "Your cat's name?") {
            public boolean onOkClicked(String input) {
                entered.add(input);
                // Returning false rejects the input, so an empty string should leave the dialog
                // open.
                return !input.isEmpty();
            }

            public void onCancelClicked(DialogInterface dialog) {
                cancelled = true;
                // The super call does the cancelling itself; the flag only records that the call
                // was made.
                super.onCancelClicked(dialog);
            }
        };
        // The prompt is its own negative-button listener, so that button reaches onCancelClicked.
        prompt.setNegativeButton("Cancel", prompt);
        return prompt.show();
    }

    static void type(AlertDialog dialog, String text) {
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dismissing and button handling may be posted to the main looper, so it is run before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void okWithTextClosesIt() {
        AlertDialog dialog = show();
        type(dialog, "Tom");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Tom"), entered);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okRefusedKeepsItOpen() {
        AlertDialog dialog = show();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // OK with nothing typed passes an empty string, and the refusal keeps the dialog open.
        assertEquals(List.of(""), entered);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void otherButtonCancels() {
        AlertDialog dialog = show();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled);
        // Cancelling must not call onOkClicked.
        assertTrue(entered.isEmpty());
        assertFalse(dialog.isShowing());
    }
}
