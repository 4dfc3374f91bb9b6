/*
 * Completes a pending channel call with the token given to onResult; a null token from a failed
 * fetch answers the call with null.
 */
package unnamed;

/** Answers a channel call with the fetched token. */
public final class ResultCallback {
    private final CallResult result;

    public ResultCallback(CallResult result, int index) {
        this.result = result;
    }

    public void onResult(String token) {
        result.success(token);
    }
}
