/*
 * Wraps the system JobScheduler as a lazily created singleton and keeps an id-to-AbstractJob map
 * that CommonJobService reads when the system dispatches a job. enqueue builds a one-shot JobInfo
 * aimed at CommonJobService and stores the job before scheduling it. If the scheduler is missing
 * or anything throws, degradeJobWork runs the job once on BackgroundExecutor after its delay.
 * enqueuePeriod first calls enqueue with the job's current id, then gives the job a fresh id from
 * generateNextJobId and schedules it again as periodic. The cancel methods clear map entries and
 * scheduler jobs separately.
 */
package com.nearme.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import concurrent.executor.BackgroundExecutor;

import com.nearme.common.util.AppContextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JobManager {
    private static final String TAG = "JobManager";

    private JobScheduler mJobScheduler;

    /**
     * Concurrent map because callers write to it from their own threads while CommonJobService
     * reads it on its handler thread.
     */
    private final Map<Integer, AbstractJob> jobMap = new ConcurrentHashMap<Integer, AbstractJob>();

    /**
     * A value of -1 means no id has been issued yet; generateNextJobId seeds it on first use.
     */
    private final AtomicInteger sJobId = new AtomicInteger(-1);

    private JobManager() {
        try {
            // If this throws, mJobScheduler stays null and every enqueue falls back to
            // degradeJobWork.
            mJobScheduler = (JobScheduler) AppContextUtil.getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        } catch (Throwable e) {
            //获取JobScheduler失败时只记录日志
            Log.e(TAG, "get JobScheduler instance error, msg: " + e.getLocalizedMessage());
        }

    }

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation
     * gives one instance without explicit locking.
     */
    private static class Holder {
        private static final JobManager INSTANCE = new JobManager();
    }

    public static JobManager getInstance() {
        return Holder.INSTANCE;
    }

    private ComponentName getJobServiceComponentName() {
        return new ComponentName(AppContextUtil.getAppContext(), CommonJobService.class);
    }

    /**
     * 取消所有的job
     */
    public void cancelAll() {
        // Clears every map entry, and JobScheduler.cancelAll cancels every job this app has
        // scheduled.
        jobMap.clear();
        if (mJobScheduler != null) {
            mJobScheduler.cancelAll();
        }
    }

    /**
     * <p>
     * 取消所有的Pending Job
     * </p>
     *
     * @see #cancelAllPendingJob(List)
     */
    public void cancelAllPendingJob() {
        cancelAllPendingJob(null);
    }

    public void cancelJob(List<AbstractJob> jobInfos) {
        if (jobInfos == null || jobInfos.isEmpty()) {
            return;
        }
        for (AbstractJob job : jobInfos) {
            int jobId = job.getJobId();
            // With the entry removed, a dispatch already queued in CommonJobService finds no job
            // and does nothing.
            jobMap.remove(jobId);
            if (mJobScheduler != null) {
                mJobScheduler.cancel(jobId);
            }
        }
    }

    /**
     * <p>
     * 取消所有的Pending Job
     * </p>
     * <p>
     * 传入的任务ids（通过{@link AbstractJob#getJobId()}获取）在取消时会被剔除</p>
     *
     * @param exemptedJobIds 需要剔除取消的任务ids
     */
    public void cancelAllPendingJob(List<Integer> exemptedJobIds) {
        if (mJobScheduler != null) {
            for (JobInfo info : mJobScheduler.getAllPendingJobs()) {
                int jobId = info.getId();
                // A null list exempts nothing; with [10001], every pending job except 10001 is
                // cancelled. Map entries are left in place.
                if (exemptedJobIds != null && exemptedJobIds.contains(jobId)) {
                    Log.d(TAG, "job is exempts to cancel, jobId :" + jobId);
                    continue;
                }
                mJobScheduler.cancel(jobId);
            }
        }
    }

    /**
     * 调度一组job
     *
     * @param jobs 任务列表
     */
    public void enqueue(List<AbstractJob> jobs) {
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        for (AbstractJob job : jobs) {
            enqueue(job);
        }
    }

    /**
     * Jobscheduler-周期调度模型
     *
     * @param job 任务
     */
    public void enqueuePeriod(AbstractJob job) {
        // Any Throwable here, including one from building the JobInfo, sends the job to
        // degradeJobWork, which runs it once rather than periodically.
        try {
            // Schedules a one-shot run under the job's current id; the id is then replaced, so the
            // map ends up holding the same job under both ids.
            enqueue(job);

            job.setJobId(generateNextJobId());

            int jobId = job.getJobId();
            jobMap.put(jobId, job);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, getJobServiceComponentName());

            // The interval is only set for TYPE_PERIOD_TIME jobs with a positive period.
            if (job.getWorkType() == JobType.TYPE_PERIOD_TIME) {
                if (job.getPeriodTime() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On N and later the flex is max(300000 ms, delay): a delay of 60000 gives
                        // a 300000 flex, and a delay of 600000 gives 600000.
                        long minPeriodTime = 300000;
                        if (job.getDelayTime() > minPeriodTime) {
                            minPeriodTime = job.getDelayTime();
                        }
                        builder.setPeriodic(job.getPeriodTime(), minPeriodTime);
                    } else {
                        builder.setPeriodic(job.getPeriodTime());
                    }
                }
            }
            builder.setRequiresDeviceIdle(false).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobInfo info = builder.build();
            // With no scheduler, enqueue above has already fallen back to degradeJobWork.
            if (mJobScheduler != null) {
                mJobScheduler.schedule(info);
            }
        } catch (Throwable e) {
            //JobScheduler调度失败时降级执行
            degradeJobWork(job);
        }
    }

    /**
     * JobSchedule 调用异常，降级，使用后台线程执行
     *
     * @param job 待执行的任务
     */
    private void degradeJobWork(final AbstractJob job) {
        // Runs the job once after getDelayTime() milliseconds on the background executor, with no
        // network or retry handling.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                job.doWork();
            }
        }, job.getDelayTime());
        Log.e(TAG, "get JobScheduler instance error, degrade to BackgroundExecutor");
    }

    /**
     * 调度单个job
     *
     * @param job 任务
     */
    public void enqueue(AbstractJob job) {
        int jobID = job.getJobId();
        long delayTime = job.getDelayTime();
        try {
            JobInfo.Builder builder = new JobInfo.Builder(jobID, getJobServiceComponentName());
            // A delay of zero or less sets no minimum latency.
            if (delayTime > 0) {
                builder.setMinimumLatency(delayTime);
            }

            // 2 sec
            builder.setOverrideDeadline(2000l);
            // The override deadline of 2000 ms lets the system run the job once that time has
            // passed even if the network requirement isn't met.
            builder.setRequiresDeviceIdle(false).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            JobInfo info = builder.build();
            // Stored before scheduling so the entry exists when CommonJobService handles the
            // dispatch, and it stays there on the degraded path too.
            jobMap.put(jobID, job);
            if (mJobScheduler != null) {
                int result = mJobScheduler.schedule(info);
                // Only logs whether scheduling succeeded; a rejected schedule is not degraded.
                Log.e(TAG, "" + (result == JobScheduler.RESULT_SUCCESS));
            } else {
                //增加兼容逻辑
                degradeJobWork(job);
            }
        } catch (Throwable e) {
            //JobScheduler调度失败时降级执行
            degradeJobWork(job);
        }
    }

    /**
     * 使用一个递增的值作为JobId
     * <p/>
     * 起始值不小于10000
     *
     * @return next job id
     */
    public final synchronized int generateNextJobId() {
        int result;
        // Once seeded, ids just increase by 1 per call; synchronized keeps seeding from racing
        // with itself.
        if (sJobId.get() > 0) {
            result = sJobId.incrementAndGet();
        } else {
            Random random = new Random();
            // The seed lies in 0..29999, and values below 10000 are lifted by 10000: 4321 becomes
            // 14321 while 25000 stays, so the first id falls in 10000..29999.
            result = random.nextInt(30000);
            result = result < 0 ? result * -1 : result;
            result = result < 10000 ? (result + 10000) : result;
            sJobId.set(result);
            result = sJobId.get();
        }
        return result;
    }

    public Map<Integer, AbstractJob> getJobMap() {
        // Returns the live map, not a copy, so changes made through it affect dispatch in
        // CommonJobService.
        return jobMap;
    }

}
