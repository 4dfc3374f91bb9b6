package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Firebase app registry: each instance is an app, the default one named "[DEFAULT]". */
public final class FirebaseAppRegistry {
    public static final Object lock = new Object();
    public static final Map<String, FirebaseAppRegistry> instances = new HashMap<>();

    public final Context context;
    public final FirebaseConfig config;

    private FirebaseAppRegistry(Context context, FirebaseConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public static FirebaseAppRegistry initialize(Context context, FirebaseConfig config) {
        synchronized (lock) {
            FirebaseAppRegistry app = new FirebaseAppRegistry(context, config);
            // Replaces any existing default app, unlike FirebaseApp.initializeApp, which throws
            // when the name is already taken.
            instances.put("[DEFAULT]", app);
            return app;
        }
    }

    public static FirebaseAppRegistry getDefault() {
        synchronized (lock) {
            FirebaseAppRegistry app = instances.get("[DEFAULT]");
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized");
            }
            return app;
        }
    }
}
