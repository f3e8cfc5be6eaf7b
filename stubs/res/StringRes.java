package res;

import com.bytedance.writer_assistant_flutter.R;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The cert SDK's strings, as resources of this app. */
public final class StringRes {
    public static final int loading_message = R.string.loading_message;
    public static final int place_back_of_id_card_inside_frame = R.string.place_back_of_id_card_inside_frame;
    public static final int place_front_of_id_card_inside_frame = R.string.place_front_of_id_card_inside_frame;
    public static final int place_hold_of_id_card_inside_frame = R.string.place_hold_of_id_card_inside_frame;
    public static final int dialogTitle = R.string.dialogTitle;
    public static final int dialogMessage = R.string.dialogMessage;
    public static final int recordButtonText = R.string.recordButtonText;

    private StringRes() {
    }
}
