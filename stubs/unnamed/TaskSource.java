package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Play services task source: one task, completed once, its listeners called on the main thread. */
public final class TaskSource {
    public final Task task = new Task();

    public static final class Task {
        private final List<IndexedCallback> listeners = new ArrayList<>();
        private boolean done;
        public Object result;
        public Exception exception;

        public synchronized void addCompleteListener(IndexedCallback listener) {
            if (done) {
                post(listener);
            } else {
                listeners.add(listener);
            }
        }

        /**
         * A second call overwrites the outcome and reposts all listeners, unlike Play services,
         * where completing a finished task throws.
         */
        synchronized void complete(Object result, Exception exception) {
            this.result = result;
            this.exception = exception;
            done = true;
            listeners.forEach(this::post);
        }

        private void post(IndexedCallback listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        }
    }
}
