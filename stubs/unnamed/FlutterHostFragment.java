package unnamed;

/** Stand-in for the Flutter fragment: its delegate tells whether the engine belongs to a host. */
public final class FlutterHostFragment {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        public boolean usesHostEngine;
    }
}
