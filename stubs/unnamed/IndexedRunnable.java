package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

/** Stand-in for the messaging library's background job: 0 fetches the token into the task source. */
public final class IndexedRunnable implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskSource source;

    public IndexedRunnable(int index, FirebaseMessaging messaging, TaskSource source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            source.task.complete(messaging.blockingGetToken(), null);
        } catch (Exception e) {
            source.task.complete(null, e);
        }
    }
}
