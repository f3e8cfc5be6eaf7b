package res;

import com.bytedance.writer_assistant_flutter.R;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The cert SDK's colours, as resources of this app. */
public final class ColorRes {
    public static final int scrollTextColor = R.color.scrollTextColor;

    private ColorRes() {
    }
}
