/*
 * Input for MenuTreeRequest, which copies only processToken; countryCode stays on this object.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep

@Keep
class MenuTree(
    var processToken: String?, //流程ID

    val countryCode: String //国家地区编码
) {

}
