package com.oplus.pay.pp.sdk.ui.observer

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.oplus.pay.basic.Status
import com.oplus.pay.outcomes.OutcomesCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner

/**
 * The duplicate-request gate of the pay entry: each splash screen that is created checks how long
 * ago the previous one was.
 */
@RunWith(PayTestRunner::class)
class TimerObserverTest {

    /** A splash screen's lifecycle with the gate added to it, brought to CREATED. */
    private fun createScreen(): TimerObserver {
        val observer = TimerObserver()
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.addObserver(observer)
        owner.registry.currentState = Lifecycle.State.CREATED
        return observer
    }

    @Test
    fun secondRequestSoonAfterIsRefusedAndALaterOnePasses() {
        createScreen()
        SystemClock.sleep(2_000)
        assertEquals(Status.SUCCESS, createScreen().liveData.value!!.status)

        SystemClock.sleep(500)
        val refused = createScreen().liveData.value!!
        assertEquals(Status.ERROR, refused.status)
        assertEquals(OutcomesCode.CODE_1011.code.toString(), refused.code)

        SystemClock.sleep(1_800)
        assertEquals(Status.SUCCESS, createScreen().liveData.value!!.status)
    }
}
