/*
 * Registers the page-callable openInstantGame method for the pay product, allowed only on
 * high-security hosts, with all handling inherited from BaseJsApiExecutor.
 */
package com.oplus.pay.opensdk.web.jsapi

import androidx.annotation.Keep
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel

@JsApi(method = "openInstantGame", product = "pay")
@HostSecurity(level = HostSecurityLevel.HIGH)
@Keep
class PayOpenInstantGameExecute : BaseJsApiExecutor()
