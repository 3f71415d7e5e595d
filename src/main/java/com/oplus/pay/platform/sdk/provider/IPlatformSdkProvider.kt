package com.oplus.pay.platform.sdk.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Looked up as an ARouter IProvider, so implementations need a route and receive init(Context).
 */
interface IPlatformSdkProvider : IProvider {

    /**
     * Check if the Pay SDK is available
     * @return T: true,F : false
     */
    fun isSdkAvailable(context: Context): Boolean

    /**
     * Get a param of the SDK
     * @param key
     * @return value
     */
    fun getSdkParam(context: Context, key: String): String?

    /**
     * Get pay SDK parameters
     * @return params
     */
    fun getSdkParams(): MutableMap<String, String>?

}
