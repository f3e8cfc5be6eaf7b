package com.bytedance.ruler;

import android.content.Context;
import android.util.Log;

import com.bytedance.engine.Env;
import com.bytedance.ruler.api.DebugTool;
import com.bytedance.ruler.cel.CelManager;
import com.bytedance.ruler.cel.RuleFunction;
import com.bytedance.ruler.cel.RuleOperator;
import com.bytedance.ruler.model.RuleModel;
import com.bytedance.ruler.model.SingleResult;
import com.bytedance.ruler.model.ValidateResult;
import com.bytedance.ruler.param.ConstRegistry;
import com.bytedance.ruler.param.ParamGetter;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.ruler.strategy.StrategyCenter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/** Entry of the rule engine: debug switch, init, and validation of parameters against the rules. */
public final class Ruler {
    private static final String DEBUG_TOOL = "com.bytedance.ruler.debug.DebugToolImpl";
    private static volatile boolean debug;
    private static volatile Context context;
    private static volatile DebugTool debugTool;

    private Ruler() {
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setDebugMode(boolean enable) {
        setDebug(enable);
    }

    /** Keeps the application context; in debug mode loads the debug tool once. */
    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (debug && debugTool == null) {
            try {
                DebugTool tool = (DebugTool) Class.forName(DEBUG_TOOL).newInstance();
                tool.init(context);
                debugTool = tool;
            } catch (Throwable t) {
                Log.w("Ruler", "no debug tool", t);
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void addFunction(RuleFunction function) {
        ParamRegistry.getCelManager().addFunction(function);
    }

    public static void addOperator(RuleOperator operator) {
        ParamRegistry.getCelManager().addOperator(operator);
    }

    public static void registerParamGetter(ParamGetter getter) {
        ParamRegistry.register(getter);
    }

    /** The environment for one evaluation: given params, then registered params, then consts. */
    private static Env createEnv(final Map<String, ?> params) {
        Env env = new Env() {
            @Override
            public Object getValue(String name) {
                if (params != null && params.containsKey(name)) {
                    return params.get(name);
                }
                ParamGetter getter = ParamRegistry.getGetters().get(name);
                if (getter == null) {
                    getter = ConstRegistry.getGetters().get(name);
                }
                return getter != null ? getter.getValue() : null;
            }
        };
        DebugTool tool = debug ? debugTool : null;
        return tool != null ? tool.wrapEnv(env) : env;
    }

    public static Object eval(String expression, Map<String, ?> params) {
        return ParamRegistry.getCelManager().eval(expression, createEnv(params));
    }

    /** Runs every rule of the strategy config; a rule whose expression is true is a hit. */
    public static ValidateResult validate(Map<String, ?> params) {
        CelManager cel = ParamRegistry.getCelManager();
        Env env = createEnv(params);
        List<String> hits = new ArrayList<>();
        List<SingleResult> results = new ArrayList<>();
        for (Pair<String, JsonObject> rule : StrategyCenter.getRules()) {
            JsonObject obj = rule.getSecond();
            String expression = obj.get("cel").getAsString();
            JsonElement conf = obj.has("conf") ? obj.get("conf") : obj;
            try {
                Object value = cel.eval(expression, env);
                if (value instanceof Boolean && (Boolean) value) {
                    hits.add(rule.getFirst());
                    results.add(new SingleResult(0, new RuleModel(rule.getFirst(), expression, conf), conf));
                }
            } catch (RuntimeException e) {
                Log.w("Ruler", "rule " + rule.getFirst() + " failed", e);
                results.add(new SingleResult(-1, null, null));
            }
        }
        return new ValidateResult(0, hits, results);
    }
}
