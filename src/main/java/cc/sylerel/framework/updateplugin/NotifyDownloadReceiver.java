/*
 * Turns the three broadcast actions into status-bar notifications keyed by the notifyId extra. A
 * later broadcast with the same id replaces the earlier notification, so one progress notification
 * updates in place. Any other action returns before anything is posted.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 下载通知：DownloadService 发出的 download / pause / complete 广播，每个 notifyId 一条状态栏通知。
 */
public class NotifyDownloadReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "updateplugin_download";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notifyId falls back to 0, so broadcasts that leave it out all share one
        // notification.
        int notifyId = intent.getIntExtra("notifyId", 0);
        // The builder, and the channel on newer systems, is made before the action is known, so an
        // unknown action still creates it before returning.
        Notification.Builder builder = newBuilder(context, manager);
        switch (intent.getAction()) {
            case "com.hzp.demo.download":
                int process = intent.getIntExtra("process", 0);
                // Progress is shown out of 100. Ongoing keeps the user from swiping it away, and
                // only-alert-once keeps each percentage update from sounding again.
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle("正在下载")
                        .setContentText(process + "%")
                        .setProgress(100, process, false)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true);
                break;
            case "com.hzp.demo.pause":
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle("下载已暂停");
                break;
            case "com.hzp.demo.complete":
                // Removes the notification under preId, for example the progress one, before the
                // completion notice is posted under notifyId.
                manager.cancel(intent.getIntExtra("preId", 0));
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle("下载完成")
                        .setAutoCancel(true);
                break;
            default:
                return;
        }
        manager.notify(notifyId, builder.build());
    }

    private Notification.Builder newBuilder(Context context, NotificationManager manager) {
        // Notification channels exist only from API 26, so older systems use the builder without
        // one.
        if (Build.VERSION.SDK_INT < 26) return new Notification.Builder(context);
        // Creating a channel whose id already exists does not create a second one, so running this
        // on every broadcast is harmless. Low importance shows the notification without sound.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
