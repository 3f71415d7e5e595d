package pay.prepay

import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse

/**
 * 收银台预加载结果
 * @param cashierInit 收银台初始化结果，可能为空
 * @param marketingInfo 营销信息，可能为空
 */
data class PreLoadResult(
    val cashierInit: CashierSoltaDexResponse?,
    val marketingInfo: CashierMarketingResponse?
)
