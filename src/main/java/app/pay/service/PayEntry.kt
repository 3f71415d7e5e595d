/*
 * Starts payments through TradeFacade, either as a call that returns a Boolean or as LiveData of a
 * Resource that callers observe.
 */
package app.pay.service

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.OrderInfo
import pay.facade.TradeFacade

object PayEntry {

    /**
     * Start payment process.
     */
    fun pay(
        activity: ComponentActivity,
        token: String?,
        paymentCode: String?,
        orderInfo: OrderInfo?,
        paymentScene: String?,
        isPaySafe: Boolean,
    ): Boolean {
        // Passes null in the argument slot between paymentScene and isPaySafe, and returns
        // TradeFacade's Boolean unchanged.
        return TradeFacade.payWithCallback(activity, token, paymentCode, orderInfo, paymentScene, null, isPaySafe)
    }

    fun payAsLiveData(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        return TradeFacade.payOrder(activity, orderInfo)
    }
}
