package res;

import com.bytedance.writer_assistant_flutter.R;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The cert SDK's images, as resources of this app. */
public final class DrawableRes {
    public static final int resolver_aura_openlive_back = R.drawable.resolver_aura_openlive_back_cert;
    public static final int resolver_aura_openlive_front = R.drawable.resolver_aura_openlive_front_cert;
    public static final int resolver_aura_openlive_hold = R.drawable.resolver_aura_openlive_hold_cert;
    public static final int resolver_aura_openlive_takepic_point_normal = R.drawable.resolver_aura_openlive_takepic_point_normal_cert;
    public static final int resolver_aura_openlive_takepic_point_disable = R.drawable.resolver_aura_openlive_takepic_point_disable_cert;

    private DrawableRes() {
    }
}
