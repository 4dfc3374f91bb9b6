package chat.anyq.anyq;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;

import unnamed.Checks;
import unnamed.FirebaseAppRegistry;
import unnamed.FirebaseConfig;

/**
 * Поднимает Firebase (FCM) с явно заданными параметрами, если он ещё не инициализирован. Если запуск
 * не удался, приложение не падает — просто работает без push.
 */
public final class AnyqApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        ArrayList<?> apps;
        // Copy the registered apps while holding the registry lock, so the emptiness check does
        // not race with another initialization.
        synchronized (FirebaseAppRegistry.lock) {
            apps = new ArrayList<>(FirebaseAppRegistry.instances.values());
        }
        // An app already exists, so this initialization is skipped.
        if (!apps.isEmpty()) {
            return; // уже инициализировано штатно
        }
        try {
            Checks.requireNotEmpty("YOUR_FIREBASE_APP_ID", "ApplicationId must be set.");
            Checks.requireNotEmpty("YOUR_FIREBASE_API_KEY", "ApiKey must be set.");
            FirebaseConfig options = new FirebaseConfig("YOUR_FIREBASE_APP_ID", "YOUR_FIREBASE_API_KEY",
                null, null, "YOUR_GCM_SENDER_ID", null, "YOUR_PROJECT_ID");
            FirebaseAppRegistry.initialize(this, options);
        } catch (Exception ex) {
            Log.w("AnyQ", "FCM не запущен: " + ex);
        }
    }
}
