/*
 * Holds the state for polling payment outcomes. Callers fill paramLiveData, then run queries while
 * stepping through retry intervals, and decide whether to show a confirm window. The intervals and
 * the window switch come from the "unionpay_wx" client config, which defaults to switch N and
 * intervals of 1000 then 3000 ms.
 */
package outcomes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse

class OutcomesViewModel : ViewModel() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    val paramLiveData = MutableLiveData<OutcomesParam>()

    private val config = ConfigHelper.getClientQueryConfig("unionpay_wx")
            ?: ClientQueryConfig(BizResultType.N.value, listOf(1000L, 3000L))

    private val userConfirmWindowSwitch: String =
            config.userConfirmWindowSwitch ?: BizResultType.N.value

    private val intervalTime: List<Long> = config.intervalTime ?: listOf(1000L, 3000L)
    private var intervalIndex: Int = if (intervalTime.isEmpty()) -1 else 0

    private var userConfirmed: Boolean = false

    /**
     * An empty list sets the index to -1, so this returns false. With two intervals it is true at
     * indexes 0 and 1 and false at 2.
     */
    fun hasNextInterval(): Boolean {
        return intervalIndex == 0 || intervalIndex in 1 until intervalTime.size
    }

    fun shouldShowConfirmWindow(): Boolean {
        return BizResultType.Y.value == userConfirmWindowSwitch && !userConfirmed
    }

    /**
     * Call this only after hasNextInterval returns true, or the index runs past the list and
     * throws.
     */
    fun nextInterval(): Long {
        return intervalTime[intervalIndex++]
    }

    /**
     * paramLiveData must hold a value first, or the !! throws.
     */
    fun queryOutcomes(): LiveData<Resource<OutcomesResponse?>> = OutcomesHelper.queryOutcomes(paramLiveData.value!!)

    fun queryPrePayOutcomes(): LiveData<Resource<OutcomesPrePayResponse?>> = OutcomesHelper.queryPrePay(paramLiveData.value!!)

    fun setUserConfirmed(userConfirmed: Boolean) {
        this.userConfirmed = userConfirmed
    }
}
