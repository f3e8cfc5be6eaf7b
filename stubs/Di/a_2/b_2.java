package Di.a_2;

/** Stand-in for the push framework's setting "prevent a not-sticky message service" (mangled name kept). */
public interface b_2 {
    boolean a();
}
