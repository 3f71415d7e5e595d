/*
 * Hands back AssetsHelper's assets-message LiveData unchanged; the result may be null, so callers
 * must handle that.
 */
package com.oplus.pay.trade.usecase

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.AssetsHelper

class AssetsUseCase {

    /**
     * 获取资产信息
     */
    fun getAssets(): LiveData<Resource<String>>? {
        return AssetsHelper.getAssetsMessage()
    }

}
