/*
 * Converts an Assets response into a V2Assets result and posts it to a mediator, keeping the
 * voucher list and credit info and turning the balance into a coin balance. Errors are passed on
 * with their code and message, each defaulting to an empty string; other statuses are ignored. The
 * source is not detached here, so every SUCCESS or ERROR emission overwrites the mediator's value.
 */
package com.oplus.pay.pp.sdk.usecase

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.model.response.Assets
import com.oplus.pay.subscription.model.response.CocoinInfo
import com.oplus.pay.subscription.model.response.V2Assets
import java.math.BigDecimal

/**
 * @ Description: Assets响应转换为V2Assets，余额乘以100后作为可币余额
 */
class SplashUseCaseLoadAssetsRet1(
    private val assets: MediatorLiveData<Resource<V2Assets>>
) : (Resource<Assets>)->Unit {
    override fun invoke(resource: Resource<Assets>) {
        when (resource.status) {
            Status.SUCCESS -> {
                // The voucher list is copied into a mutable list, which stays null when the
                // response has none.
                val voucherList = resource.data?.voucherList?.toMutableList()
                val creditInfo = resource.data?.creditInfo
                val cocoinInfo = CocoinInfo(
                    resource.data?.balance?.let {
                        // The balance is scaled by 100 and the fraction is truncated: 12.345
                        // becomes 1234.5 and then 1234. A missing balance yields 0.
                        BigDecimal(it)
                            .multiply(BigDecimal(100))
                            .toInt()
                            .toLong()
                    } ?: 0L
                )
                assets.setValue(Resource.success(V2Assets(voucherList, cocoinInfo, creditInfo)))
            }
            Status.ERROR -> {
                assets.setValue(
                    Resource.errorWithCode(
                        resource.code ?: "",
                        resource.message ?: ""
                    )
                )
            }
            else -> Unit
        }
    }
}
