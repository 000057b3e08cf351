/*
 * Checks the foreground step service and the periodic train job. The first test starts
 * HomeActivity only to capture the service intent it sends, then creates TliveService with a
 * Robolectric controller, feeds step-counter sensor events and start commands, and reads the
 * notification by inflating its RemoteViews. The second test reads the job requests JobManager
 * holds for TrainJob.TAG, reschedules with another interval and runs the request synchronously
 * through JobProxy.Common.
 */
package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltenor.trainmoney.bs.TliveService;
import com.daltenor.trainmoney.sdk.TrainJob;
import com.daltenor.trainmoney.sdk.TrainJobCreator;
import com.daltenor.trainmoney.ui.activity.HomeActivity;
import com.daltenor.trainmoney.util.UserSession;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CoinServiceTest extends AppTestBase {

    /**
     * The notification is looked up by the id R.string.app_name, the same id the service uses for
     * its foreground notification; applying the RemoteViews inflates a real view so the text can
     * be read.
     */
    private String stepsShown(Context ctx, NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(R.string.app_name);
        View v = n.contentView.apply(ctx, new FrameLayout(ctx));
        return ((TextView) v.findViewById(R.id.steps)).getText().toString();
    }

    // Home starts the step service; it goes foreground and step readings reach the session and notification
    @Test
    public void stepNotification() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager ssm = shadowOf(sm);
        // The step-counter sensor must exist before the service starts, or there would be nothing
        // to listen to and the sensor events below would reach no one.
        ssm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hc.get();
        // Robolectric records the service start instead of running it, so the test creates the
        // service itself from that intent.
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(TliveService.class.getName(), start.getComponent().getClassName());
        // Flags 0 and start id 1; the later commands use ids 2 and 3.
        ServiceController<TliveService> sc = Robolectric.buildService(TliveService.class, start).create().startCommand(0, 1);
        TliveService service = sc.get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification fg = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.string.app_name, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("notify", fg.getChannelId());
        // The session must follow every reading, while the notification keeps "250步" for the 320
        // reading and then shows "40步" for the lower one; the expected arrays fix that behavior.
        int[] readings = {250, 320, 40};
        String[] shown = {"250步", "250步", "40步"};
        for (int i = 0; i < readings.length; i++) {
            ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), new float[]{readings[i]}).build());
            assertEquals(readings[i], UserSession.getInstance().getTodaySteps());
            assertEquals(shown[i], stepsShown(app, nm));
        }
        // A start command with type 2 puts its data into the coin field, and one with type 1 into
        // the steps field, in both cases without a sensor event.
        sc.withIntent(new Intent().putExtra("type", 2).putExtra("data", 88)).startCommand(0, 2);
        View v = shadowOf(nm).getNotification(R.string.app_name).contentView.apply(app, new FrameLayout(app));
        assertEquals("88", ((TextView) v.findViewById(R.id.tvCoin)).getText().toString());
        sc.withIntent(new Intent().putExtra("type", 1).putExtra("data", 512)).startCommand(0, 3);
        assertEquals("512步", stepsShown(app, nm));
        // Destroying the service must take it out of the foreground.
        sc.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        // The home activity is torn down so its lifecycle does not leak into later tests.
        hc.pause().stop().destroy();
    }

    // The app schedules the periodic train job at start; the creator makes it and it runs to success
    @Test
    public void jobScheduling() {
        // MyApp schedules the job while Robolectric creates the application before the test, so
        // exactly one request exists with no action by the test.
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(TrainJob.TAG);
        assertEquals(1, jobs.size());
        JobRequest req = jobs.iterator().next();
        assertTrue(req.isPeriodic());
        assertEquals(TimeUnit.MINUTES.toMillis(30), req.getIntervalMs());
        assertTrue(req.requirementsEnforced());
        assertEquals(JobRequest.NetworkType.ANY, req.requiredNetworkType());
        // Rescheduling with 5 still leaves a single request, but the interval reads 15 minutes
        // rather than 5, the library's minimum for periodic jobs.
        TrainJob.registerAndSchedule(RuntimeEnvironment.getApplication(), 5);
        jobs = JobManager.instance().getAllJobRequestsForTag(TrainJob.TAG);
        assertEquals(1, jobs.size());
        req = jobs.iterator().next();
        assertEquals(TimeUnit.MINUTES.toMillis(15), req.getIntervalMs());
        // The creator answers only the train tag and returns null for any other tag.
        assertTrue(new TrainJobCreator().create(TrainJob.TAG) instanceof TrainJob);
        assertNull(new TrainJobCreator().create("other"));
        JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), req.getJobId());
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));
    }
}
