package com.bytedance.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.ruler.cel.RuleFunction;
import com.bytedance.ruler.cel.RuleOperator;
import com.bytedance.ruler.debug.MockParamStore;
import com.bytedance.ruler.debug.ui.mock.MockSettings;
import com.bytedance.ruler.model.ValidateResult;
import com.bytedance.ruler.param.ParamItem;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.ruler.strategy.StrategyCenter;
import com.bytedance.ruler.strategy.provider.StrategyProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulerTest {

    /** Adds a provider with the given config and refreshes the strategy center. */
    public static void provide(final String name, final String json) {
        StrategyCenter.addProvider(new StrategyProvider() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public JsonElement getConfig() {
                return JsonParser.parseString(json);
            }
        });
        StrategyCenter.refresh();
    }

    @After
    public void tearDown() {
        StrategyCenter.getProviders().clear();
        StrategyCenter.refresh();
    }

    @Test
    public void validateHitsOnlyTheRulesWhoseExpressionHolds() {
        provide("local", "{\"guard\": [{\"key\": \"r1\", \"cel\": \"api_id == 101 && scene in ['bg', 'silent']\","
                + " \"conf\": {\"action\": \"fuse\"}}, {\"key\": \"r2\", \"cel\": \"api_id > 200\"}]}");
        Map<String, Object> params = new HashMap<>();
        params.put("api_id", 101);
        params.put("scene", "bg");
        ValidateResult result = Ruler.validate(params);
        assertEquals(0, result.getCode());
        assertEquals(Collections.singletonList("r1"), result.getHitRules());
        assertEquals("fuse", result.getResults().get(0).getConclusion().getAsJsonObject().get("action").getAsString());

        params.put("scene", "fg");
        assertTrue(Ruler.validate(params).getHitRules().isEmpty());
    }

    @Test
    public void laterProviderOverridesAndBrokenRuleIsReportedNotThrown() {
        provide("local", "{\"a\": {\"cel\": \"x == 1\"}}");
        provide("settings", "{\"a\": {\"cel\": \"x == 2\"}, \"b\": {\"cel\": \"x ==\"}}");
        ValidateResult result = Ruler.validate(Collections.singletonMap("x", 2));
        assertEquals(Collections.singletonList("a"), result.getHitRules());
        assertEquals(-1, result.getResults().get(1).getCode());
    }

    @Test
    public void expressionsUseRegisteredParamsFunctionsAndOperators() {
        ParamRegistry.register(new ParamItem<>("launch_count", Long.class, () -> 3L));
        Ruler.addFunction(new RuleFunction("len") {
            @Override
            public Object execute(List<Object> args) {
                return String.valueOf(args.get(0)).length();
            }
        });
        Ruler.addOperator(new RuleOperator("startsWith") {
            @Override
            public Object execute(Object left, Object right) {
                return String.valueOf(left).startsWith(String.valueOf(right));
            }
        });
        assertEquals(true, Ruler.eval("launch_count * 2 - 1 == 5 && !(len(name) < 4)", Collections.singletonMap("name", "ruler")));
        assertEquals(true, Ruler.eval("name startsWith 'ru' || false", Collections.singletonMap("name", "ruler")));
        assertEquals("ab", Ruler.eval("'a' + name", Collections.singletonMap("name", "b")));
    }

    @Test
    public void orderingHoldsOnlyBetweenTwoNumbersOrTwoTexts() {
        assertEquals(false, Ruler.eval("late_count > 41", Collections.emptyMap()));
        assertEquals(false, Ruler.eval("41 <= late_count", Collections.singletonMap("late_count", "forty-two")));
        assertEquals(true, Ruler.eval("late_count >= '41'", Collections.singletonMap("late_count", 42)));
        assertEquals(true, Ruler.eval("name < 'b'", Collections.singletonMap("name", "a")));
    }

    @Test
    public void debugModeServesMockValuesOnlyWhileMockingIsOn() {
        Ruler.setDebug(true);
        Ruler.init(RuntimeEnvironment.getApplication());
        ParamRegistry.register(new ParamItem<>("is_teen_mode", Boolean.class, () -> false));
        MockParamStore.set("is_teen_mode", "true");
        MockSettings.setEnabled(false);
        assertEquals(false, Ruler.eval("is_teen_mode", null));
        MockSettings.setEnabled(true);
        assertEquals(true, Ruler.eval("is_teen_mode", null));
        MockParamStore.clear();
        assertEquals(false, Ruler.eval("is_teen_mode", null));
        MockSettings.setEnabled(false);
    }
}
