package hook;

/**
 * Stand-in for the build-time hook framework's call-site record: which class and method made a
 * woven call.
 */
public class CallSite {
    public final Object target;
    public final Object[] args;
    public final String className;
    public final String methodName;
    public final String descriptor;
    public final String tag;

    private CallSite(Object target, Object[] args, String className, String methodName, String descriptor, String tag) {
        this.target = target;
        this.args = args;
        this.className = className;
        this.methodName = methodName;
        this.descriptor = descriptor;
        this.tag = tag;
    }

    public static CallSite create(Object target, Object args, String className, String methodName, String descriptor, String tag) {
        return new CallSite(target, args instanceof Object[] ? (Object[]) args : null, className, methodName, descriptor, tag);
    }
}
