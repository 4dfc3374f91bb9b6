/*
 * Hosts the Flutter UI and owns static state that other classes read: the anyq/system channel, set
 * on engine attach and cleared on detach, and a main-thread handler that the messaging service
 * posts to. handleMethodCall dispatches on the method name. Most branches reply at once, while
 * fcmToken answers through a callback. Clipboard copies and ringing keep process-wide state, a
 * pending delayed task and Ringer's tone, that later calls replace or stop.
 */
package chat.anyq.anyq;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessaging;

import unnamed.CallResult;
import unnamed.EngineHandle;
import unnamed.Equality;
import unnamed.FirebaseAppRegistry;
import unnamed.FlutterHostActivity;
import unnamed.FlutterHostFragment;
import unnamed.IndexedAction;
import unnamed.IndexedCallback;
import unnamed.IndexedRunnable;
import unnamed.PlatformCall;
import unnamed.PlatformChannel;
import unnamed.PluginRegistrar;
import unnamed.ResultCallback;
import unnamed.Ringer;
import unnamed.TaskSource;

/**
 * Flutter-активити приложения. Регистрирует канал anyq/system, через который Dart управляет
 * системными функциями (FCM-токен, рингтон, буфер обмена, режим звонка, фоновый сервис).
 */
public final class MainActivity extends FlutterHostActivity {
    
    /**
     * Volatile because the FCM service reads it from its own callbacks while attach and detach
     * write it here.
     */
    public static volatile PlatformChannel channel;
    
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Holds the latest delayed clipboard task so a newer copySecret can cancel it before
     * scheduling its own.
     */
    public static IndexedAction clearClipboardTask;

    @Override
    public final void onAttachedToEngine(EngineHandle flutterPluginBinding) {
        
        FlutterHostFragment fragment = this.flutterFragment;
        if (fragment == null) {
            fragment = (FlutterHostFragment) getFragments().findByTag("flutter_fragment");
        }
        // Plugins are registered here unless the fragment reports that it uses the host engine;
        // finding no fragment counts as not using it.
        if (fragment == null || !fragment.delegate.usesHostEngine) {
            PluginRegistrar.registerAll(flutterPluginBinding);
        }

        // Each attach replaces the static channel, so the messaging service forwards to whichever
        // engine attached last.
        channel = new PlatformChannel(flutterPluginBinding.executor.messenger, "anyq/system");

        channel.setHandler(new IndexedCallback(13, this));
    }

    @Override
    public final void onDetachedFromEngine(EngineHandle flutterPluginBinding) {
        
        // After detach, the messaging service falls back to showing its own notifications, and any
        // ringing started through "ring" is stopped.
        channel = null;
        Ringer.stop();
    }

    // Обработчик вызовов канала anyq/system.
    public static final void handleMethodCall(MainActivity mainActivity, PlatformCall call, CallResult result) {
        
        switch (call.method) {
            case "fcmToken":
                ResultCallback tokenCallback = new ResultCallback(result, 0);
                try {
                    // Токен запрашивается асинхронно; ответ уходит в колбэк.
                    FirebaseMessaging firebaseMessaging;
                    synchronized (FirebaseMessaging.class) {
                        firebaseMessaging = FirebaseMessaging.getInstance(FirebaseAppRegistry.getDefault());
                    }
                    TaskSource taskSource = new TaskSource();
                    firebaseMessaging.executor.execute(new IndexedRunnable(0, firebaseMessaging, taskSource));
                    taskSource.task.addCompleteListener(new IndexedCallback(6, tokenCallback));
                    return;
                } catch (Exception ignored) {
                    // If obtaining FirebaseMessaging or starting the task throws, the callback
                    // gets null so Dart still receives a reply.
                    tokenCallback.onResult(null);
                    return;
                }
            case "ring":
                
                Object obj = call.arguments;
                ToneGenerator toneGenerator = null;
                // An "incoming" argument starts Ringer's incoming sound. "outgoing" stops it and
                // plays a ringback tone on the voice-call stream at volume 80 of 100. Any other
                // argument, null included, only stops the ringing.
                if (Equality.areEqual(obj, "incoming")) {
                    Ringer.startIncoming(mainActivity);
                } else if (Equality.areEqual(obj, "outgoing")) {
                    Ringer.stop();
                    try {
                        ToneGenerator outgoingTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
                        outgoingTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
                        toneGenerator = outgoingTone;
                    } catch (RuntimeException ignored) {
                    }
                    // If ToneGenerator construction or startTone throws, the stored generator is
                    // null rather than a partly set-up one.
                    Ringer.toneGenerator = toneGenerator;
                } else {
                    Ringer.stop();
                }
                result.success(Boolean.TRUE);
                return;
            case "copySecret":
                
                String str = (String) call.argument("text");
                if (str == null) {
                    str = "";
                }
                Integer num = (Integer) call.argument("clearAfterMs");
                // clearAfterMs defaults to 60000 ms; e.g. {text:"abc", clearAfterMs:5000}
                // schedules the delayed task 5 seconds after copying. A missing text copies "".
                int intValue = num != null ? num.intValue() : 60000;
                Handler handler = mainHandler;
                ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getApplicationContext().getSystemService(ClipboardManager.class);
                if (clipboardManager != null) {
                    ClipData newPlainText = ClipData.newPlainText("AnyQ", str);
                    ClipDescription description = newPlainText.getDescription();
                    PersistableBundle persistableBundle = new PersistableBundle();
                    if (Build.VERSION.SDK_INT >= 33) {
                        // The IS_SENSITIVE extra tells Android 13+ to hide the clip's content in
                        // the clipboard preview.
                        persistableBundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
                    } else {
                        persistableBundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
                    }
                    description.setExtras(persistableBundle);
                    clipboardManager.setPrimaryClip(newPlainText);
                    // The previous pending task is removed first, so a second copy restarts the
                    // countdown instead of leaving the older timer running.
                    IndexedAction task = new IndexedAction(0, clipboardManager);
                    IndexedAction runnable = MainActivity.clearClipboardTask;
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    MainActivity.clearClipboardTask = task;
                    handler.postDelayed(task, intValue);
                }
                // Success is reported even when no ClipboardManager was available and nothing was
                // copied.
                result.success(Boolean.TRUE);
                return;
            case "callMode":
                
                // Only an exact Boolean true enables call mode; null or any other value turns it
                // off.
                boolean enable = Equality.areEqual(call.arguments, Boolean.TRUE);
                // API 27+ has activity methods for showing over the lock screen and turning the
                // screen on; older versions use the equivalent window flags.
                if (Build.VERSION.SDK_INT >= 27) {
                    mainActivity.setShowWhenLocked(enable);
                    mainActivity.setTurnScreenOn(enable);
                } else {
                    int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                    if (enable) {
                        mainActivity.getWindow().addFlags(flags);
                    } else {
                        mainActivity.getWindow().clearFlags(flags);
                    }
                }
                result.success(Boolean.TRUE);
                return;
            case "startKeepAlive":
                Intent intent = new Intent(mainActivity, KeepAliveService.class);
                // From API 26, startForegroundService obliges KeepAliveService to call
                // startForeground promptly, which its onStartCommand does.
                if (Build.VERSION.SDK_INT >= 26) {
                    mainActivity.startForegroundService(intent);
                } else {
                    mainActivity.startService(intent);
                }
                result.success(Boolean.TRUE);
                return;
            case "stopKeepAlive":
                mainActivity.stopService(new Intent(mainActivity, KeepAliveService.class));
                result.success(Boolean.TRUE);
                return;
            case "moveToBack":
                mainActivity.moveTaskToBack(true);
                result.success(Boolean.TRUE);
                return;
            case "sdkInt":
                result.success(Integer.valueOf(Build.VERSION.SDK_INT));
                return;
            case "setSecure":
                // FLAG_SECURE blocks screenshots and blanks the window on non-secure displays. As
                // with callMode, only an exact true enables it.
                if (Equality.areEqual(call.arguments, Boolean.TRUE)) {
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                result.success(Boolean.TRUE);
                return;
            default:
                // Unknown method names get notImplemented, which Dart sees as a
                // MissingPluginException.
                result.notImplemented();
                return;
        }
    }
}
