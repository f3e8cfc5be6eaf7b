package res;

import com.bytedance.writer_assistant_flutter.R;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The cert SDK's fragment animations, as resources of this app. */
public final class AnimRes {
    public static final int enterAnim = R.anim.enter_anim_cert;
    public static final int exitAnim = R.anim.exit_anim_cert;
    public static final int replaceEnterAnim = R.anim.replace_enter_anim_cert;

    private AnimRes() {
    }
}
