/*
 * Exposes network-type checks to scripts. Each method forwards to the matching NetworkUtils check
 * and passes it the context from DynamicUiConfig. Every method returns that result unchanged.
 */
package app.zenvanor;

import dynamic.bridge.DeepLinkOpener;
import app.modules.ExposedMethod;
import dynamicui.core.DynamicUiConfig;
import utils.NetworkUtils;

public class NetworkBridge implements DeepLinkOpener {
    @ExposedMethod
    public boolean is2G() {
        return NetworkUtils.is2G(DynamicUiConfig.getContext());
    }

    @ExposedMethod
    public boolean is3G() {
        return NetworkUtils.is3G(DynamicUiConfig.getContext());
    }

    @ExposedMethod
    public boolean is4G() {
        return NetworkUtils.is4G(DynamicUiConfig.getContext());
    }

    @ExposedMethod
    public boolean is5G() {
        return NetworkUtils.is5G(DynamicUiConfig.getContext());
    }

    @ExposedMethod
    public boolean isMobileNetwork() {
        return NetworkUtils.isMobileNetwork(DynamicUiConfig.getContext());
    }

    @ExposedMethod
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(DynamicUiConfig.getContext());
    }

    @ExposedMethod
    public boolean isWifi() {
        return NetworkUtils.isWifi(DynamicUiConfig.getContext());
    }
}
