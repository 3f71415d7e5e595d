/*
 * Calls DuplicateNotifyPreventer.shouldNotify directly, clearing its records first so each test
 * starts with no stored statuses.
 */
package com.oplus.pay.outcomes

import com.oplus.pay.outcomes.DuplicateNotifyPreventer.NotificationStatus
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner

/** The caller hears an order's final result once: the first final status of an order wins. */
@RunWith(PayTestRunner::class)
class ResultNotifyRulesTest {

    @Test
    fun firstFinalStatusOfAnOrderIsNotifiedAndLaterOnesAreBlocked() {
        DuplicateNotifyPreventer.clearAllRecords()
        assertTrue(DuplicateNotifyPreventer.shouldNotify("PO-1", NotificationStatus.CANCELLED))
        // Once PO-1 has CANCELLED, both a different final status and a repeat of the same one are
        // refused, while another order id is unaffected.
        assertFalse(DuplicateNotifyPreventer.shouldNotify("PO-1", NotificationStatus.SUCCESS))
        assertFalse(DuplicateNotifyPreventer.shouldNotify("PO-1", NotificationStatus.CANCELLED))
        assertTrue(DuplicateNotifyPreventer.shouldNotify("PO-2", NotificationStatus.SUCCESS))
    }

    @Test
    fun pendingRecordGivesWayAndOrderlessResultsAlwaysPass() {
        DuplicateNotifyPreventer.clearAllRecords()
        // NONE is recorded without blocking: the later SUCCESS still passes and is what then
        // blocks UNKNOWN.
        assertTrue(DuplicateNotifyPreventer.shouldNotify("PO-3", NotificationStatus.NONE))
        assertTrue(DuplicateNotifyPreventer.shouldNotify("PO-3", NotificationStatus.SUCCESS))
        assertFalse(DuplicateNotifyPreventer.shouldNotify("PO-3", NotificationStatus.UNKNOWN))
        // Results with an empty or null order id pass even after other orders' records exist.
        assertTrue(DuplicateNotifyPreventer.shouldNotify("", NotificationStatus.SUCCESS))
        assertTrue(DuplicateNotifyPreventer.shouldNotify(null, NotificationStatus.SUCCESS))
    }
}
