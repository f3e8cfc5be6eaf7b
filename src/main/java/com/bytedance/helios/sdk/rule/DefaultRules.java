/*
 * Holds the built-in scene rules as static data, built once when the class loads and handed out
 * through the getters of a singleton. The domestic set gives each of three scenes one list of
 * action ids to block and one list to monitor. The overseas set blocks nothing. Instead it
 * attaches control configs whose condition strings tie location-related action ids, plus ids
 * 102600 and 102601, to a scene flag. For those two ids the condition also includes "$parameter"
 * and carries a permissions map. One further overseas rule uses the literal "$#rule_name" in its
 * conditions and is returned on its own.
 */
package com.bytedance.helios.sdk.rule;

import com.bytedance.helios.api.config.ApiInfo;
import com.bytedance.helios.api.config.ControlConfig;
import com.bytedance.helios.api.config.SceneRuleInfo;
import com.bytedance.helios.sdk.detector.LocationAction;

import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class DefaultRules {
    /**
     * The constructor is empty, so creating INSTANCE before the lists below are assigned does no
     * harm: each getter reads its static field at the time it is called.
     */
    public static final DefaultRules INSTANCE = new DefaultRules();

    /**
     * Ids monitored in the app agreement scene. None of them appear in APP_AGREEMENT_BLOCK_APIS,
     * and the last four (102600 to 102603) are exactly the whole of GUEST_MODE_MONITOR_APIS.
     */
    private static final List<Integer> APP_AGREEMENT_MONITOR_APIS = CollectionsKt.listOf(new Integer[]{
            100400,
            100100,
            100102,
            100200,
            100203,
            100202,
            102600,
            102601,
            102602,
            102603
    });

    /**
     * Fifty-nine ids blocked in the app agreement scene. GUEST_MODE_BLOCK_APIS holds 42 of them in
     * the same relative order. It leaves out 17: 101800 to 101809, 101300 to 101302, 102401, and
     * 102100 to 102102.
     */
    private static final List<Integer> APP_AGREEMENT_BLOCK_APIS = CollectionsKt.listOf(new Integer[]{
            102000,
            102001,
            101600,
            101601,
            101900,
            101400,
            101500,
            102002,
            101200,
            101309,
            101308,
            101304,
            101311,
            101310,
            102500,
            102501,
            102502,
            101803,
            101801,
            101802,
            101804,
            101806,
            101805,
            101807,
            101808,
            101809,
            101800,
            100702,
            100703,
            101300,
            101301,
            101302,
            102301,
            100901,
            100902,
            100903,
            100904,
            100905,
            100906,
            100907,
            100908,
            100911,
            100912,
            100909,
            100900,
            100910,
            101700,
            101701,
            101000,
            101100,
            102300,
            102401,
            100013,
            100000,
            100002,
            100001,
            102100,
            102101,
            102102
    });


    /**
     * Guest mode monitors only these four ids, the same four that end APP_AGREEMENT_MONITOR_APIS.
     * This list has its own public getter.
     */
    private static final List<Integer> GUEST_MODE_MONITOR_APIS = CollectionsKt.listOf(new Integer[]{
            102600,
            102601,
            102602,
            102603
    });

    /**
     * Guest mode block list of 42 ids. Every entry also appears in APP_AGREEMENT_BLOCK_APIS, so
     * guest mode blocks a strict subset of what the app agreement scene blocks.
     */
    private static final List<Integer> GUEST_MODE_BLOCK_APIS = CollectionsKt.listOf(new Integer[]{
            102000,
            102001,
            101600,
            101601,
            101900,
            101400,
            101500,
            102002,
            101200,
            101309,
            101308,
            101304,
            101311,
            101310,
            102500,
            102501,
            102502,
            100702,
            100703,
            102301,
            100901,
            100902,
            100903,
            100904,
            100905,
            100906,
            100907,
            100908,
            100911,
            100912,
            100909,
            100900,
            100910,
            101700,
            101701,
            101000,
            101100,
            102300,
            100013,
            100000,
            100002,
            100001
    });
    /**
     * Kids mode monitors 25 ids. Of these, 101001 and 101602 appear in no other list in this
     * class, and none of the 25 appear in KIDS_MODE_BLOCK_APIS.
     */
    private static final List<Integer> KIDS_MODE_MONITOR_APIS = CollectionsKt.listOf(new Integer[]{
            101700,
            101701,
            100901,
            100902,
            100903,
            100904,
            100905,
            100906,
            100907,
            100908,
            100911,
            100912,
            100909,
            100900,
            101001,
            102300,
            102301,
            100001,
            100002,
            100000,
            100013,
            101600,
            101500,
            101601,
            101602
    });

    /**
     * Kids mode blocks only these eight ids, and each of them is also blocked by the guest mode
     * and app agreement scenes. Some ids that those scenes block, such as 101600 and 101700, are
     * only monitored here.
     */
    private static final List<Integer> KIDS_MODE_BLOCK_APIS = CollectionsKt.listOf(new Integer[]{
            101309,
            101304,
            101308,
            101310,
            101000,
            101100,
            102000,
            102001
    });

    /**
     * Domestic scene rules in the order app agreement, guest mode, kids mode. Each rule passes its
     * block list in the second position and its monitor list in the fourth, with false, null, 20
     * and null in the other positions. This list must stay after the six id lists: static fields
     * are assigned in source order, so an earlier declaration would capture null lists.
     */
    private static final List<SceneRuleInfo> DEFAULT_SCENE_RULE = CollectionsKt.listOf(new SceneRuleInfo[]{
            new SceneRuleInfo("app_agreement_scene", APP_AGREEMENT_BLOCK_APIS, false, APP_AGREEMENT_MONITOR_APIS, null, 20, null),
            new SceneRuleInfo("guest_mode_scene", GUEST_MODE_BLOCK_APIS, false, GUEST_MODE_MONITOR_APIS, null, 20, null),
            new SceneRuleInfo(
                    "kids_mode_scene",
                    KIDS_MODE_BLOCK_APIS,
                    false,
                    KIDS_MODE_MONITOR_APIS,
                    null,
                    20,
                    null
            )
    });

    /**
     * Overseas rule whose two conditions use the literal "$#rule_name" where the other overseas
     * rules name a scene. In every other field, including its name app_agreement_overseas_scene,
     * it matches appAgreementOverseaRule. It is not part of DEFAULT_SCENE_RULE_OVERSEA and is
     * reachable only through getOverSeaRule. Its monitor list is LocationAction's action ids
     * followed by 102600 and 102601, and its block list is null.
     */
    private static final SceneRuleInfo overSeaRule = new SceneRuleInfo(
            "app_agreement_overseas_scene",
            null,
            false,
            CollectionsKt.plus(ArraysKt.toList(LocationAction.INSTANCE.getActionIds()), CollectionsKt.listOf(new Integer[]{102600, 102601})),
            CollectionsKt.listOf(new ApiInfo[]{
                    new ApiInfo(
                            CollectionsKt.listOf(new Integer[]{102600, 102601}),
                            null,
                            null,
                            null,
                            CollectionsKt.listOf(
                                    new ControlConfig(
                                            null,
                                            null,
                                            "$parameter && $#rule_name",
                                            MapsKt.mapOf(
                                                    TuplesKt.to("permissions", "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]")
                                            ),
                                            Boolean.TRUE,
                                            null,
                                            35,
                                            null
                                    )

                            ),
                            null,
                            46,
                            null
                    ),
                    new ApiInfo(
                            ArraysKt.toList(LocationAction.INSTANCE.getActionIds()),
                            null,
                            null,
                            null,
                            CollectionsKt.listOf(
                                    new ControlConfig(
                                            null,
                                            null,
                                            "$#rule_name",
                                            null,
                                            Boolean.TRUE,
                                            null,
                                            43,
                                            null
                                    )
                            ),
                            null,
                            46,
                            null
                    )
            }),
            6,
            null
    );
    /**
     * App agreement overseas rule, whose two ApiInfo entries split the monitored ids. For 102600
     * and 102601, the condition joins "$parameter" with the scene flag and carries a permissions
     * map listing the coarse, fine and background location permissions. For LocationAction's ids,
     * the condition tests the scene flag alone. getActionIds is called twice in this rule during
     * static initialization: once for the monitor list and once for the second ApiInfo.
     */
    private static final SceneRuleInfo appAgreementOverseaRule = new SceneRuleInfo(
            "app_agreement_overseas_scene",
            null,
            false,
            CollectionsKt.plus(ArraysKt.toList(LocationAction.INSTANCE.getActionIds()), CollectionsKt.listOf(new Integer[]{102600, 102601})),
            CollectionsKt.listOf(new ApiInfo[]{
                    new ApiInfo(
                            CollectionsKt.listOf(new Integer[]{102600, 102601}),
                            null,
                            null,
                            null,
                            CollectionsKt.listOf(
                                    new ControlConfig(
                                            null,
                                            null,
                                            "$parameter && $app_agreement_overseas_scene",
                                            MapsKt.mapOf(
                                                    TuplesKt.to("permissions", "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]")
                                            ),
                                            Boolean.TRUE,
                                            null,
                                            35,
                                            null
                                    )

                            ),
                            null,
                            46,
                            null
                    ),
                    new ApiInfo(
                            ArraysKt.toList(LocationAction.INSTANCE.getActionIds()),
                            null,
                            null,
                            null,
                            CollectionsKt.listOf(
                                    new ControlConfig(
                                            null,
                                            null,
                                            "$app_agreement_overseas_scene",
                                            null,
                                            Boolean.TRUE,
                                            null,
                                            43,
                                            null
                                    )
                            ),
                            null,
                            46,
                            null
                    )
            }),
            6,
            null
    );
    /**
     * Guest mode overseas rule, built the same way as appAgreementOverseaRule. It differs only in
     * the name guest_mode_overseas_scene, which is also the flag that both of its condition
     * strings test.
     */
    private static final SceneRuleInfo guestOverseaRule = new SceneRuleInfo(
            "guest_mode_overseas_scene",
            null,
            false,
            CollectionsKt.plus(ArraysKt.toList(LocationAction.INSTANCE.getActionIds()), CollectionsKt.listOf(new Integer[]{102600, 102601})),
            CollectionsKt.listOf(new ApiInfo[]{
                    new ApiInfo(
                            CollectionsKt.listOf(new Integer[]{102600, 102601}),
                            null,
                            null,
                            null,
                            CollectionsKt.listOf(
                                    new ControlConfig(
                                            null,
                                            null,
                                            "$parameter && $guest_mode_overseas_scene",
                                            MapsKt.mapOf(
                                                    TuplesKt.to("permissions", "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]")
                                            ),
                                            Boolean.TRUE,
                                            null,
                                            35,
                                            null
                                    )

                            ),
                            null,
                            46,
                            null
                    ),
                    new ApiInfo(
                            ArraysKt.toList(LocationAction.INSTANCE.getActionIds()),
                            null,
                            null,
                            null,
                            CollectionsKt.listOf(
                                    new ControlConfig(
                                            null,
                                            null,
                                            "$guest_mode_overseas_scene",
                                            null,
                                            Boolean.TRUE,
                                            null,
                                            43,
                                            null
                                    )
                            ),
                            null,
                            46,
                            null
                    )
            }),
            6,
            null
    );

    /**
     * Kids mode overseas rule, built the same way again, with kids_mode_overseas_scene as both its
     * name and the flag it tests. Unlike the domestic kids rule, it blocks nothing and monitors
     * the same ids as the other overseas rules.
     */
    private static final SceneRuleInfo kidsOverseaRule = new SceneRuleInfo(
            "kids_mode_overseas_scene",
            null,
            false,
            CollectionsKt.plus(ArraysKt.toList(LocationAction.INSTANCE.getActionIds()), CollectionsKt.listOf(new Integer[]{102600, 102601})),
            CollectionsKt.listOf(new ApiInfo[]{
                    new ApiInfo(
                            CollectionsKt.listOf(new Integer[]{102600, 102601}),
                            null,
                            null,
                            null,
                            CollectionsKt.listOf(
                                    new ControlConfig(
                                            null,
                                            null,
                                            "$parameter && $kids_mode_overseas_scene",
                                            MapsKt.mapOf(
                                                    TuplesKt.to("permissions", "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]")
                                            ),
                                            Boolean.TRUE,
                                            null,
                                            35,
                                            null
                                    )

                            ),
                            null,
                            46,
                            null
                    ),
                    new ApiInfo(
                            ArraysKt.toList(LocationAction.INSTANCE.getActionIds()),
                            null,
                            null,
                            null,
                            CollectionsKt.listOf(
                                    new ControlConfig(
                                            null,
                                            null,
                                            "$kids_mode_overseas_scene",
                                            null,
                                            Boolean.TRUE,
                                            null,
                                            43,
                                            null
                                    )
                            ),
                            null,
                            46,
                            null
                    )
            }),
            6,
            null
    );

    /**
     * Overseas scene rules in the order app agreement, guest mode, kids mode. This declaration
     * must stay after the three rules it lists; declared earlier, it would read them before they
     * are assigned and hold nulls.
     */
    private static final List<SceneRuleInfo> DEFAULT_SCENE_RULE_OVERSEA = CollectionsKt.listOf(new SceneRuleInfo[]{appAgreementOverseaRule, guestOverseaRule, kidsOverseaRule});

    /**
     * The constructor is private, so INSTANCE is the only instance.
     */
    private DefaultRules() {
    }

    /**
     * Returns the shared list itself, so every caller gets the same three rule objects.
     */
    public final List<SceneRuleInfo> getDEFAULT_SCENE_RULE() {
        return DEFAULT_SCENE_RULE;
    }

    /**
     * Returns the three scene-named overseas rules; overSeaRule is not among them.
     */
    public final List<SceneRuleInfo> getDEFAULT_SCENE_RULE_OVERSEA() {
        return DEFAULT_SCENE_RULE_OVERSEA;
    }

    /**
     * The guest mode lists are the only id lists with their own getters. The app agreement and
     * kids mode ids can be reached only through the rules in DEFAULT_SCENE_RULE.
     */
    public final List<Integer> getGUEST_MODE_BLOCK_APIS() {
        return GUEST_MODE_BLOCK_APIS;
    }

    public final List<Integer> getGUEST_MODE_MONITOR_APIS() {
        return GUEST_MODE_MONITOR_APIS;
    }

    /**
     * Returns the rule that uses "$#rule_name"; its name is the same as that of the first entry in
     * DEFAULT_SCENE_RULE_OVERSEA.
     */
    public final SceneRuleInfo getOverSeaRule() {
        return overSeaRule;
    }
}
