/*
 * Callbacks for a web view host: error reports, URL interception, back key handling and an
 * activity creation hook whose default only logs; implementations must be Serializable.
 */
package com.oplus.pay.webview

import android.app.Activity
import android.net.Uri
import com.oplus.pay.basic.PayLogUtil
import java.io.Serializable

interface IWebCallBack : Serializable {

    fun onError(code: Int, message: String)

    /**
     * return 为false 表明不拦截 否则拦截
     */
    fun intercept(activity: Activity, uri: Uri): Boolean

    /**
     * 处理back
     */
    fun onBack(keyCode: Int): Boolean

    fun onActivityCreate() {
        PayLogUtil.logDebug("webView activity onCreate")
    }
}
