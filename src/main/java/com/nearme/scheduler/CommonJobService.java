/*
 * Runs scheduled jobs on a private HandlerThread created in onCreate and quit in onDestroy.
 * onStartJob posts the JobParameters as a message whose what is the job id. The handler looks up
 * the AbstractJob in JobManager's map, runs doWork, then calls jobFinished without asking for a
 * reschedule.
 */
package com.nearme.scheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 用于统一调度JobManager中的任务
 *
 */
public class CommonJobService extends JobService {

    private static final String TAG = "JobService";

    private JobServiceHandler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        HandlerThread jobHandlerThread = new HandlerThread(TAG + "_thread");
        jobHandlerThread.start();
        mHandler = new JobServiceHandler(jobHandlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // quitSafely lets messages that are already due finish before the thread stops.
        mHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "onStartJob");
        Message m = mHandler.obtainMessage();
        m.what = params.getJobId();
        m.obj = params;
        // send to a specified job depending on the jobID
        m.sendToTarget();
        // true tells the system the work continues after this returns, until jobFinished is called
        // from the handler.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob");
        // false means a job the system stops is not rescheduled.
        return false;
    }

    private class JobServiceHandler extends Handler {
        public JobServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage" + msg.what);
            // perform the job.
            int jobId = msg.what;
            JobParameters jobParams = (JobParameters) msg.obj;
            AbstractJob job = JobManager.getInstance().getJobMap().get(jobId);
            // An id with no map entry, for example after cancelJob removed it, runs nothing but is
            // still finished below.
            if (job != null) {
                job.doWork();
            }
            // Always called, even when no job was found, so the system releases the job.
            jobFinished(jobParams, false);
        }
    }

}
