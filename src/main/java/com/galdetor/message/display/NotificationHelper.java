/*
 * Builds and posts a system notification for a push message, and does nothing on devices older
 * than Jelly Bean or when the message is null. showNotification marks the message shown and, on
 * Oreo and later, gets a channel through ensureChannel. It fills a Notification.Builder from the
 * message content and attaches a view intent when there is a deep link. With an image URL, the
 * bitmap is downloaded and the notification is posted from a TaskScheduler task; without one, it
 * is posted at once on the calling thread.
 */
package com.galdetor.message.display;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.galdetor.core.adid.SafeRunnable;
import com.galdetor.core.adid.TaskScheduler;
import com.galdetor.message.fetch.UrlImageLoader;
import com.galdetor.message.model.PushContent;
import com.galdetor.message.model.PushMessage;

import java.util.Map;

public class NotificationHelper {

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Ids fall between 0 and 999. Posting with an id that is still on screen replaces that
     * notification instead of adding another.
     */
    private static int createNotificationId() {
        return (int) (Math.random() * 1000);
    }

    /**
     * Returns the channel id the builder must use. On Oreo and later, a null id becomes
     * "spr_default_channel", and a channel named "Default" with default importance is created only
     * when the manager does not already have one with that id. Below Oreo nothing is created and
     * the id is returned as given, even when it is null.
     */
    private static String ensureChannel(final Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance;
            if (channelId == null) {
                channelId = "spr_default_channel";
            }
            NotificationManager notificationManager = getNotificationManager(context);
            if (notificationManager != null) {
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                if (channel == null) {
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel newChannel = new NotificationChannel(channelId, "Default", importance);
                    notificationManager.createNotificationChannel(newChannel);
                }
            }
        }
        return channelId;
    }

    /**
     * Extras reach the user only through the deep-link intent, so they are ignored when the
     * content has no deep link.
     */
    public static void showNotification(final Context context, PushMessage message, Map<String, String> extras) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        if (message == null) {
            return;
        }
        // show() runs before content is checked, so a message with no content is still marked
        // shown although nothing is posted.
        message.show();
        final PushContent content = message.getContent();
        if (content != null) {
            final Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = ensureChannel(context, content.channelId);
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
                // Priority is set per notification only below Oreo; from Oreo on, the channel's
                // importance decides, and content.priority is not used.
                builder.setPriority(content.priority);
            }
            builder.setContentTitle(content.title)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentText(content.body)
                    .setAutoCancel(true);
            if (content.deepLink != null) {
                // The link is trimmed before parsing so that surrounding whitespace does not end
                // up in the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content.deepLink.trim()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (extras != null) {
                    // Each extra becomes a String extra on the view intent, for the opened screen
                    // to read.
                    for (String key : extras.keySet()) {
                        intent.putExtra(key, extras.get(key));
                    }
                }
                // FLAG_IMMUTABLE exists only from API 23 (M). FLAG_UPDATE_CURRENT hands this push's
                // extras to an intent already pending for the same link.
                int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags);
                builder.setContentIntent(pendingIntent);
            }

            if (content.imageUrl != null) {
                // The download runs on TaskScheduler rather than on the caller's thread, and the
                // same builder is finished and posted there once the bitmap is back.
                TaskScheduler.runAsync(new SafeRunnable() {
                    @Override
                    public void runSafely() {
                        UrlImageLoader loader = new UrlImageLoader(context);
                        Bitmap bmp = loader.downloadBitmap(content.imageUrl);
                        builder.setLargeIcon(bmp);
                        NotificationManager notificationManager = getNotificationManager(context);
                        if (notificationManager != null) {
                            notificationManager.notify(createNotificationId(), builder.build());
                        }
                    }
                });
            } else {
                NotificationManager notificationManager = getNotificationManager(context);
                if (notificationManager != null) {
                    notificationManager.notify(createNotificationId(), builder.build());
                }
            }
        }
    }
}
