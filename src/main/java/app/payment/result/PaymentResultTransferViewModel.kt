/*
 * Polls payment outcomes on a countdown. startPolling resets the retry count and schedules a
 * delayed query, and executeNextQuery schedules the next one without resetting. Each delay comes
 * from an interval list, chosen by whether loading is shown and indexed by how many retries are
 * used. When the delay ends, the params go to one of three query LiveData, and switchMap turns
 * each new value into a repository call whose Resource is exposed to observers.
 */
package app.payment.result

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import app.concurrency.ThreadUtils
import app.outcomes.OutcomesRepositoryImpl
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.TransType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse

class PaymentResultTransferViewModel : ViewModel() {
    companion object {
     }

    private val repository = OutcomesRepositoryImpl()

    /**
     * Used when the client query config is missing or has no intervals, and as the loading-case
     * source if activeConfig lacks intervals.
     */
    private val fallbackConfig = ClientQueryConfig(
        "N",
        listOf(1000L, 2000L, 3000L)
    )

    /**
     * Silent polling starts with no delay, so its first query runs at once.
     */
    private val silentConfig = ClientQueryConfig(
        "N",
        listOf(0L, 2000L, 3000L)
    )

    private val activeConfig: ClientQueryConfig
    private val maxRetries: Int
    // Retry state
    var remainingRetries: Int
        private set
    private var shouldShowLoading: Boolean = true

    private val prePayQuery = MutableLiveData<OutcomesParam>()
    val prePayResult: LiveData<Resource<OutcomesPrePayResponse>> =
        prePayQuery.switchMap { params -> repository.prePay(params) }

    private val normalPayQuery = MutableLiveData<OutcomesParam>()
    val normalPayResult: LiveData<Resource<OutcomesResponse>> =
        normalPayQuery.switchMap { params -> repository.query(params) }

    private val signQuery = MutableLiveData<OutcomesParam>()
    val signResult: LiveData<Resource<OutcomesSignResponse>> =
        signQuery.switchMap { params -> repository.sign(params) }

    init {
        // A config counts only if its interval list is non-null and non-empty.
        val configList = ConfigHelper.getClientQueryConfig("DEFAULT_ALL")?.takeIf { !it.intervalTime.isNullOrEmpty() }
        activeConfig = configList ?: fallbackConfig
        // With two retries, only the first two interval entries are ever read: index 0, then index
        // 1.
        maxRetries = 2
        remainingRetries = maxRetries
    }

    /**
     * Starts the query that matches the pre-pay token or the trans type of the params
     */
    private fun dispatchQuery(outcomesParams: OutcomesParam) {
        when {
            // A pre-pay token takes priority over the trans type.
            !outcomesParams.bizExt.prePayToken.isNullOrEmpty() -> {
                PayLogUtil.logInfoWithTag(
                    "PaymentResultTransferViewModel",
                    "Executing prePayToken query"
                )
                prePayQuery.value = outcomesParams
            }

            outcomesParams.transType == TransType.PAY.type || outcomesParams.transType == TransType.PAYMENT.type -> {
                PayLogUtil.logInfoWithTag(
                    "PaymentResultTransferViewModel",
                    "Executing normal pay query"
                )
                normalPayQuery.value = outcomesParams
            }

            else -> {
                // Any trans type other than PAY or PAYMENT is treated as a sign query.
                PayLogUtil.logInfoWithTag("PaymentResultTransferViewModel", "Executing sign query")
                signQuery.value = outcomesParams
            }
        }
    }

    private fun nextPollingInterval(): Long {
        val source = if (shouldShowLoading) {
            activeConfig.intervalTime ?: fallbackConfig.intervalTime!!
        } else {
            silentConfig.intervalTime!!
        }

        // Example with the fallback list while loading is shown: the first call, with 2 remaining,
        // gives index 0 and 1000ms; the second call, with 1 remaining, gives index 1 and 2000ms.
        val index = maxRetries - remainingRetries
        // An index past the end of the list yields no delay instead of throwing.
        val interval = if (index < source.size) source[index] else 0L

        // This decrement is what counts a retry, so scheduleQuery's check and this call must stay
        // paired.
        remainingRetries--

        PayLogUtil.logInfoWithTag(
            "PaymentResultTransferViewModel",
            "Next polling interval: ${interval}ms (shouldShowLoading: $shouldShowLoading), remaining retries after decrement: $remainingRetries"
        )
        return interval
    }

    /**
     * Reset polling state
     */
    private fun resetPolling() {
        remainingRetries = maxRetries
        PayLogUtil.logInfoWithTag(
            "PaymentResultTransferViewModel",
            "Reset polling state, max retry count: $maxRetries"
        )
    }

    private fun scheduleQuery(outcomesParams: OutcomesParam) {
        // Once remainingRetries is zero, further executeNextQuery calls do nothing until
        // startPolling resets it.
        if (remainingRetries > 0) {
            val interval = nextPollingInterval()
            PayLogUtil.logInfoWithTag(
                "PaymentResultTransferViewModel",
                "Scheduling next query after ${interval}ms, remaining retries after decrement: $remainingRetries"
            )
            // The query runs later on the main thread; this method returns before it fires.
            ThreadUtils.postToMainThreadDelayed(
                { runDelayedQuery(outcomesParams) },
                interval
            )
        } else {
            PayLogUtil.logInfoWithTag(
                "PaymentResultTransferViewModel",
                "No more retries left, polling finished"
            )
        }
    }

    private fun runDelayedQuery(outcomesParams: OutcomesParam) {
        // After the last scheduled delay the count is zero, which still passes, so the final query
        // runs.
        if (remainingRetries >= 0) {
            dispatchQuery(outcomesParams)
        } else {
            PayLogUtil.logInfoWithTag(
                "PaymentResultTransferViewModel",
                "Retries exhausted during delay, skipping query"
            )
        }
    }

    fun executeNextQuery(outcomesParams: OutcomesParam) {
        PayLogUtil.logInfoWithTag(
            "PaymentResultTransferViewModel",
            "Executing next query, remaining retries: $remainingRetries"
        )

        scheduleQuery(outcomesParams)
    }

    fun hasRetriesLeft(): Boolean {
        return remainingRetries > 0
    }

    override fun onCleared() {
        super.onCleared()
        PayLogUtil.logInfoWithTag(
            "PaymentResultTransferViewModel",
            "PaymentResultTransferViewModel cleared"
        )
    }

    fun startPolling(outcomesParams: OutcomesParam, shouldShowLoading: Boolean) {
        // Must be set before scheduling, since nextPollingInterval reads it to choose the silent
        // or loading list.
        this.shouldShowLoading = shouldShowLoading
        // Restarting gives the full retry count again, even if an earlier run stopped part-way.
        resetPolling()

        PayLogUtil.logInfoWithTag(
            "PaymentResultTransferViewModel",
            "Starting polling query, shouldShowLoading: $shouldShowLoading, remaining retries: $remainingRetries"
        )
        scheduleQuery(outcomesParams)
    }

}
