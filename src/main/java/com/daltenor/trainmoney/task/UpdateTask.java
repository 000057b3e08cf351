/*
 * Downloads the package at a CAppUpdate's URL into the app's external files directory, then opens
 * UpdateActivity with the saved file's path. As a Runnable, it runs on whatever thread the caller
 * chooses. run only sets up and starts the DownloadTask; the completion callback does the
 * hand-off.
 */
package com.daltenor.trainmoney.task;

import android.content.Intent;

import com.daltenor.trainmoney.MyApp;
import com.daltenor.trainmoney.data.model.CAppUpdate;
import com.daltenor.trainmoney.download.DownloadListener2;
import com.daltenor.trainmoney.download.DownloadTask;
import com.daltenor.trainmoney.ui.activity.UpdateActivity;
import com.daltenor.trainmoney.util.AppConstants;

import app.bridge.Md5Util;

import java.io.File;

public class UpdateTask implements Runnable
{
    /**
     * Package-private and set once by the constructor; its URL both locates the download and names
     * the files.
     */
    CAppUpdate appUpdate;

    public UpdateTask(CAppUpdate appUpdate)
    {
        this.appUpdate = appUpdate;
    }

    @Override
    public void run()
    {
        try {
            // The URL's Md5Util.md5 result is the file stem, giving separate temp (.app) and final
            // (.apk) names in the same directory.
            String temp = Md5Util.md5(appUpdate.getVersionUrl());
            // getExternalFilesDir returns null when shared storage is unavailable; the exception
            // that follows is caught below, and nothing is downloaded.
            File apkroot = MyApp.getContext().getExternalFilesDir(null);
            DownloadTask task = new DownloadTask();
            task.setSaveDir(apkroot.getAbsolutePath() + File.separator)
                    .setTempName(temp + ".app").setFileName(temp + ".apk")
                    .setUrl(appUpdate.getVersionUrl())
                    .setListener(new DownloadListener2()
                    {
                        @Override
                        public void onStart(DownloadTask task)
                        {
                        }

                        @Override
                        public void onError(DownloadTask task, int errorCode, String message)
                        {
                        }

                        @Override
                        public void onProgress(DownloadTask task, long totalSize
                                , long current)
                        {
                        }

                        @Override
                        public void onComplete(DownloadTask task)
                        {
                            Intent intent = new Intent(MyApp.getContext(), UpdateActivity.class);
                            // Passes the path of the finished file under URL_EXTRA, not the
                            // original download URL.
                            intent.putExtra(AppConstants.URL_EXTRA, task.getFilePath());
                            // Starting an activity from the application context rather than from
                            // an Activity requires FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            MyApp.getContext().startActivity(intent);

                        }
                    }).start();

        } catch (Exception e) {
        }
    }

}
