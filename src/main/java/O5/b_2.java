package O5;

/**
 * Bridge SDK (mangled name kept): one incoming method call, engine-neutral.
 */
public interface b_2 {
    String name();

    Object arguments();

    abstract class a_2 implements b_2 {
    }
}
