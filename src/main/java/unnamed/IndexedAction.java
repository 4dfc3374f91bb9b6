/*
 * Empties the clipboard when run. It is a Runnable so it can be posted with a delay, and the
 * copySecret tests see the clipboard emptied once that delay has passed.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;

/** 0: clears the given clipboard. */
public final class IndexedAction implements Runnable {
    private final ClipboardManager clipboard;

    public IndexedAction(int index, ClipboardManager clipboard) {
        this.clipboard = clipboard;
    }

    @Override
    public void run() {
        // clearPrimaryClip exists only from API 28. Before that the clipboard is overwritten with
        // an empty plain-text clip, so it then reads as empty text rather than as having no clip.
        if (Build.VERSION.SDK_INT >= 28) {
            clipboard.clearPrimaryClip();
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
