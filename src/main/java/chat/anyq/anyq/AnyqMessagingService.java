/*
 * Turns each incoming FCM push into either a forward to Dart or a locally built notification, and
 * hands refreshed tokens to Dart. Both callbacks read the static channel that MainActivity
 * publishes while an engine is attached. When the channel is set, the work is posted to
 * MainActivity's main-thread handler through the same forwarder class, with mode 0 for a message
 * type and 1 for a token. Without it, a message becomes a notification and a token is not
 * delivered.
 */
package chat.anyq.anyq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.ApiCompat;
import unnamed.ChannelForwarder;
import unnamed.CompactHashMap;
import unnamed.CompactMap;
import unnamed.NotificationBuilder;
import unnamed.PlatformChannel;
import unnamed.PushMessage;

/**
 * FCM-сервис приёмника. Два случая:
 *  - Канал anyq/system до Dart есть: передаём тип сообщения в Dart через этот канал.
 *  - Канала нет: показываем одно системное уведомление сами (канал Сообщения/Звонки); следующее
 *    сообщение того же типа заменяет уведомление. Кликом открываем приложение.
 * Заголовок/текст и мелодия зависят от типа (звонок → «Входящий звонок» + рингтон).
 */
public final class AnyqMessagingService extends FirebaseMessagingService {
    /**
     * Timings in milliseconds as the platform reads them: start at once, vibrate 800, pause 1200.
     * The call channel and the legacy notification field share this pattern.
     */
    public static final long[] VIBRATION_PATTERN = {0L, 800L, 1200L};

    @Override
    public final void onMessageReceived(PushMessage message) {
        // The payload map is built lazily. When the message has no parsed map yet, one is made
        // from the raw extras and stored back on the message so later reads reuse it.
        CompactMap data = message.data;
        if (data == null) {
            BaseBundle bundle = message.bundle;
            CompactHashMap filtered = new CompactHashMap(0);
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj instanceof String) {
                    String v = (String) obj;
                    // Only String extras survive, minus transport keys; e.g. extras {t="call",
                    // google.sent_time="…", from="…"} become {t="call"}.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
                        !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        filtered.put(key, v);
                    }
                }
            }
            data = filtered;
            message.data = data;
        }
        // A missing type falls back to "msg", and any value other than "call" takes the message
        // path below.
        String t = (String) data.get("t");
        if (t == null) {
            t = "msg";
        }
        
        // Read once into a local because the volatile field can be cleared by onDetachedFromEngine
        // between the check and the use.
        PlatformChannel dartChannel = MainActivity.channel;
        // Без подключённого движка нет канала до Dart.
        if (dartChannel == null) {
            // Показываем уведомление сами.
            long[] vibrationPattern = VIBRATION_PATTERN;
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            String channelId = t.equals("call") ? "anyq_call_push" : "anyq_messages";
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // The channel is created only if absent. The platform keeps a channel's sound and
            // vibration as first created, so the setup below takes effect once per channel id.
            if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(channelId) == null) {
                ApiCompat.prepare();
                
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    t.equals("call") ? "Звонки" : "Сообщения",
                        NotificationManager.IMPORTANCE_HIGH);
                if (t.equals("call")) {
                    notificationChannel.setSound(ringtoneUri,
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(vibrationPattern);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
           
            // Request code 0 with FLAG_UPDATE_CURRENT means both notification types share one
            // PendingIntent. FLAG_IMMUTABLE is required from API 31.
            PendingIntent activity = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationBuilder builder = new NotificationBuilder(this, channelId);
            
            builder.notification.icon = R.drawable.ic_stat_anyq;
            builder.color = -13995042;
            builder.contentTitle = NotificationBuilder.limitText("AnyQ");
            builder.contentText = NotificationBuilder.limitText(t.equals("call") ? "Входящий звонок" : "Новое сообщение");
            
            builder.priority = Notification.PRIORITY_HIGH;
            builder.category = t.equals("call") ? Notification.CATEGORY_CALL : Notification.CATEGORY_MESSAGE;
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            
            builder.contentIntent = activity;
            // These per-notification sound, stream and vibration fields matter before API 26; from
            // 26 on, the channel's settings govern instead.
            if (t.equals("call")) {
                
                builder.notification.sound = ringtoneUri;
                builder.notification.audioStreamType = AudioManager.STREAM_RING;
                builder.notification.audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_RING).build();
                builder.notification.vibrate = vibrationPattern;
                builder.timeoutAfter = 45000L;
            }
            Notification notification = builder.build();
            // FLAG_INSISTENT is added after build so the ringtone repeats until the notification
            // is opened or cancelled, or the 45-second timeout removes it.
            if (t.equals("call")) {
                notification.flags |= Notification.FLAG_INSISTENT;
            }
            // Fixed ids per type make a new push of the same type replace the shown notification,
            // while a call and a message notification can coexist.
            notificationManager.notify(t.equals("call") ? 51729 : 41244, notification);
            return;
        }
        
        // Delivery to Dart is posted to the main-thread handler rather than run on the service's
        // callback thread.
        MainActivity.mainHandler.post(new ChannelForwarder(dartChannel, t, 0));
    }

    /**
     * A token that arrives with no engine attached is dropped; Dart can still ask for the current
     * token through the "fcmToken" method.
     */
    @Override
    public final void onNewToken(String token) {
        
        PlatformChannel dartChannel = MainActivity.channel;
        if (dartChannel == null) {
            return; // нет канала до Dart
        }
        
        MainActivity.mainHandler.post(new ChannelForwarder(dartChannel, token, 1));
    }
}
