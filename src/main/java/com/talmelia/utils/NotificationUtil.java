/*
 * Posts notifications through a lazily fetched NotificationManager. On API 26 and later they are
 * built with the channel "channel_1"; below that, the builder without a channel is used.
 * showNotification picks the branch, registers the channel on every call on newer systems, posts
 * under the caller's int id and keeps the built Notification in the public notification field.
 * clearNotification cancels by that same id and needs no instance.
 */
package com.talmelia.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talmelia.R;

public class NotificationUtil extends ContextWrapper {

    /**
     * Cached by getManager(); it stays null until the first call.
     */
    private NotificationManager manager;
    /**
     * Holds the last Notification built by showNotification; it is null before the first call.
     */
    public Notification notification;
    /**
     * This channel id is used both to create the channel and by getChannelNotification's builder,
     * so the two must stay equal.
     */
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";

    public NotificationUtil(Context base) {
        super(base);
    }

    /**
     * 创建一个通知渠道
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(id, name,
                NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(channel);
    }

    /**
     * 获取系统管理器类
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 创建一个显示通知
     * 
     * @param title
     *            标题
     * @param content
     *            内容
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content, String ticker, PendingIntent pendingIntent) {
        // Auto-cancel removes the notification when it is tapped; the builder for older systems
        // below does not set it.
        return new Notification.Builder(getApplicationContext(), id).setTicker(ticker)
                .setContentTitle(title).setContentText(content)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon))
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true);
    }

    /**
     * 创建一个显示通知
     * 
     * @param title
     *            标题
     * @param content
     *            内容
     */
    public Notification.Builder getNotification_25(String title, String content, String ticker, PendingIntent pendingIntent) {
        // DEFAULT_ALL turns on default sound, vibration and lights for systems that have no
        // channel to carry those settings.
        return new Notification.Builder(this).setTicker(ticker)
                .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon)).setContentText(content)
                .setContentTitle(title).setContentIntent(pendingIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification(String title, String content, int id, String ticker, PendingIntent pendingIntent) {
        // The int parameter id shadows the static channel id here. The int goes only to notify,
        // while the channel methods read the static String.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
            Notification.Builder builder = getChannelNotification(title, content, ticker, pendingIntent);
            notification = builder.build();
            getManager().notify(id, notification);
        } else {
            Notification.Builder builder = getNotification_25(title, content, ticker, pendingIntent);
            notification = builder.build();
            getManager().notify(id, notification);
        }
    }

    /**
     * 获取最近一次显示的Notification对象
     */
    public Notification getNotification() {
        return notification;
    }
    /**
     * 清除指定id的通知
     */
    public static void clearNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pass the same int id that was given to showNotification; the instance that posted the
        // notification is not needed.
        notificationManager.cancel(id);
    }
}
