package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

/** Stand-in for the messaging library's background job: 0 fetches the token into the task source. */
public final class IndexedRunnable implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskSource source;

    public IndexedRunnable(int index, Object messaging, Object source) {
        this.messaging = (FirebaseMessaging) messaging;
        this.source = (TaskSource) source;
    }

    @Override
    public void run() {
        try {
            source.complete(messaging.blockingGetToken(), null);
        } catch (Exception e) {
            source.complete(null, e);
        }
    }
}
