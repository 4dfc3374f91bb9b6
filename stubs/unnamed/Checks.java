package unnamed;

/** Stand-in for the Firebase precondition helper. */
public final class Checks {
    public static String requireNotEmpty(String value, Object message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException(String.valueOf(message));
        }
        return value;
    }
}
