/*
 * Builds a paged list request whose process token, page number, page size and status are all
 * strings, and passes it to sign once all four properties hold their constructor values.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import signing.SignedRequest

@Keep
class VouListRequest(processToken: String, pageNum: String, pageSize: String = "20", status: String) : SignedRequest<VouListRequest>() {


    var processToken: String = processToken
        set(value) {
            // When PatchProxy reports isSupported, the setter returns before assigning, so the
            // field keeps its old value; all four setters use the same check.
            if (PatchProxy.proxy(arrayOf<Any>(value), this, changeQuickRedirect, false, 11654, arrayOf(String::class.java), Void.TYPE).isSupported){
                return
            }
            field = value
        }

    var pageNum: String = pageNum
        set(value) {
            if (PatchProxy.proxy(arrayOf<Any>(value), this, changeQuickRedirect, false, 11655, arrayOf(String::class.java), Void.TYPE).isSupported){
                return
            }
            field = value
        }

    var pageSize: String = pageSize
        set(value) {
            if (PatchProxy.proxy(arrayOf<Any>(value), this, changeQuickRedirect, false, 11656, arrayOf(String::class.java), Void.TYPE).isSupported){
                return
            }
            field = value
        }

    var status:String = status
        set(value) {
            if (PatchProxy.proxy(arrayOf<Any>(value), this, changeQuickRedirect, false, 11657, arrayOf(String::class.java), Void.TYPE).isSupported){
                return
            }
            field = value
        }

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    init {
        // Runs after the property initializers above, so sign sees the constructor values; the
        // setters never call sign, so later changes are not passed to it.
        sign(this)
    }



}
