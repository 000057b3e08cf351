/*
 * Maps job tags to job instances: the train tag yields a new TrainJob, and every other tag yields
 * null, meaning this creator does not handle it.
 */
package com.daltenor.trainmoney.sdk;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class TrainJobCreator implements JobCreator
{
    @Override
    public Job create(@NonNull String tag)
    {
        switch (tag) {
            case TrainJob.TAG:
                return new TrainJob();
            default:
                return null;
        }
    }
}
