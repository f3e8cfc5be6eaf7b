/*
 * Pushes rule changes to the Helios environment in three ways. It can turn a named rule on or off,
 * or send one or many full RuleInfo objects. It can also retreat rules by re-sending them with
 * register type "auto" and an empty API list. Every method except setSceneRule calls
 * Utils.sleep(500L) after notifying, so callers continue only after that pause.
 */
package com.bytedance.privtrust.base_component.common;

import com.bytedance.helios.api.HeliosEnv;
import com.bytedance.helios.api.config.RuleInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class DynamicDetectConfKt {
    public static final void setSceneRule(String ruleName, boolean turnOn) {
        Intrinsics.checkParameterIsNotNull(ruleName, "ruleName");
        // Only the on/off flag is sent here, and no pause follows.
        HeliosEnv.get().ruleChangeNotify(ruleName, turnOn);
    }

    public static final void retreatSingleScenarioRule(String ruleName) {
        Intrinsics.checkParameterIsNotNull(ruleName, "ruleName");
        HeliosEnv it = HeliosEnv.get();
        it.ruleChangeNotify(new RuleInfo(ruleName, "auto", new ArrayList(), null, 8, null));
        Utils.sleep(500L);
    }

    public static final void retreatMultiScenarioRules(List<String> ruleNames) {
        Intrinsics.checkParameterIsNotNull(ruleNames, "ruleNames");
        // One pause covers the whole batch after all rules have been notified, not one pause per
        // rule.
        for (String ruleName : ruleNames) {
            HeliosEnv it = HeliosEnv.get();
            it.ruleChangeNotify(new RuleInfo(ruleName, "auto", new ArrayList(), null, 8, null));
        }
        Utils.sleep(500L);
    }

    public static final void setSingleScenarioRule(RuleInfo ruleInfo) {
        Intrinsics.checkParameterIsNotNull(ruleInfo, "ruleInfo");
        HeliosEnv.get().ruleChangeNotify(ruleInfo);
        Utils.sleep(500L);
    }

    public static final void setSingleScenarioRule(String ruleName, String registerType, List<Integer> apiIds) {
        Intrinsics.checkParameterIsNotNull(ruleName, "ruleName");
        Intrinsics.checkParameterIsNotNull(registerType, "registerType");
        Intrinsics.checkParameterIsNotNull(apiIds, "apiIds");
        // apiIds goes into the new RuleInfo as given, with the same trailing arguments as the
        // retreat methods use.
        HeliosEnv.get().ruleChangeNotify(new RuleInfo(ruleName, registerType, apiIds, null, 8, null));
        Utils.sleep(500L);
    }

    public static final void setMultiScenarioRules(List<RuleInfo> ruleInfoList) {
        Intrinsics.checkParameterIsNotNull(ruleInfoList, "ruleInfoList");
        for (RuleInfo ruleInfo : ruleInfoList) {
            HeliosEnv.get().ruleChangeNotify(ruleInfo);
        }
        Utils.sleep(500L);
    }
}
