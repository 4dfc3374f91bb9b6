/*
 * Drives the app through Start under Robolectric and checks each channel method, the push and
 * token paths, and the notification, window and clipboard state they leave behind. Tests that need
 * the engine call launch first; the two push-data tests run without one. answer fails a test when
 * a call is not answered within Start.call's polling.
 */
package chat.anyq.anyq;

import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CallResult;
import unnamed.FirebaseAppRegistry;
import unnamed.PushMessage;
import unnamed.Ringer;

@RunWith(RobolectricTestRunner.class)
public class AnyqTest {
    private final Start phone = new Start();

    @Before
    public void noEngineYet() {
        MainActivity.channel = null;
    }

    private Object answer(String method, Object argument) throws Exception {
        CallResult result = phone.call(method, argument);
        assertTrue(result.answered);
        return result.value;
    }

    private Notification posted(int id) {
        return shadowOf(phone.app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void appStartsFirebaseOnce() {
        FirebaseAppRegistry app = FirebaseAppRegistry.getDefault();
        // Running Application.onCreate again must leave the same default app and a single registry
        // entry. Because the registry's initialize replaces the default, a second initialize would
        // fail assertSame.
        phone.app.onCreate();
        assertSame(app, FirebaseAppRegistry.getDefault());
        assertEquals(1, FirebaseAppRegistry.instances.size());
    }

    @Test
    public void engineAttachesAndDetaches() throws Exception {
        phone.launch();
        assertTrue(phone.activity.get().engine.pluginsRegistered);
        // sdkInt answers the API level the test runs at, expected here to be 35.
        assertEquals(35, answer("sdkInt", null));
        answer("ring", "incoming");
        // Ringing before destroy lets the test check that detaching the engine clears the static
        // channel and releases the ringtone player.
        phone.activity.pause().stop().destroy();
        assertNull(MainActivity.channel);
        assertNull(Ringer.player);
    }

    @Test
    public void fcmTokenIsKeptAndNullWithoutFirebase() throws Exception {
        phone.launch();
        Object token = answer("fcmToken", null);
        // The token is the sender id, a colon and a random UUID, kept in preferences, so a second
        // call returns the same string.
        assertTrue(((String) token).startsWith("YOUR_GCM_SENDER_ID:"));
        assertEquals(token, answer("fcmToken", null));
        // With no default Firebase app, getDefault throws, yet the call must still be answered,
        // with null.
        FirebaseAppRegistry.instances.clear();
        assertNull(answer("fcmToken", null));
    }

    @Test
    public void ringStartsAndStops() throws Exception {
        phone.launch();
        assertEquals(true, answer("ring", "incoming"));
        assertTrue(Ringer.player.isPlaying() && Ringer.player.isLooping());
        // Switching to outgoing releases the ringtone player and creates a tone generator; a null
        // argument then releases the generator too.
        answer("ring", "outgoing");
        assertNull(Ringer.player);
        assertNotNull(Ringer.toneGenerator);
        answer("ring", null);
        assertNull(Ringer.toneGenerator);
    }

    @Test
    public void copySecretClearsAfterDelay() throws Exception {
        phone.launch();
        // The clip must carry the IS_SENSITIVE extra and must be gone once the main looper is
        // idled 1000 ms forward.
        assertEquals(true, answer("copySecret", Map.of("text", "abc", "clearAfterMs", 1000)));
        assertEquals("abc", phone.clip());
        assertTrue(phone.app.getSystemService(ClipboardManager.class).getPrimaryClipDescription()
            .getExtras().getBoolean("android.content.extra.IS_SENSITIVE"));
        Start.waitMs(1000);
        assertNull(phone.clip());
    }

    @Test
    public void copySecretDefaultsAndNewerCopyRestartsTimer() throws Exception {
        phone.launch();
        // An empty map copies empty text with the default delay. A new copy at 30 s is still there
        // at 89 s and gone at 90 s. So the new copy restarted a 60 s timer, instead of the first
        // timer clearing it at 60 s.
        answer("copySecret", Map.of());
        assertEquals("", phone.clip());
        Start.waitMs(30000);
        answer("copySecret", Map.of("text", "b"));
        Start.waitMs(59000);
        assertEquals("b", phone.clip());
        Start.waitMs(1000);
        assertNull(phone.clip());
    }

    @Test
    public void onlyTrueTurnsCallModeAndSecureOn() throws Exception {
        phone.launch();
        MainActivity main = phone.activity.get();
        // Only Boolean true turns these modes on; the string yes and null both turn them off
        // again.
        answer("callMode", true);
        answer("setSecure", true);
        assertTrue(shadowOf(main).getShowWhenLocked() && shadowOf(main).getTurnScreenOn());
        assertEquals(FLAG_SECURE, main.getWindow().getAttributes().flags & FLAG_SECURE);
        answer("callMode", "yes");
        answer("setSecure", null);
        assertFalse(shadowOf(main).getShowWhenLocked() || shadowOf(main).getTurnScreenOn());
        assertEquals(0, main.getWindow().getAttributes().flags & FLAG_SECURE);
    }

    @Test
    public void moveToBackAndUnknownMethod() throws Exception {
        phone.launch();
        // moveToBack answers true, and a method the handler does not know is answered with
        // notImplemented.
        assertEquals(true, answer("moveToBack", null));
        assertFalse(phone.call("nope", null).implemented);
    }

    @Test
    public void keepAliveRunsInForeground() throws Exception {
        phone.launch();
        // Starting keep-alive must run a foreground service with ongoing notification 4201 on
        // channel anyq_keepalive. Stopping it must make Start.runServices destroy the service,
        // emptying the map.
        answer("startKeepAlive", null);
        Notification online = posted(4201);
        assertEquals("anyq_keepalive", online.getChannelId());
        assertTrue((online.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        answer("stopKeepAlive", null);
        assertTrue(phone.services.isEmpty());
    }

    @Test
    public void pushWithoutEngineNotifies() throws Exception {
        // With no channel, a call push becomes notification 51729 on the call channel, insistent
        // and timing out after 45 s, which opens MainActivity. Other data becomes 41244 on the
        // message channel, with neither behaviour.
        phone.push("push", "t=call");
        phone.push("push", "a=b");
        Notification call = posted(51729);
        Notification message = posted(41244);
        assertEquals("anyq_call_push", call.getChannelId());
        assertEquals("anyq_messages", message.getChannelId());
        assertTrue((call.flags & Notification.FLAG_INSISTENT) != 0);
        assertFalse((message.flags & Notification.FLAG_INSISTENT) != 0);
        assertEquals(45000, call.getTimeoutAfter());
        assertEquals(0, message.getTimeoutAfter());
        assertEquals(MainActivity.class.getName(), shadowOf(call.contentIntent).getSavedIntent().getComponent().getClassName());
        // A chat push leaves the count at two, so it adds no third notification.
        phone.push("push", "t=chat");
        assertEquals(2, shadowOf(phone.app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void pushDataDropsTransportKeys() {
        Bundle bundle = new Bundle();
        // Each key's value is its own name. The service must fill message.data with only t and x,
        // dropping from, message_type, collapse_key, google.message_id, gcm.n.e and the int-valued
        // n.
        for (String key : List.of("from", "message_type", "collapse_key", "google.message_id", "gcm.n.e", "t", "x")) {
            bundle.putString(key, key);
        }
        bundle.putInt("n", 1);
        PushMessage message = new PushMessage(bundle);
        Robolectric.buildService(AnyqMessagingService.class).create().get().onMessageReceived(message);
        assertEquals(Map.of("t", "t", "x", "x"), message.data);
    }

    @Test
    public void pushAndTokenReachDartOnMainThread() throws Exception {
        phone.launch();
        // With the engine running, the push type and then the token reach Dart. The listener tags
        // any send made off the main thread, so this exact list shows both arrived there. A token
        // sent after destroy is dropped.
        phone.push("push", "t=call");
        phone.token("tok");
        phone.activity.pause().stop().destroy();
        phone.token("dropped");
        assertEquals(List.of("push call", "token tok"), phone.dart);
    }
}
