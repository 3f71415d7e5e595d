package com.oplus.web.container.jsbridge.account;

import androidx.annotation.Keep;

import com.heytap.webview.extension.jsapi.JsApi;

import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor;
import com.oplus.web.container.safe.model.HostSecurity;
import com.oplus.web.container.safe.model.HostSecurityLevel;

/**
 * JsApi for showLogin
 */
@JsApi(method = "showLogin", product = "vip")
@HostSecurity(level = HostSecurityLevel.MEDIUM)
@Keep
public class ShowLoginExecutor extends BaseJsApiExecutor {

}
