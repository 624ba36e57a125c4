/*
 * Builds a themed dialog whose title, message and buttons live in a custom layout rather than the
 * window's own title. Both buttons start hidden, and each becomes visible only when its setter is
 * called; a button click runs the given listener and then dismisses. The message is read-only by
 * default and can be made an input read back with getMessage. Opening and closing play sounds
 * through SoundPoolPlayer.
 */
package com.dalmefen.saolauncher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.audio.SoundPoolPlayer;

/**
 * The app's popup: a title, a message that can be made editable, and up to two buttons that close it
 */
public class SAODialog extends Dialog {
    private final TextView mTitle;
    private final EditText mMessage;
    private final View mButtons;
    private final Button mPositive;
    private final Button mNegative;
    private final Drawable mMessageBackground;

    public SAODialog(Context context) {
        super(context, R.style.DialogBackground);
        setContentView(R.layout.view_sao_dialog);
        mTitle = findViewById(R.id.dialog_title);
        mMessage = findViewById(R.id.dialog_message);
        mButtons = findViewById(R.id.dialog_buttons);
        mPositive = findViewById(R.id.dialog_positive);
        mNegative = findViewById(R.id.dialog_negative);
        // The field's original background is kept so editable mode can put it back after
        // setMessageEditable(false) removes it.
        mMessageBackground = mMessage.getBackground();
        mPositive.setVisibility(View.GONE);
        mNegative.setVisibility(View.GONE);
        setMessageEditable(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's title view instead of the window title, as the int overload
        // does too.
        mTitle.setText(title);
    }

    @Override
    public void setTitle(@StringRes int title) {
        mTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setMessage(@StringRes int message) {
        mMessage.setText(message);
    }

    public String getMessage() {
        return mMessage.getText().toString();
    }

    public void setMessageEditable(boolean editable) {
        mMessage.setFocusable(editable);
        mMessage.setFocusableInTouchMode(editable);
        mMessage.setCursorVisible(editable);
        mMessage.setBackground(editable ? mMessageBackground : null);
        if (editable) {
            mMessage.requestFocus();
        }
    }

    public void setPositiveButton(@StringRes int text, View.OnClickListener listener) {
        setButton(mPositive, text, listener);
    }

    public void setNegativeButton(@StringRes int text, View.OnClickListener listener) {
        setButton(mNegative, text, listener);
    }

    public void showButtons(boolean show) {
        // Hides or shows the whole button row, whatever the visibility of the single buttons.
        mButtons.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // The button runs its listener, if any, then closes the dialog
    private void setButton(Button button, @StringRes int text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // The listener runs before dismiss, so it still sees the dialog open and its message
            // in place.
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
        SoundPoolPlayer.getDefault(getContext()).playShortResource(R.raw.menu_popup);
    }

    @Override
    public void dismiss() {
        // The close sound plays only while the dialog is showing, so a repeated dismiss stays
        // silent.
        if (isShowing()) {
            SoundPoolPlayer.getDefault(getContext()).playShortResource(R.raw.dialog_close);
        }
        super.dismiss();
    }
}
