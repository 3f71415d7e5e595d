package com.nearme.scheduler;

/**
 * A job that JobManager schedules: its work, its id, its delay and, for periodic jobs, its period.
 */
public abstract class AbstractJob {
    private int jobId;
    private final int workType;
    private final long delayTime;
    private final long periodTime;

    protected AbstractJob(int workType, long delayTime, long periodTime) {
        this.workType = workType;
        this.delayTime = delayTime;
        this.periodTime = periodTime;
    }

    public abstract void doWork();

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public int getWorkType() {
        return workType;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getPeriodTime() {
        return periodTime;
    }
}
