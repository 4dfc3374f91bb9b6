/*
 * Runs MainActivity and its messaging service under Robolectric while playing both the Dart side
 * and the FCM server. call sends channel methods through the engine's message bus, push and token
 * deliver intents to the manifest's messaging service, and report prints whatever changed. The
 * main looper is idled by hand after each step, so work posted back to it runs before anything is
 * checked. launch must come first, since it sets bus; AnyqTest reuses these helpers on a fresh
 * instance per test.
 */
package chat.anyq.anyq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.CallResult;
import unnamed.MessageBus;
import unnamed.PlatformCall;
import unnamed.Ringer;

/**
 * The start: runs the app under Robolectric as a phone does and plays the Dart side and the FCM
 * server from lines on standard input, printing what Dart or a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every send to Dart, as recorded by the listener launch installs; report prints and clears
     * it, and AnyqTest reads it whole.
     */
    final List<String> dart = new ArrayList<>();
    /**
     * Controllers of services the app started, keyed by class name, so a later stop request can
     * find and destroy them.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Notification objects already printed, so report prints each one only once.
     */
    private final Set<Notification> shown = new HashSet<>();
    /**
     * The last printed state line; a new one is printed only when it differs.
     */
    private String state;
    ActivityController<MainActivity> activity;
    MessageBus bus;

    public static void main(String[] args) {
        // Runs this class as a JUnit test so that Robolectric sets up the app, prints any failure
        // traces, and exits with 1 on failure and 0 otherwise.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // Commands are whitespace-separated words; a blank line gives the single empty word
            // and is skipped without a report.
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "":
                    continue;
                case "push":
                    push(words);
                    break;
                case "token":
                    token(words[1]);
                    break;
                case "wait":
                    waitMs(Long.parseLong(words[1]));
                    break;
                case "close":
                    activity.pause().stop().destroy();
                    break;
                default:
                    // Any other first word is a channel method, for example copySecret text=abc
                    // clearAfterMs=1000, printed with its answer or as not implemented.
                    CallResult result = call(words[0], argument(words));
                    System.out.println(words[0] + " -> " + (result.implemented ? result.value : "not implemented"));
            }
            report();
        }
    }

    static void waitMs(long ms) {
        // Moves the main looper's clock forward by ms and runs every message due by then, which is
        // how delayed clipboard clearing fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    CharSequence clip() {
        ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // Null when the clipboard holds no clip; otherwise the first item's text.
        return clip == null ? null : clip.getItemAt(0).getText();
    }

    /** Launches the launcher activity with the device's ringtone in place; its engine attaches. */
    void launch() {
        // Registers the default ringtone URI with ShadowMediaPlayer as 30 s of media with no
        // preparation delay, so Ringer's prepare succeeds instead of failing on unknown media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
            new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, so the engine is attached by
        // the time it returns.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        bus = activity.get().engine.executor.messenger;
        // Each send to Dart is recorded as the method, a space and the arguments, with a marker
        // when it did not run on the main thread.
        bus.dart = (method, arguments) -> dart.add(method + " " + arguments
            + (Looper.myLooper() == Looper.getMainLooper() ? "" : " (off the main thread)"));
    }

    /** Calls METHOD on anyq/system as Dart does and waits for the answer. */
    CallResult call(String method, Object argument) throws Exception {
        CallResult result = new CallResult();
        bus.call("anyq/system", new PlatformCall(method, argument), result);
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so an
        // answer posted there from another thread gets delivered. An unanswered call returns with
        // answered still false.
        for (int i = 0; i < 500 && !result.answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Services that the call started or stopped are run or destroyed before returning, as the
        // system would do.
        runServices();
        return result;
    }

    static Object argument(String[] words) {
        // No argument word gives null.
        if (words.length < 2) {
            return null;
        }
        if (words[1].equals("true") || words[1].equals("false")) {
            return Boolean.valueOf(words[1]);
        }
        // A single word without = is passed as a string, and any later words are ignored.
        if (!words[1].contains("=")) {
            return words[1];
        }
        // Otherwise every word from the second on is a key=value pair split at the first =. Digit
        // values, with an optional minus, become Integer: clearAfterMs=1000 gives 1000, and
        // text=abc gives abc.
        Map<String, Object> map = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            map.put(pair[0], pair[1].matches("-?\\d+") ? (Object) Integer.valueOf(pair[1]) : pair[1]);
        }
        return map;
    }

    /** As the FCM server: a message with the data key=value pairs, sent by the project's sender. */
    void push(String... words) throws Exception {
        // from names the project's sender, and nanoTime makes each google.message_id unique, so
        // every push is a distinct message.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("from", "YOUR_GCM_SENDER_ID")
            .putExtra("google.message_id", "0:" + System.nanoTime());
        // words[0] is the command itself, so pairs start at index 1; every value stays a string.
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            intent.putExtra(pair[0], pair[1]);
        }
        deliver(intent);
    }

    void token(String token) throws Exception {
        deliver(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", token));
    }

    /** Hands the intent to the service that the manifest registers for messaging events. */
    private void deliver(Intent intent) throws Exception {
        // The MESSAGING_EVENT action is used only to find the service class. The intent actually
        // delivered is the one given, which for a token carries NEW_TOKEN.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        // The service is created, started once and destroyed. The main looper is then idled so
        // anything it posted there, such as a send to Dart, runs before returning.
        start(name, intent).destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ServiceController<? extends Service> start(String name, Intent intent) throws Exception {
        // Starts with flags 0 and start id 1; asSubclass throws if the named class is not a
        // Service.
        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    /** Runs the services that the app started, and destroys those it stopped, as the system does. */
    void runServices() throws Exception {
        // Drains Robolectric's record of started-service intents, starting each service by class
        // name and keeping its controller.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            services.put(name, start(name, intent));
            System.out.println("service started: " + name);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            // A stop for a service not held in the map is ignored.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                System.out.println("service stopped: " + intent.getComponent().getClassName());
            }
        }
    }

    /** Prints what the app sent to Dart, the notifications it posted, and the state a person sees. */
    private void report() {
        // Each Dart send is printed once, then the list is emptied.
        dart.forEach(sent -> System.out.println("to Dart: " + sent));
        dart.clear();
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (shown.add(n)) {
                System.out.println("notification " + posted.getId() + " channel=" + n.getChannelId()
                    + " title=" + n.extras.get(Notification.EXTRA_TITLE) + " text=" + n.extras.get(Notification.EXTRA_TEXT));
            }
        }
        MainActivity main = activity.get();
        // The state a person would notice: clipboard text, FLAG_SECURE, the lock-screen flags,
        // whether the ringtone is playing, and whether a tone generator exists.
        String now = "clipboard=" + clip()
            + " secure=" + ((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0)
            + " showWhenLocked=" + shadowOf(main).getShowWhenLocked() + " turnScreenOn=" + shadowOf(main).getTurnScreenOn()
            + " ringtone=" + (Ringer.player != null && Ringer.player.isPlaying()) + " tone=" + (Ringer.toneGenerator != null);
        if (!now.equals(state)) {
            System.out.println(state = now);
        }
    }
}
