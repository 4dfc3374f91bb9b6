package unnamed;

import java.util.Objects;

/** Stand-in for the language runtime's equality helper. */
public final class Equality {
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
