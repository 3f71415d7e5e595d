/*
 * Adds identifying headers to every outgoing OkHttp request before passing it down the chain. Each
 * call copies the request and adds the calling app's package name and version name, then a fixed
 * SDK version and SDK type. If building the headers throws, the error is only logged and the
 * request still proceeds, carrying whichever headers were added before the failure.
 */
package com.platform.usercenter.common.net.newnet.interceptor;

import android.content.Context;

import androidx.annotation.Keep;

import com.oplus.account.netrequest.intercepter.BaseAcInterceptor;
import com.platform.usercenter.common.util.AcApkInfoHelper;
import com.platform.usercenter.common.util.AcLogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Keep
public class AcIdSdkPreHeaderInterceptor extends BaseAcInterceptor {
    private static final String TAG = "AcIntercept._AcIdSdkPreHeaderInterceptor";

    private static final String HEADER_BIZ_PACKAGE = "X-Biz-Package";
    private static final String HEADER_BIZ_VERSION = "X-Biz-Version";
    public static final String HEADER_BIZ_APPID = "X-Biz-AppId";
    public static final String HEADER_BIZ_APPKEY = "X-Biz-AppKey";

    private static final String VALUE_SDK_VERSION = "1.4.5";
    /**
     * Read on every request to get the package name and look up its version.
     */
    private Context mContext;

    public AcIdSdkPreHeaderInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        try {
            // Prefixing with "" turns a null package or version name into the text "null", so
            // addHeader never gets a null value.
            request.addHeader(HEADER_BIZ_PACKAGE, "" + mContext.getPackageName());
            request.addHeader(HEADER_BIZ_VERSION, "" + AcApkInfoHelper.getVersionName(mContext, mContext.getPackageName()));
            request.addHeader("X-SDK-VERSION", VALUE_SDK_VERSION);
            request.addHeader("X-SDK-TYPE","ID_SDK");
        } catch (Exception e) {
            AcLogUtil.e(TAG, "intercept exception e = " + e);
        }
        // Runs even after a failure above, so header problems never block the request.
        return chain.proceed(request.build());
    }
}
