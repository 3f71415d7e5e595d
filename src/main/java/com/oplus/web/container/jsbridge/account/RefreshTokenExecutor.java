package com.oplus.web.container.jsbridge.account;

import androidx.annotation.Keep;

import com.heytap.webview.extension.jsapi.JsApi;

import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor;
import com.oplus.web.container.safe.model.HostSecurity;
import com.oplus.web.container.safe.model.HostSecurityLevel;

/**
 * RefreshToken JsApi
 */
@JsApi(method = "refreshToken", product = "account")
@HostSecurity(level = HostSecurityLevel.HIGH)
@Keep
public class RefreshTokenExecutor extends BaseJsApiExecutor {

}
