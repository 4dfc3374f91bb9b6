package unnamed;

/** Stand-in for the compat library's class-loading hook before newer API calls: nothing to prepare here. */
public final class ApiCompat {
    public static void prepare() {
    }
}
