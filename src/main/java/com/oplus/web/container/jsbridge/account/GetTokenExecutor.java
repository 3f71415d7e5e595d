package com.oplus.web.container.jsbridge.account;

import androidx.annotation.Keep;

import com.heytap.webview.extension.jsapi.JsApi;

import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor;
import com.oplus.web.container.safe.model.HostSecurity;
import com.oplus.web.container.safe.model.HostSecurityLevel;

/**
 * GetToken Api
 */
@JsApi(method = "getToken", product = "vip")
@HostSecurity(level = HostSecurityLevel.HIGH)
@Keep
public class GetTokenExecutor extends BaseJsApiExecutor {

}
