/*
 * Provides trace-id bookkeeping as an ITraceProvider by passing each call to TradeTraceIdHelper,
 * keyed by process token, by order number and amount, or by trace id. The @Route path lets ARouter
 * find this implementation at run time. Its init step does nothing.
 */
package pay.monitor

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.monitor.api.ITraceProvider
import up.TradeTraceIdHelper

@Route(path = "/Pay_monitor/trace/provider")
class TraceProviderImpl : ITraceProvider {

    override fun getTraceId(processToken: String): String? {
        return TradeTraceIdHelper.getTradeTraceIdByToken(processToken)
    }

    override fun recordTrace(
        isNewUser: Boolean,
        traceId: String?,
        orderNo: String?,
        amount: String?,
        processToken: String?
    ) {
        TradeTraceIdHelper.initTradeTraceId(isNewUser, traceId, orderNo, amount, processToken)
    }

    override fun buildTraceKey(orderNo: String?, amount: String?): String? {
        return TradeTraceIdHelper.getTradeTraceIdByOrder(orderNo, amount)
    }

    override fun setTraceContext(newKey: String, traceId: String?, processToken: String?) {
        TradeTraceIdHelper.rebindTradeTraceKey(newKey, traceId, processToken)
    }

    override fun putTraceValue(traceId: String, tradeTraceContext: String) {
        TradeTraceIdHelper.putTradeTraceContext(traceId, tradeTraceContext)
    }

    override fun addTraceTag(traceId: String?, signOrder: String) {
        TradeTraceIdHelper.registerSignOrder(traceId, signOrder)
    }

    override fun getTraceValue(token: String?): String? {
        // A null token is looked up as an empty string instead of failing.
        val traceId = TradeTraceIdHelper.getTradeTraceIdByToken(token ?: "")
        // If no trace id is found, the context lookup is skipped and null is returned.
        return if (traceId.isNullOrEmpty()) {
            null
        } else TradeTraceIdHelper.getTradeTraceContext(traceId)
    }

    override fun init(context: Context?) {
    }
}
