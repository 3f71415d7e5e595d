/*
 * Queries one page of the VOU list by passing the page parameters to a repository created once
 * with the object. A Robust patch gets the first chance to supply the LiveData instead.
 */
package com.oplus.pay.subscription.usecase

import androidx.lifecycle.LiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.response.VouListResponse
import account.PageQueryParams
import subscription.repository.SubscriptionRepository
import subscription.repository.SubscriptionRepositoryImpl

object VouListUseCase {
    private val repository: SubscriptionRepository = SubscriptionRepositoryImpl()

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * VOU列表
     */
    fun queryVouList(params: PageQueryParams): LiveData<Resource<VouListResponse>> {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(params), this, changeQuickRedirect, false, 15713,
            arrayOf<Class<*>>(PageQueryParams::class.java), LiveData::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as LiveData<Resource<VouListResponse>>
        }
        // The returned LiveData comes straight from the repository. The caller observes it for the
        // Resource carrying the response.
        return repository.getVouList(params)
    }
}
