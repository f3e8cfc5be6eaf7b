package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class ImageConfig {
    public final java.util.Set<RequestListener> requestListeners;
    public final ImageListener imageListener;
    public final boolean optimizationEnabled;
    public final boolean experimentEnabled;
    public final boolean extendedExperimentEnabled;
    public final MultiPipelineConfig pipelineConfig;
    public final UriTransformer uriTransformer;

    ImageConfig(Builder b) {
        requestListeners = b.requestListeners;
        imageListener = b.imageListener;
        optimizationEnabled = b.optimizationEnabled;
        experimentEnabled = b.experimentEnabled;
        extendedExperimentEnabled = b.extendedExperimentEnabled;
        pipelineConfig = b.pipelineConfig;
        uriTransformer = b.uriTransformer;
    }

    /** The URI the pipeline loads for the given one. */
    public android.net.Uri transform(android.net.Uri uri) {
        return uriTransformer == null ? uri : uriTransformer.transform(uri);
    }

    public static final class Builder {
        private java.util.Set<RequestListener> requestListeners = new java.util.HashSet<>();
        private ImageListener imageListener;
        private boolean optimizationEnabled;
        private boolean experimentEnabled;
        private boolean extendedExperimentEnabled;
        private MultiPipelineConfig pipelineConfig;
        private UriTransformer uriTransformer;

        public Builder setRequestListeners(java.util.Set<RequestListener> listeners) {
            requestListeners = listeners;
            return this;
        }

        public Builder setImageListener(ImageListener listener) {
            imageListener = listener;
            return this;
        }

        public Builder setOptimizationEnabled(boolean enabled) {
            optimizationEnabled = enabled;
            return this;
        }

        public Experiment experiment() {
            return new Experiment();
        }

        public Builder setMultiPipelineConfig(MultiPipelineConfig config) {
            pipelineConfig = config;
            return this;
        }

        public Builder setUriTransformer(UriTransformer transformer) {
            uriTransformer = transformer;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }

        /** Experimental switches; each setter hands the builder back. */
        public final class Experiment {
            public Builder setDnsOptions(boolean enabled, int minTtl, int maxTtl, boolean preferIpv4) {
                return Builder.this;
            }

            public Builder setExperimentEnabled(boolean enabled) {
                experimentEnabled = enabled;
                return Builder.this;
            }

            public Builder setExtendedExperimentEnabled(boolean enabled) {
                extendedExperimentEnabled = enabled;
                return Builder.this;
            }
        }
    }
}
