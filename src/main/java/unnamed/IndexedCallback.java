/*
 * One class serves two callbacks on a single stored target. onMethodCall passes channel calls to
 * MainActivity.handleMethodCall, and onComplete passes a finished token fetch on to a
 * ResultCallback.
 */
package unnamed;

import chat.anyq.anyq.MainActivity;

/** A callback of MainActivity: 13 handles the channel's calls, 6 hands the fetched token on. */
public final class IndexedCallback {
    private final Object target;

    public IndexedCallback(int index, Object target) {
        this.target = target;
    }

    public void onMethodCall(PlatformCall call, CallResult result) {
        // The target must be a MainActivity for this call and a ResultCallback for onComplete;
        // using an instance built around the other kind throws ClassCastException.
        MainActivity.handleMethodCall((MainActivity) target, call, result);
    }

    /** A failed fetch hands on null. */
    public void onComplete(TaskSource.Task task) {
        ((ResultCallback) target).onResult(task.exception == null ? (String) task.result : null);
    }
}
