/*
 * Keeps at most one looping ringtone player and one tone generator in static fields shared by
 * every caller. startIncoming always stops both before starting again, and stop releases whichever
 * is set.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.util.Log;

/** Rings for an incoming call with the default ringtone, and stops it together with the outgoing tone. */
public final class Ringer {
    /**
     * This class never creates it; stop only stops it, releases it and clears the field.
     */
    public static ToneGenerator toneGenerator;
    public static MediaPlayer player;

    public static void startIncoming(Context context) {
        // Stopping first keeps a repeated incoming ring from leaving an earlier player running and
        // unreleased.
        stop();
        MediaPlayer ringtone = new MediaPlayer();
        try {
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            ringtone.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            ringtone.setLooping(true);
            // prepare is synchronous and throws if the default ringtone cannot be loaded. The
            // catch then releases the new player, and player stays null because stop already
            // cleared it.
            ringtone.prepare();
            ringtone.start();
            // Stored only after start succeeds, so a non-null player always means a prepared,
            // started ringtone.
            player = ringtone;
        } catch (Exception e) {
            ringtone.release();
            Log.w("AnyQ", "Рингтон не запущен: " + e);
        }
    }

    public static void stop() {
        if (player != null) {
            // Each resource is stopped before release and its field is nulled, so a second stop
            // does nothing.
            player.stop();
            player.release();
            player = null;
        }
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
