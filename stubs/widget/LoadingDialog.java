package widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import certapi.ILoadingDialog;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** A small spinner dialog with a message. */
public class LoadingDialog implements ILoadingDialog {
    private final Dialog dialog;
    private final TextView message;

    private LoadingDialog(Activity activity, String text, boolean cancelable) {
        dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        message = new TextView(activity);
        message.setText(text);
        layout.addView(message);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
    }

    public static LoadingDialog create(Activity activity, String message, boolean cancelable) {
        return new LoadingDialog(activity, message, cancelable);
    }

    public static LoadingDialog create(Activity activity, boolean cancelable) {
        return new LoadingDialog(activity, activity.getString(res.StringRes.loading_message), cancelable);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public Dialog getDialog() {
        return dialog;
    }


    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
