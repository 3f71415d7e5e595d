/*
 * Builds paged voucher-list queries for three statuses, EXPIRED, NORMAL and USED, and passes each
 * to VouListUseCase.queryVouList, returning its LiveData of Resource<VouListResponse>. Each query
 * reads productId, token and its own page counter when it is called, so callers set those values
 * first and change the counter before querying again for another page. Each query method first
 * offers the call to the Robust PatchProxy and returns a patch's result when one handles it.
 */
package com.oplus.pay.subscription.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.response.VouListResponse
import com.oplus.pay.subscription.usecase.VouListUseCase
import account.PageQueryParams

class VouListViewModel : ViewModel() {
    companion object {
        /**
         * Robust looks in this field for a patch that replaces the methods below.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * These values start as empty text; the queries apply !! to productId and token, so setting
     * either to null makes a query throw NullPointerException.
     */
    val productId: MutableLiveData<String> = MutableLiveData("")
    val token: MutableLiveData<String> = MutableLiveData("")
    val searchKeyword: MutableLiveData<String> = MutableLiveData("")
    /**
     * Each status has its own page counter, so paging one list leaves the others unchanged; a null
     * counter would be sent as the text "null".
     */
    val normalPage: MutableLiveData<Int> = MutableLiveData(1)
    val usedPage: MutableLiveData<Int> = MutableLiveData(1)
    val expiredPage: MutableLiveData<Int> = MutableLiveData(1)

    @Suppress("UNCHECKED_CAST")
    fun queryExpired(): LiveData<Resource<VouListResponse>> {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15917, arrayOf<Class<*>>(), LiveData::class.java)
        if (proxy.isSupported) {
            return proxy.result as LiveData<Resource<VouListResponse>>
        }
        // The value of token is passed as the countryCode argument; for example, expiredPage 2
        // gives a page argument of "2" with status EXPIRED.
        val pageQueryParams = PageQueryParams(productId.value!!, expiredPage.value.toString(), status = "EXPIRED", countryCode = token.value!!)
        return VouListUseCase.queryVouList(pageQueryParams)
    }

    @Suppress("UNCHECKED_CAST")
    fun queryNormal(): LiveData<Resource<VouListResponse>> {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15915, arrayOf<Class<*>>(), LiveData::class.java)
        if (proxy.isSupported) {
            return proxy.result as LiveData<Resource<VouListResponse>>
        }
        val pageQueryParams = PageQueryParams(productId.value!!, normalPage.value.toString(), status = "NORMAL", countryCode = token.value!!)
        return VouListUseCase.queryVouList(pageQueryParams)
    }

    @Suppress("UNCHECKED_CAST")
    fun queryUsed(): LiveData<Resource<VouListResponse>> {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15916, arrayOf<Class<*>>(), LiveData::class.java)
        if (proxy.isSupported) {
            return proxy.result as LiveData<Resource<VouListResponse>>
        }
        val pageQueryParams = PageQueryParams(productId.value!!, usedPage.value.toString(), status = "USED", countryCode = token.value!!)
        return VouListUseCase.queryVouList(pageQueryParams)
    }
}
