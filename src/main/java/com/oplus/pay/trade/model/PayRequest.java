/*
 * Holds the parameters of one payment request in public fields and converts them to and from JSON
 * by reflection. parseJson starts from the constructor defaults and copies in each JSON key that
 * matches a public field name, while convert and toJsonString write the public fields back out.
 * Further values sit as nested JSON strings in extraInfo and renewalExtra, and getters parse them
 * each time they are called. mType picks recharge (0), expend (1) or RMB-direct (2), and
 * mAutoRenew picks pay-and-sign (1) or sign (2). Methods that check PatchProxy return the patch's
 * result when isSupported is true.
 */
package com.oplus.pay.trade.model;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.reflect.Field;

import org.json.JSONObject;

@Keep
public class PayRequest {
    public static final String   EXTRA_INFO_BUY_PLACE_ID = "buyPlaceId";
    public static final String   EXTRA_INFO_IS_PARTNER_VIP = "isPartnerVip";
    public static final String RENEW_PRODUCT_CODE = "renewProductCode";
    public static final String RENEW_SIGN_PARTNER_CODE = "signPartnerOrder";
    public static final String RENEW_THIRD_PART_ID = "thirdPartId";
    /**
     * Codes for mAutoRenew: isAutoRenew is true for either code, isSignAndPay and isSign each
     * match only one, and any other value, such as the default 0, means no renewal.
     */
    private static final int AUTO_RENEW_PAY_AND_SIGN = 1;
    private static final int AUTO_RENEW_SIGN = 2;
    public static ChangeQuickRedirect changeQuickRedirect;
    public String mAppCode = "";
    public String mAppId = "";
    public String mAppKey = "";
    public String mAppVersion = "";
    public float  mChargeLimit;
    public String mAcqAddnData;
    public String mAttach;
    public String mAutoOrderChannel;
    public int    mAutoRenew;
    public float  mExchangeRatio;
    public String mCountryCode;
    public String mChannelId;
    public String mCurrencyCode;
    public String mCurrencyName;
    public int    mCount;
    public float  mAmount;
    public String mDiscountCode;
    public String mFactor;
    public String mNotifyUrl;
    public String mPackageName;
    public String mPartnerId;
    public String mPartnerOrder;
    public int    mType;
    public String prePayToken;
    public String mPayId;
    public String mProductName;
    public String mProductDesc;
    public String screenType;
    public String mSign;
    public String mSource;
    public String mToken;
    public String isAccount;
    public String isChannelPayTradeCenter;
    public String extraInfo;
    public String signAgreementNotifyUrl;
    public String renewalExtra;
    public String tradeTraceUserId;
    public String processToken;
    public String userName;
    public String expandInfo;

    /**
     * "Y" when the request spans screens, "N" otherwise.
     */
    public String acrossScreen;

    public String creditEnable;

    public String schemePackageName;

    /**
     * These are the values parseJson keeps for any key that is missing from the JSON, or whose
     * value cannot be assigned to the field.
     */
    public PayRequest() {
        mPartnerId = "";
        mAppId = "";
        mToken = "";
        mNotifyUrl = "";
        mChannelId = "";
        mPackageName = new String(Base64.decode("Y29tLm9wcG8ubmVhcm1l", Base64.DEFAULT));
        mProductName = "";
        mProductDesc = "";
        mAppVersion = "";
        mAppCode = "";
        mAppKey = "";
        mCurrencyName = "";
        mExchangeRatio = 1.f;
        mAmount = 1.f;
        mPartnerOrder = "";
        mAttach = "";
        mSource = "";
        mCount = 1;
        mType = 1;
        mSign = "";
        mChargeLimit = 0.01f;

        creditEnable = "N";
        mAutoOrderChannel = "";
        isAccount = "";
        screenType = "FULL";
        acrossScreen = "N";
        isChannelPayTradeCenter = "N";
        processToken = null;
        mPayId = "0";
        tradeTraceUserId = null;
        userName = null;
        expandInfo = null;
    }

    /**
     * Reads a value from the extraInfo JSON.
     *
     * @param key key inside extraInfo
     * @return the value, or null if extraInfo is empty or unparsable
     */
    private String getExtraInfoValue(String key) {
        // optString gives an empty string, not null, when the key is absent: extraInfo "{}"
        // returns "", while a null or empty extraInfo, or one that fails to parse, returns null.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 16612, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        if (TextUtils.isEmpty(extraInfo)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(extraInfo);
            return obj.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a value from the renewalExtra JSON.
     *
     * @param key key inside renewalExtra
     * @return the value, or null if renewalExtra is empty, unparsable or lacks the key
     */
    private String getRenewalExtraValue(String key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 16620, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        if (TextUtils.isEmpty(renewalExtra)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(renewalExtra);
            // getString throws when the key is missing, and the catch turns that into null; this
            // differs from getExtraInfoValue, which returns "" in the same case.
            return obj.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PayRequest parseJson(String json) {
        // Never returns null: if the JSON fails to parse, the caller gets an instance holding only
        // the constructor defaults.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{json}, null, changeQuickRedirect, true, 16615, new Class[]{String.class}, PayRequest.class);
        if (proxy.isSupported) {
            return (PayRequest) proxy.result;
        }
        PayRequest payRequest = new PayRequest();
        try {
            JSONObject obj = new JSONObject(json);
            // getFields also returns public static fields, and setting a static final constant
            // throws, so those are skipped in the same silent way as mismatched values.
            for (Field field : PayRequest.class.getFields()) {
                try {
                    field.setAccessible(true);
                    // obj.get throws when the key is missing, which leaves that field at its
                    // constructor default.
                    Object value = obj.get(field.getName());
                    // JSON decimals parse as Double, which Field.set cannot narrow into a float
                    // field, so they are turned into Float first: "mAmount": 6.5 becomes Float
                    // 6.5. An Integer such as 6 is widened by Field.set to 6.0f.
                    if (value instanceof Double) {
                        value = Float.valueOf(value.toString());
                    } else if (value instanceof Long) {
                        value = Long.valueOf(value.toString());
                    }
                    // A value whose type does not fit the field, such as a string given for
                    // mCount, throws here and the catch below leaves the default in place.
                    field.set(payRequest, value);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // The exchange ratio only applies to RMB-direct requests (mType 2): with mType 1 and a
        // parsed ratio of 7.0, mExchangeRatio is reset to 1.0.
        if (!payRequest.isRMBDirect()) {
            payRequest.mExchangeRatio = 1.f;
        }
        return payRequest;
    }

    public String convert() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16614, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        JSONObject jsonObject = new JSONObject();
        // getFields includes the public static fields, so the constant key names appear in the
        // output as well; JSONObject.put with a null value removes the key, so fields that are
        // null, such as processToken by default, are left out.
        Field[] fields = getClass().getFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                // A failure on one field is logged and the loop goes on, so the other fields are
                // still written.
                jsonObject.put(field.getName(), field.get(this));
            } catch (Exception e) {
                Log.i(PayRequest.class.getSimpleName(), "convert error. exception : " + e.getMessage());
            }
        }
        return jsonObject.toString();
    }

    public String getBuyPlaceId() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16610, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return getExtraInfoValue(EXTRA_INFO_BUY_PLACE_ID);
    }

    public String getPartnerVip() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16611, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return getExtraInfoValue(EXTRA_INFO_IS_PARTNER_VIP);
    }

    public String getRenewProductCode() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16617, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return getRenewalExtraValue(RENEW_PRODUCT_CODE);
    }

    public String getSignPartnerOrder() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16619, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return getRenewalExtraValue(RENEW_SIGN_PARTNER_CODE);
    }

    public String getThirdPartId() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16618, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return getRenewalExtraValue(RENEW_THIRD_PART_ID);
    }

    public boolean isAcrossScreen() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16613, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // The call is made on the constant, so a null acrossScreen gives false instead of
        // throwing.
        return RESULT.YES.getType().equals(acrossScreen);
    }


    public boolean isAutoRenew() {
        return AUTO_RENEW_SIGN == mAutoRenew || AUTO_RENEW_PAY_AND_SIGN == mAutoRenew;
    }

    /**
     * True when renewalExtra carries a renew product code.
     */
    public boolean isAutoRenewToPayCenter() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16616, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // An absent key, or a missing or unparsable renewalExtra, makes getRenewProductCode return
        // null, and the result is then false.
        return !TextUtils.isEmpty(getRenewProductCode());
    }

    public boolean isExpend() {
        return 1 == mType;
    }


    public boolean isRMBDirect() {
        return 2 == mType;
    }


    public boolean isRecharge() {
        return 0 == mType;
    }


    public boolean isSign() {
        return AUTO_RENEW_SIGN == mAutoRenew;
    }


    public boolean isSignAndPay() {
        return AUTO_RENEW_PAY_AND_SIGN == mAutoRenew;
    }

    public String toJsonString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 16621, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Gives the same output as convert, including the PatchProxy check that convert makes
        // itself.
        return convert();
    }
}
