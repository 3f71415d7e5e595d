/*
 * Creates a WeChat API client on each call, with the app id looked up as meta-data under
 * HOST_APP_ID_WX_MP; a null id is passed on unchanged.
 */
package app.pay.miniprogram

import android.content.Context
import app.appinfo.AppInfo
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信API提供者
 */
internal object WxApiProvider {
    private fun getAppId(context: Context): String? {
        return AppInfo.getMetaDataValue(context, "HOST_APP_ID_WX_MP")
    }

    fun createWxApi(context: Context): IWXAPI {
        return WXAPIFactory.createWXAPI(context, getAppId(context), false)
    }
}
