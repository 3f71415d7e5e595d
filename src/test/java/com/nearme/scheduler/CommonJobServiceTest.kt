/*
 * Checks that JobManager puts a job in the platform JobScheduler for CommonJobService. Starting
 * that service with the job's id then runs the job's work and marks the job finished.
 */
package com.nearme.scheduler

import android.app.job.JobParameters
import android.app.job.JobScheduler
import com.nearme.common.util.AppContextUtil
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Jobs: JobManager schedules a job for CommonJobService, which runs it on its thread when the system starts it. */
@RunWith(PayTestRunner::class)
class CommonJobServiceTest {

    @Test
    fun aScheduledJobRunsInTheServiceAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        AppContextUtil.init(app) // an earlier test may have left another run's context there
        val ran = CountDownLatch(1)
        // The latch is released only by doWork, so its wait shows the job body ran.
        JobManager.getInstance().enqueue(object : AbstractJob(JobType.TYPE_DEFAULT, 0, 0) {
            override fun doWork() = ran.countDown()
        })
        val info = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(CommonJobService::class.java.name, info.service.className)

        val service = Robolectric.buildService(CommonJobService::class.java).create().get()
        // JobParameters has no public constructor, so the 13-argument one is looked up by count
        // and only the job id is filled in; if no constructor has 13 parameters, first throws
        // NoSuchElementException.
        val params = JobParameters::class.java.constructors.first { it.parameterCount == 13 }
            .newInstance(null, null, info.id, null, null, null, 0, false, false, false, null, null, null) as JobParameters
        // true tells the system the work goes on asynchronously, so finishing is checked
        // separately.
        assertTrue(service.onStartJob(params))
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        // Waits at most 50 × 50 ms = 2.5 s for the service to report the job finished.
        repeat(50) { if (!shadowOf(service).isJobFinished) Thread.sleep(50) }
        assertTrue(shadowOf(service).isJobFinished)
    }
}
