package O5;

/**
 * Bridge SDK (mangled name kept): an engine-neutral method channel, its handler and its result.
 */
public interface c_2 {
    void invokeMethod(String method, Object args);

    void setMethodCallHandler(b_2 handler);

    interface b_2 {
        void onMethodCall(O5.b_2 call, d result);
    }

    interface d {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    abstract class a_2 implements c_2 {
    }

    abstract class e_2 implements d {
    }
}
