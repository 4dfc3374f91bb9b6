package unnamed;

import android.os.Bundle;

/** Stand-in for an FCM message: the delivered extras, and the data map built from them once. */
public final class PushMessage {
    public final Bundle bundle;
    public CompactMap data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
