/*
 * Groups bridge executors as nested classes that each bind one method name under the "vip" product
 * to a required host security level. The levels range from NONE for going back and reading the
 * client context up to HIGH for shared-preference operations and header JSON. Every class except
 * the header JSON executor relies entirely on the inherited executor behaviour, and that one
 * replaces the handling step.
 */
package com.oplus.web.container.jsbridge.common;

import androidx.annotation.Keep;

import com.heytap.webview.extension.jsapi.JsApi;

import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor;
import com.oplus.web.container.safe.model.HostSecurity;
import com.oplus.web.container.safe.model.HostSecurityLevel;

import jsbridge.JsApiCallback;
import jsbridge.JsApiParams;
import jsbridge.JsApiRequest;

/**
 * JsApis
 */
@Keep
public interface JsApis {

    /**
     * jsapi to launchActivity
     */
    @JsApi(method = "launchActivity", product = "vip")
    @HostSecurity(level = HostSecurityLevel.LOW)
    @Keep
    class LaunchActivityExecutor extends BaseJsApiExecutor {

    }

    /**
     * JsApi makeToast
     */
    @JsApi(method = "makeToast", product = "vip")
    @HostSecurity(level = HostSecurityLevel.LOW)
    @Keep
    class MakeToastExecutor extends BaseJsApiExecutor {

    }

    /**
     * Sp 操作
     */
    @JsApi(method = "operateSp", product = "vip")
    @HostSecurity(level = HostSecurityLevel.HIGH)
    @Keep
    class OperateSpExecutor extends BaseJsApiExecutor {

    }

    /**
     * GoBack API
     */
    @JsApi(method = "goBack", product = "vip")
    @HostSecurity(level = HostSecurityLevel.NONE)
    @Keep
    class GoBackExecutor extends BaseJsApiExecutor {

    }

    /**
     * getClientContext Api
     */
    @JsApi(method = "getClientContext", product = "vip")
    @HostSecurity(level = HostSecurityLevel.NONE)
    @Keep
    class GetClientContextExecutor extends BaseJsApiExecutor {

    }

    /**
     * print log api
     */
    @JsApi(method = "printLog", product = "vip")
    @HostSecurity(level = HostSecurityLevel.MEDIUM)
    @Keep
    class PrintLogExecutor extends BaseJsApiExecutor {

    }

    /**
     * managerPermissionApi
     */
    @JsApi(method = "managePermission", product = "vip")
    @HostSecurity(level = HostSecurityLevel.LOW)
    @Keep
    class ManagePermissionExecutor extends BaseJsApiExecutor {

    }

    /**
     * DCS 数据埋点上传
     */
    @JsApi(method = "statisticsDCS", product = "vip")
    @HostSecurity(level = HostSecurityLevel.MEDIUM)
    @Keep
    class StatisticsExecutor extends BaseJsApiExecutor {

    }

    /**
     * GetHeaderJson getHeaderJson JsApi
     */
    @JsApi(method = "getHeaderJson", product = "vip")
    @HostSecurity(level = HostSecurityLevel.HIGH)
    @Keep
    class GetHeaderJsonExecutor extends BaseJsApiExecutor {
        /**
         * Replaces the inherited handling for getHeaderJson, so the request and params are not
         * read here.
         */
        @Override
        public void handleJsApi(JsApiRequest request, JsApiParams params, JsApiCallback callback) {
            // Reports success through the single-argument form, so the page gets no header data
            // from this call.
            invokeSuccess(callback);
        }
    }
}
