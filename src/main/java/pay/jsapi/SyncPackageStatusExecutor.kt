/*
 * Declares the pay syncPackageStatus JS method without overriding any base executor behavior.
 */
package pay.jsapi

import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor
import com.heytap.webview.extension.jsapi.JsApi

@JsApi(method = "syncPackageStatus", product = "pay")
class SyncPackageStatusExecutor : BaseJsApiExecutor() {

}
