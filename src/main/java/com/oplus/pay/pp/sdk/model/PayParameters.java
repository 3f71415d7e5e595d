/*
 * Holds a payment request's parameters as public fields and moves them to and from JSON by
 * reflection, matching JSON keys to field names exactly. parseJson starts from the constructor
 * defaults and overwrites only the fields it can read and assign. convert and toJsonString write
 * every public field back out. Renewal details sit in the renewalExtra JSON string and are read by
 * key when asked for. Most methods first ask PatchProxy whether a hot patch replaces them and
 * return the patch's result when it does.
 */
package com.oplus.pay.pp.sdk.model;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.trade.model.RESULT;

import java.lang.reflect.Field;

import org.json.JSONObject;

@Keep
public class PayParameters {
    public static final String RENEW_PRODUCT_CODE = "renewProductCode";
    public static final String RENEW_SIGN_PARTNER_CODE = "signPartnerOrder";
    public static ChangeQuickRedirect changeQuickRedirect;
    public String expandInfo;
    public String extraInfo;
    public String mAcqAddnData;
    public String mAppCode;
    public String mAppId;
    public String mAppKey;
    public String mAppVersion;
    public String mAttach;
    public String mAutoOrderChannel;
    public int mAutoRenew;
    public String mChannelId;
    public float mChargeLimit;
    public String mCountryCode;
    public String mCurrencyCode;
    public String mCurrencyName;
    public int mCount;
    public String mDiscountCode;
    public float mExchangeRatio;
    public String mFactor;
    public String mNotifyUrl;
    public String mPackageName;
    public String mPartnerId;
    public String mPartnerOrder;
    public float mAmount;
    public String mPayId;
    public String mProductDesc;
    public String mProductName;
    public String mSign;
    public String mSource;
    public String mToken;
    public int mType;
    public String prePayToken;
    public String renewalExtra;
    public String signAgreementNotifyUrl;
    public String creditEnable;
    public String isAccount;
    public String screenType;
    public String acrossScreen;
    public String processToken;
    public String traceInfo;
    public String traceId;
    public String traceSource;
    public String tradeTraceUserId;
    public String userName;
    public String schemePackageName;

    /**
     * These defaults mean a request parsed from empty or unparseable JSON is still filled in:
     * amount 1, count 1, type 1 (so isRMBDirect is false), exchange ratio 1, and null trace and
     * user fields, which convert then leaves out.
     */
    public PayParameters() {
        this.mPartnerId = "";
        this.mAppId = "";
        this.mToken = "";
        this.mNotifyUrl = "";
        this.mChannelId = "";
        // The package name defaults to the text of this Base64 constant, decoded with default
        // flags and the platform charset.
        this.mPackageName = new String(Base64.decode("Y29tLm9wcG8ubmVhcm1l", 0));
        this.mProductName = "";
        this.mProductDesc = "";
        this.mAppVersion = "";
        this.mAppCode = "";
        this.mAppKey = "";
        this.mCurrencyName = "";
        this.mExchangeRatio = 1.0f;
        this.mAmount = 1.0f;
        this.mPartnerOrder = "";
        this.mAttach = "";
        this.mSource = "";
        this.mCount = 1;
        this.mType = 1;
        this.mSign = "";
        this.mChargeLimit = 0.01f;
        this.creditEnable = "N";
        this.mAutoOrderChannel = "";
        this.isAccount = "";
        this.screenType = "FULL";
        this.acrossScreen = "N";
        this.processToken = null;
        this.traceInfo = "";
        this.mPayId = "0";
        this.traceId = null;
        this.traceSource = null;
        this.tradeTraceUserId = null;
        this.userName = null;
        this.schemePackageName = null;
    }

    /**
     * Parses renewalExtra as a JSON object and reads one string from it. It returns null when
     * renewalExtra is null or empty, is not valid JSON, or lacks the key. In the last two cases
     * the exception is only printed.
     */
    private String getRenewalExtraValue(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 8915, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String value = null;
        if (!TextUtils.isEmpty(this.renewalExtra)) {
            try {
                value = new JSONObject(this.renewalExtra).getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static PayParameters parseJson(String json) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{json}, null, changeQuickRedirect, true, 8911, new Class[]{String.class}, PayParameters.class);
        if (proxy.isSupported) {
            return (PayParameters) proxy.result;
        }
        PayParameters payParameters = new PayParameters();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getFields returns only public fields, static ones included. A key missing from the
            // JSON, a value of the wrong type, or a final constant makes that field's assignment
            // throw; the exception is swallowed and the field keeps its default.
            for (Field field : PayParameters.class.getFields()) {
                try {
                    field.setAccessible(true);
                    Object value = jsonObject.get(field.getName());
                    // JSON decimals arrive as Double and are narrowed to Float for the float
                    // fields, e.g. "mAmount": 9.99 becomes 9.99f. Whole numbers arrive as Integer,
                    // which reflection widens for int and float fields.
                    if (value instanceof Double) {
                        value = Float.valueOf(value.toString());
                    } else if (value instanceof Long) {
                        value = Long.valueOf(value.toString());
                    }
                    field.set(payParameters, value);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        // Only type 2 keeps a parsed exchange ratio. For example, {"mType":1,"mExchangeRatio":7.0}
        // comes back with ratio 1.0, while with mType 2 the 7.0 stays.
        if (!payParameters.isRMBDirect()) {
            payParameters.mExchangeRatio = 1.0f;
        }
        return payParameters;
    }

    public String convert() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8910, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        JSONObject jsonObject = new JSONObject();
        // Writes every public field under its own name, constants and the static patch field
        // included. JSONObject.put removes a key whose value is null, so null fields are dropped.
        // A field that fails is logged and skipped.
        for (Field field : getClass().getFields()) {
            field.setAccessible(true);
            try {
                jsonObject.put(field.getName(), field.get(this));
            } catch (Exception e) {
                Log.i(PayParameters.class.getSimpleName(), "convert error. exception : " + e.getMessage());
            }
        }
        return jsonObject.toString();
    }

    public String getRenewProductCode() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8913, new Class[0], String.class);
        return proxy.isSupported ? (String) proxy.result : getRenewalExtraValue(RENEW_PRODUCT_CODE);
    }

    public String getSignPartnerOrder() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8914, new Class[0], String.class);
        return proxy.isSupported ? (String) proxy.result : getRenewalExtraValue(RENEW_SIGN_PARTNER_CODE);
    }

    public boolean isAcrossScreen() {
        boolean result;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8909, new Class[0], Boolean.TYPE);
        if (!proxy.isSupported) {
            // The match against the type string of RESULT.YES uses String.equals, so it is exact
            // and case-sensitive.
            result = RESULT.YES.getType().equals(this.acrossScreen);
        } else {
            result = ((Boolean) proxy.result).booleanValue();
        }
        return result;
    }

    public boolean isAutoRenewToPayCenter() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8912, new Class[0], Boolean.TYPE);
        // For example, renewalExtra {"renewProductCode":"p1"} gives true, while a missing key or
        // an empty renewalExtra gives false.
        return proxy.isSupported ? ((Boolean) proxy.result).booleanValue() : !TextUtils.isEmpty(getRenewProductCode());
    }

    /**
     * Type 2 is the only type whose exchange ratio survives parseJson. This check does not go
     * through PatchProxy.
     */
    public boolean isRMBDirect() {
        return 2 == this.mType;
    }

    public String toJsonString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8916, new Class[0], String.class);
        // Delegates to convert, so both return the same JSON unless a patch replaces one of them.
        return proxy.isSupported ? (String) proxy.result : convert();
    }
}
