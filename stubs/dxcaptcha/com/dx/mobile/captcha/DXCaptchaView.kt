// Stand-in for the DingXiang captcha SDK's view (com.dx.mobile.captcha, not served). The real view
// loads the maker's captcha page; this one is a plain WebView that answers the listener once it is
// started: failed, unless a test has set [passToken], which comes back as the "token" of a success.
package com.dx.mobile.captcha

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class DXCaptchaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    private var appId: String? = null
    private var config: Map<String, Any?> = emptyMap()

    fun init(appId: String?) {
        this.appId = appId
    }

    fun initConfig(config: Map<String, Any?>?) {
        this.config = config.orEmpty()
    }

    fun startToLoad(listener: DXCaptchaListener) {
        post {
            val token = passToken
            if (token != null && appId != null) {
                listener.handleEvent(this, DXCaptchaEvent.DXCAPTCHA_SUCCESS, mapOf("token" to token))
            } else {
                listener.handleEvent(this, DXCaptchaEvent.DXCAPTCHA_FAIL, emptyMap())
            }
        }
    }

    companion object {
        /** Token of a passed captcha; null (the captcha fails) unless a test sets it. */
        @JvmStatic
        var passToken: String? = null

        private var allowPrivacy = 0L

        @JvmStatic
        fun setAllowPrivacyList(flags: Long) {
            allowPrivacy = flags
        }
    }
}
