/*
 * Runs as a started, never-bound foreground service whose only work is posting an ongoing
 * minimum-importance notification. MainActivity starts and stops it when Dart asks.
 */
package chat.anyq.anyq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import unnamed.ApiCompat;

/**
 * Foreground-сервис "AnyQ в сети": держит процесс живым в фоне. Управляется с Dart через канал
 * anyq/system (startKeepAlive/stopKeepAlive).
 */
public final class KeepAliveService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        String channelId = "anyq_keepalive";
        // Creating a channel with an id that already exists does not duplicate it, so repeating
        // this on every start command adds nothing new.
        if (Build.VERSION.SDK_INT >= 26) {
            ApiCompat.prepare();
            NotificationChannel channel = new NotificationChannel(channelId, "Работа в фоне", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("Держит соединение, чтобы сообщения и звонки приходили сразу");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, channelId) : new Notification.Builder(this);
        builder.setContentTitle("AnyQ в сети").
            setContentText("Сообщения и звонки приходят в фоне").
            setSmallIcon(R.drawable.ic_stat_anyq).
            setColor(-13995042).
            setContentIntent(activity).
            setOngoing(true);
        
        Notification notification = builder.build();
        // From API 34, startForeground must name a foreground service type, here remote messaging;
        // older versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= 34) {
            // The fixed id 4201 makes repeated starts update one notification rather than stack
            // new ones.
            startForeground(4201, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
            // START_STICKY asks the system to recreate the service after killing it.
            return START_STICKY;
        }
        startForeground(4201, notification);
        return START_STICKY;
    }
}
