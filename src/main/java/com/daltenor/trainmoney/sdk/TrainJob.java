/*
 * Schedules a periodic background job under the train tag and defines its run step, which reports
 * success at once. registerAndSchedule adds TrainJobCreator to the JobManager before scheduling,
 * so the library can build a TrainJob each time the period elapses.
 */
package com.daltenor.trainmoney.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class TrainJob extends Job
{
    /**
     * Shared with TrainJobCreator, which matches on this tag to build the job.
     */
    public static final String TAG = "train";

    static void scheduleJob(int interval)
    {
        try {
            // interval in minutes, never below 15
            if (interval < 15) {
                // For example, 5 becomes 15, giving 900000 ms, while 30 stays 30, giving 1800000
                // ms.
                interval = 15;
            }

            // setUpdateCurrent replaces a scheduled request with the same tag rather than adding
            // another, and any network type is accepted. An exception while building or scheduling
            // is swallowed, so the caller gets no error and no job is scheduled.
            new JobRequest.Builder(TAG)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(interval))
                    .setUpdateCurrent(true)
                    .setRequirementsEnforced(true)
                    .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                    .build()
                    .schedule();
        } catch (Exception e) {
        }

    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params)
    {
        // Does no work and reports success, so the job stays on its periodic schedule.
        return Result.SUCCESS;
    }

    public static void registerAndSchedule(Context context, int interval)
    {
        // JobManager.create has to run before scheduling, and the creator has to be registered so
        // the tag can be mapped to a TrainJob.
        JobManager.create(context).addJobCreator(new TrainJobCreator());
        scheduleJob(interval);
    }

}
