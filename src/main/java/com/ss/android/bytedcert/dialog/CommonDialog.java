package com.ss.android.bytedcert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.writer_assistant_flutter.R;

/** The SDK's two-button dialog: a title, a description, cancel and one action. */
public class CommonDialog extends Dialog {
    private final TextView title;
    private final TextView description;
    private final Button action;
    private ButtonListener listener;

    /** Answers of the dialog's buttons. */
    public interface ButtonListener {
        void onConfirm();

        void onCancel();
    }

    public CommonDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        title = new TextView(activity);
        title.setTextSize(18);
        description = new TextView(activity);
        Button cancel = new Button(activity);
        cancel.setText(R.string.cert_cancel);
        action = new Button(activity);
        layout.addView(title);
        layout.addView(description);
        layout.addView(cancel);
        layout.addView(action);
        setContentView(layout);
        cancel.setOnClickListener(v -> answer(false));
        action.setOnClickListener(v -> answer(true));
    }

    private void answer(boolean confirm) {
        dismiss();
        if (listener != null) {
            if (confirm) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
        description.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setActionText(String text) {
        action.setText(text);
    }

    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }
}
