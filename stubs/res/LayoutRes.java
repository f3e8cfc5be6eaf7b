package res;

import com.bytedance.writer_assistant_flutter.R;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The cert SDK's layouts, as resources of this app. */
public final class LayoutRes {
    public static final int activity_take_photo = R.layout.activity_take_photo;
    public static final int activity_web = R.layout.activity_web;
    public static final int activityVideoUpload = R.layout.activity_video_upload;
    public static final int fragmentVideoRecord = R.layout.fragment_video_record;

    private LayoutRes() {
    }
}
