package flow;

import config.FlowConfig;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** One running verification flow. */
public class FlowContext {
    private final FlowConfig config;

    public FlowContext(FlowConfig config) {
        this.config = config;
    }

    public FlowConfig getConfig() {
        return config;
    }
}
