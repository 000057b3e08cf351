/*
 * Runs as a foreground service that keeps one custom notification on screen. The notification
 * shows a step count and a coin figure, and has tap targets that open HomeActivity or H5Activity.
 * onCreate builds the shared NotificationCompat.Builder and its RemoteViews once, posts the
 * notification, and passes a step callback to k.a. showSteps and showCoin later edit that same
 * RemoteViews and repost it under the same id. Intents that start the service can carry a type and
 * a value, which onStartCommand routes to showCoin or showSteps. Those helpers use builder, so
 * they depend on onCreate having run first, which the Service lifecycle guarantees.
 */
package com.daltenor.trainmoney.bs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.daltenor.trainmoney.R;
import com.daltenor.trainmoney.data.model.CWebParam;
import com.daltenor.trainmoney.ui.activity.H5Activity;
import com.daltenor.trainmoney.ui.activity.HomeActivity;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.UserSession;
import com.today.step.lib.f;
import com.today.step.lib.k;

public class TliveService extends Service
{
    /**
     * Created once in onCreate and reused by showSteps and showCoin; its custom content view is
     * the RemoteViews they change before each rebuild.
     */
    private NotificationCompat.Builder builder;

    /**
     * Minimum rise in the step count, over the last value shown, before the notification is
     * refreshed.
     */
    private final int stepTarget = 100;

    /**
     * Last step count written to the notification. Because it starts at stepTarget, any first
     * count below 100 counts as a drop and is shown at once: 40, for example, is shown and becomes
     * the new baseline.
     */
    private int lastSteps = stepTarget;

    private NotificationManager notificationManager;

    @Override
    public void onCreate()
    {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomeActivity.class);
        // Tapping the notification body opens HomeActivity with no extras; request code 0 keeps
        // this PendingIntent distinct from the coin one, which targets the same activity with code
        // 100.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        RemoteViews contentView = new RemoteViews(this.getPackageName(),
                R.layout.notification_live_layout);
        // The coin area opens HomeActivity with SOURCE_EXTRA set to notify; request code 100 with
        // FLAG_UPDATE_CURRENT lets showCoin later replace this same PendingIntent's extras.
        Intent goldIntent = new Intent(this, HomeActivity.class);
        goldIntent.putExtra(AppConstants.SOURCE_EXTRA, "notify");
        PendingIntent intentGold = PendingIntent.getActivity(this, 100
                , goldIntent
                , PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_coin, intentGold);

        // The game area opens H5Activity with a CWebParam that has an empty title and all three
        // flags set to the "1" constants.
        Intent h5Intent = new Intent(this, H5Activity.class);
        h5Intent.putExtra(AppConstants.H5_QUERY_EXTRA, new CWebParam("", CWebParam.FULLSCREEN, CWebParam.EXIT, CWebParam.LIGHT, "http://h5.example/hlb/#/activity"));
        PendingIntent h5Pi = PendingIntent.getActivity(this, 200, h5Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_game, h5Pi);

        // From Android O a channel is required; the notify channel is made silent and without
        // vibration so frequent step refreshes do not alert. Older versions use DEFAULT_ALL
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notify", "notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, "notify")
                    .setSmallIcon(R.drawable.ic_hot)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(contentView);
        } else {
            builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_hot)
                    .setDefaults(NotificationCompat.DEFAULT_ALL).setContentIntent(pendingIntent)
                    .setCustomContentView(contentView);
        }

        Notification notification = builder.build();

        // Posting and then calling startForeground with the same id means each later notify under
        // R.string.app_name replaces the foreground notification instead of adding a second one.
        notificationManager.notify(R.string.app_name, notification);
        startForeground(R.string.app_name, notification);
        // The anonymous callback keeps lastSteps as its baseline; its int method stores each count
        // in UserSession before deciding whether to refresh the notification.
        k.a(this, new f()
        {
            @Override
            public void a()
            {
            }

            @Override
            public void a(int steps)
            {
                UserSession.getInstance().setTodaySteps(steps);
                // refresh the notification every 100 steps, or when the counter was reset
                if (steps - lastSteps >= stepTarget) {
                    // Rise case: with lastSteps at 100, a count of 150 shows nothing, while 200 is
                    // shown and moves the baseline to 200.
                    lastSteps = steps;
                    TliveService.this.showSteps(lastSteps);
                }

                // Drop case: any count below the baseline, such as 30 after 200, is shown at once
                // and becomes the baseline, so the next refresh comes at 130.
                if (steps < lastSteps) {
                    lastSteps = steps;
                    TliveService.this.showSteps(lastSteps);
                }
            }
        });

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Passing true also removes the notification that was posted under the same id.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to this service; it can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // A sticky restart delivers a null intent; there is nothing to show, so the method just
        // keeps the sticky restart mode.
        if (intent == null) {
            return START_STICKY;
        }
        // Both extras default to -1. Type 2 sends the value to showCoin and type 1 to showSteps,
        // while any other type, including a missing one, changes nothing. If the type is valid but
        // the data extra is missing, the notification shows -1.
        int type = intent.getIntExtra(AppConstants.TYPE_EXTRA, -1);
        int data = intent.getIntExtra(AppConstants.DATA_EXTRA, -1);
        if (type == 2) {
            showCoin(data);
        } else if (type == 1) {
            showSteps(data);
        }

        return super.onStartCommand(intent, flags, startId);
    }


    private void showSteps(int steps)
    {

        // Only the steps text changes: 200, for example, appears as 200 followed by a unit suffix.
        // Rebuilding carries the edit into a new notification posted under the same id.
        builder.getContentView().setTextViewText(R.id.steps, String.valueOf(steps) + "步");
        notificationManager.notify(R.string.app_name, builder.build());
    }

    private void showCoin(int coin)
    {

        // Edits the same RemoteViews the builder holds, so the steps text set earlier stays in
        // place.
        final RemoteViews contentView = builder.getContentView();

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(AppConstants.SOURCE_EXTRA, "notify");
        // Recreating the request-code-100 PendingIntent with FLAG_UPDATE_CURRENT refreshes the
        // existing one rather than making a second.
        PendingIntent intentGold = PendingIntent.getActivity(this, 100
                , intent
                , PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_coin, intentGold);

        // The coin value is shown as plain digits; 35, for example, becomes "35".
        contentView.setTextViewText(R.id.tvCoin, coin + "");
        notificationManager.notify(R.string.app_name, builder.build());
    }
}
