package io.flutter.embedding.engine.loader;

/**
 * Stand-in for the Flutter embedding's FlutterLoader, with the engine settings this app's custom
 * engine reads (replacement AOT library and resource paths).
 */
public class FlutterLoader {
    private Settings settings = new Settings();

    public void startInitialization(android.content.Context context, Settings settings) {
        this.settings = settings;
    }

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {
        private boolean enableAppSoReplace;
        private String nativeAppReplacePath;
        private boolean enableAppResourceReplace;
        private String nativeResourceReplacePath;

        public boolean isEnableAppSoReplace() {
            return enableAppSoReplace;
        }

        public void setEnableAppSoReplace(boolean enable) {
            enableAppSoReplace = enable;
        }

        public String getNativeAppReplacePath() {
            return nativeAppReplacePath;
        }

        public void setNativeAppReplacePath(String path) {
            nativeAppReplacePath = path;
        }

        public boolean isEnableAppResourceReplace() {
            return enableAppResourceReplace;
        }

        public void setEnableAppResourceReplace(boolean enable) {
            enableAppResourceReplace = enable;
        }

        public String getNativeResourceReplacePath() {
            return nativeResourceReplacePath;
        }

        public void setNativeResourceReplacePath(String path) {
            nativeResourceReplacePath = path;
        }
    }
}
