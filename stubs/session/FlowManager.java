package session;

import config.FlowConfig;
import flow.FlowContext;
import theme.ThemeConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The running flows by id; a screen opened with an unknown id gets the default config. */
public final class FlowManager {
    private static final FlowManager INSTANCE = new FlowManager();
    private final Map<String, FlowContext> flows = new ConcurrentHashMap<>();
    private final FlowConfig defaultConfig = new FlowConfig(new ThemeConfig(false), 0);

    public static FlowManager getInstance() {
        return INSTANCE;
    }

    /** Starts a flow with the config and returns the id its screens carry as "flow_id". */
    public String startFlow(FlowConfig config) {
        String id = UUID.randomUUID().toString();
        flows.put(id, new FlowContext(config));
        return id;
    }

    public FlowContext getFlowContext(String id) {
        return id == null ? null : flows.get(id);
    }

    public FlowConfig getDefaultConfig() {
        return defaultConfig;
    }
}
