package res;

import com.bytedance.writer_assistant_flutter.R;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The cert SDK's view ids, as resources of this app. */
public final class IdRes {
    public static final int text_hint = R.id.text_hint;
    public static final int camera_preview = R.id.camera_preview;
    public static final int button_shutter_button = R.id.button_shutter_button;
    public static final int close_button = R.id.close_button;
    public static final int button_indicate_button = R.id.button_indicate_button;
    public static final int toggle_button = R.id.toggle_button;
    public static final int web_layout = R.id.web_layout;
    public static final int web_view = R.id.web_view;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int previewContainer = R.id.previewContainer;
    public static final int surfaceView = R.id.surfaceView;
    public static final int scrollView = R.id.scrollView;
    public static final int scrollText = R.id.scrollText;
    public static final int topTip = R.id.topTip;
    public static final int bottomTip = R.id.bottomTip;
    public static final int resultText = R.id.resultText;
    public static final int backButton = R.id.backButton;
    public static final int actionButton = R.id.actionButton;
    public static final int countdownText = R.id.countdownText;
    public static final int rootLayout = R.id.rootLayout;
    public static final int titleText = R.id.titleText;

    private IdRes() {
    }
}
