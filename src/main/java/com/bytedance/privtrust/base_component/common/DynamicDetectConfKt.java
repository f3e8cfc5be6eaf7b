package com.bytedance.privtrust.base_component.common;

import com.bytedance.helios.api.a_2;
import com.bytedance.helios.api.b_2;
import com.bytedance.helios.api.config.RuleInfo;

import f.f.b.g_2;

import java.util.ArrayList;
import java.util.List;

public final class DynamicDetectConfKt {
    public static final void setSceneRule(String ruleName, boolean turnOn) {
        g_2.c(ruleName, "ruleName");
        b_2.a().ruleChangeNotify(ruleName, turnOn);
    }

    /**
     * Sends the rule again with register type "auto" and an empty API id list, then pauses.
     */
    public static final void retreatSingleScenarioRule(String ruleName) {
        g_2.c(ruleName, "ruleName");
        a_2 it = b_2.a();
        it.ruleChangeNotify(new RuleInfo(ruleName, "auto", new ArrayList(), null, 8, null));
        // The caller continues only after a fixed 500 ms pause.
        Utils.sleep(500L);
    }

    public static final void retreatMultiScenarioRules(List<String> ruleNames) {
        g_2.c(ruleNames, "ruleNames");
        for (String ruleName : ruleNames) {
            a_2 it = b_2.a();
            it.ruleChangeNotify(new RuleInfo(ruleName, "auto", new ArrayList(), null, 8, null));
        }
        // There is one pause after the whole loop, not one per rule, so the wait stays 500 ms
        // whatever the list size.
        Utils.sleep(500L);
    }

    public static final void setSingleScenarioRule(RuleInfo ruleInfo) {
        g_2.c(ruleInfo, "ruleInfo");
        b_2.a().ruleChangeNotify(ruleInfo);
        Utils.sleep(500L);
    }

    public static final void setSingleScenarioRule(String ruleName, String registerType, List<Integer> apiIds) {
        g_2.c(ruleName, "ruleName");
        g_2.c(registerType, "registerType");
        g_2.c(apiIds, "apiIds");
        b_2.a().ruleChangeNotify(new RuleInfo(ruleName, registerType, apiIds, null, 8, null));
        Utils.sleep(500L);
    }

    /**
     * Rules are sent one by one in list order. An empty list still costs the 500 ms pause.
     */
    public static final void setMultiScenarioRules(List<RuleInfo> ruleInfoList) {
        g_2.c(ruleInfoList, "ruleInfoList");
        for (RuleInfo ruleInfo : ruleInfoList) {
            b_2.a().ruleChangeNotify(ruleInfo);
        }
        Utils.sleep(500L);
    }
}
