/*
 * Gathers notification settings in public fields; build() passes them to the platform
 * Notification.Builder for the channel, then ORs flags from setFlag onto the result.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** Stand-in for the compat library's notification builder, building through android.app.Notification.Builder. */
public final class NotificationBuilder {
    private final Context context;
    private final String channelId;
    public final Notification notification = new Notification();
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public String category;
    public PendingIntent contentIntent;
    public long timeoutAfter;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitText(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setFlag(int flag, boolean on) {
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
            .setSmallIcon(notification.icon)
            .setColor(color)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setPriority(priority)
            .setCategory(category)
            .setContentIntent(contentIntent)
            .setTimeoutAfter(timeoutAfter)
            .setVibrate(notification.vibrate);
        if (notification.sound != null) {
            builder.setSound(notification.sound, notification.audioAttributes);
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
