/*
 * Opens the feedback SDK's page for the current user after setting the SDK's data-storage region,
 * user ID, account token and screen orientation. getInstance builds a single instance once, and
 * its constructor records network consent and the region from the first country it receives.
 * openFeedback resolves a device ID; on pre-Q devices with no ID it first asks for phone-state
 * permission through CheckPermissionActivity. openFeedbackInternal then passes the ID (or oid when
 * the ID is empty) and the token to FeedbackHelper, picks an orientation and opens the page. Each
 * method first calls PatchProxy.proxy and, when it reports isSupported, returns that result
 * instead of running its body.
 */
package com.oplus.pay.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import app.appinfo.AppInfo;

import com.customer.feedback.sdk.FeedbackHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.AppContext;
import com.oplus.pay.basic.PayLogUtil;
import com.oplus.pay.basic.util.device.DeviceInfoHelper;
import com.oplus.pay.basic.util.device.FeatureSwitchHelper;
import com.oplus.pay.basic.util.device.SnowflakeIdGenerator;
import com.oplus.pay.biz.BizHelper;
import com.oplus.pay.settings.ui.permission.CheckPermissionActivity;

public class FeedbackLauncher {

    /**********************************************************/
    /************************ INSTANCE ************************/
    /**********************************************************/
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created once by getInstance and never replaced afterwards.
     */
    private static volatile FeedbackLauncher instance;

    private FeedbackLauncher(String currentCountry) {
        configCountry(currentCountry);
    }

    /**
     * Synchronized so two concurrent first calls cannot build two instances and configure the SDK
     * twice. Only the first call's country is used; later calls return the same object, so passing
     * "IN" after "CN" leaves the region code at 0.
     */
    public static synchronized FeedbackLauncher getInstance(String currentCountry) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{currentCountry}, null, changeQuickRedirect, true, 10548, new Class[]{String.class}, FeedbackLauncher.class);
        if (result.isSupported) {
            return (FeedbackLauncher) result.result;
        }
        if (instance == null) {
            instance = new FeedbackLauncher(currentCountry);
        }
        return instance;
    }

    /**
     * Returns the ID from DeviceInfoHelper. When the HOST_PLATFORM meta-data is anything other
     * than "ATLAS" and that ID is empty, a snowflake ID is generated instead. The generated ID is
     * not stored, so every call makes a new one.
     */
    private String getDeviceId(Context ctx) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ctx}, this, changeQuickRedirect, false, 10554, new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        //非ATLAS宿主且没有设备ID时，生成ID代替
        String mDeviceId = DeviceInfoHelper.getDeviceId(ctx);
        String hostPlatform = AppInfo.getMetaDataValue(AppContext.getGlobalContext(), "HOST_PLATFORM");
        if (!hostPlatform.equals("ATLAS") && TextUtils.isEmpty(mDeviceId)) {
            SnowflakeIdGenerator idGenerator = new SnowflakeIdGenerator();
            mDeviceId = idGenerator.getSnowflakeId();
        }
        return mDeviceId;
    }

    //获取反馈页方向：平板、展开的折叠屏、跨端手机为自动旋转，其它为竖屏
    private int getFeedbackOrientation(Context application, Boolean isAcrossPhone) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{application, isAcrossPhone}, this, changeQuickRedirect, false, 10553, new Class[]{Context.class, Boolean.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Checks run in the order tablet, then fold device, then phone, so a foldable that also
        // reports as a tablet gets 4 without its fold state being read.
        int orientation;
        if (DeviceInfoHelper.isTablet()) {
            orientation = 4;//自动选择方向
            PayLogUtil.debug("FeedBackHelp", "isFlat");
        } else if (DeviceInfoHelper.isFoldDevice(application)) {
            // A fold device with this feature is portrait whatever its fold state.
            if (FeatureSwitchHelper.hasFeature("oplus.software.fold_remap_display_disabled")) {
                orientation = 1;//竖屏
                PayLogUtil.debug("FeedBackHelp", "Dragonfly");
            } else if ("0".equals(DeviceInfoHelper.getFoldState(application))) {//吸合的状态
                orientation = 1;//竖屏
                PayLogUtil.debug("FeedBackHelp", "isFlodDevice close");
            } else {
                orientation = 4;//自动选择方向
                PayLogUtil.debug("FeedBackHelp", "isFlodDevice open");
            }
        } else {
            PayLogUtil.debug("FeedBackHelp", "is phone");
            // isAcrossPhone is unboxed here, so it must be non-null whenever the device is neither
            // a tablet nor foldable.
            if (isAcrossPhone) {//是否是跨端妙享手机
                PayLogUtil.debug("FeedBackHelp", "across phone");
                orientation = 4;//自动选择方向
            } else {
                orientation = 1;//竖屏
            }
        }
        return orientation;
    }

    /**
     * Runs only from the constructor, so it runs once, when the single instance is built.
     */
    private void configCountry(String currentCountry) {
        if (PatchProxy.proxy(new Object[]{currentCountry}, this, changeQuickRedirect, false, 10549, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        FeedbackHelper.setNetworkUserAgree(true); //用户已同意使用网络

        PayLogUtil.info("FeedBackHelp", ":country=" + currentCountry);
        //数据保存地区：0 中国、1 印度、2 越南、3 其它
        int code = 0;
        // currentCountry must be non-null because it is upper-cased before matching, which also
        // makes the match case-insensitive: "vn" becomes "VN" and maps to 2. Any other code, such
        // as "US", maps to 0 on the China flavor and to 3 otherwise.
        switch (currentCountry.toUpperCase()) {
            case "VN":
                code = 2;
                break;
            case "IN":
                code = 1;
                break;
            case "CN":
                code = 0;
                break;
            default:
                if (BizHelper.INSTANCE.isFlavorChina()) {
                    code = 0;
                } else {
                    code = 3;
                }
                break;
        }
        PayLogUtil.info("FeedBackHelp", ":code=" + code);
        FeedbackHelper.setDataSavedCountry(code);
    }

    /**********************************************************/
    /************************ INTERFACE ***********************/
    /**********************************************************/

    /**
     * 打开反馈页，Android Q以下没有设备ID时先申请电话权限
     */
    public void openFeedback(Activity ctx, Boolean isAcrossPhone, String accountToken, String oid) {
        if (PatchProxy.proxy(new Object[]{ctx, isAcrossPhone, accountToken, oid}, this, changeQuickRedirect, false, 10551, new Class[]{Activity.class, Boolean.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null activity opens nothing.
        if (ctx == null) {
            PayLogUtil.info("FeedBackHelp", "openFeedback ctx is null return ");
            return;
        }
        // Resolved before the version check because on Q and above this value is passed on as is,
        // even when empty; openFeedbackInternal then falls back to oid.
        String mDeviceId = getDeviceId(ctx);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (TextUtils.isEmpty(mDeviceId)) {
                // ctx must be a ComponentActivity because it is cast for the launcher. On a
                // non-ATLAS host an empty ID has already been replaced by a generated one before
                // this check. The callback fires whether or not permission is granted, and it is
                // the only way this branch reaches the page.
                CheckPermissionActivity.launch(
                        (ComponentActivity) ctx,
                        Manifest.permission.READ_PHONE_STATE,
                        AppContext.getGlobalContext().getString(R.string.open_phone_state_permission_explanation_blow_q),
                        AppContext.getGlobalContext().getString(R.string.setting_permission_read_phone_state_device_unique_blow_q_final),
                        granted -> onPermissionResult(ctx, isAcrossPhone, accountToken, oid, granted)
                );
            } else {
                PayLogUtil.info("FeedBackHelp", " Q- ID is not Empty onConfigOpenFeedback");
                openFeedbackInternal(ctx, mDeviceId, isAcrossPhone, accountToken, oid);
            }
        } else {
            PayLogUtil.info("FeedBackHelp", " Q+ ID isEmpty =" + TextUtils.isEmpty(mDeviceId));
            openFeedbackInternal(ctx, mDeviceId, isAcrossPhone, accountToken, oid);
        }
    }

    //无论是否授权，都重新获取设备ID后打开反馈页
    private void onPermissionResult(Activity ctx, Boolean isAcrossPhone, String accountToken, String oid, boolean granted) {
        if (PatchProxy.proxy(new Object[]{ctx, isAcrossPhone, accountToken, oid, new Byte(granted ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 10555, new Class[]{Activity.class, Boolean.class, String.class, String.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.info("FeedBackHelp", "isGranted:" + granted);
        // Reads DeviceInfoHelper directly rather than getDeviceId, so no generated ID is used
        // here; an empty result makes openFeedbackInternal use oid.
        String deviceId = DeviceInfoHelper.getDeviceId(ctx);
        PayLogUtil.info("FeedBackHelp", " Q- ID isEmpty =" + TextUtils.isEmpty(deviceId));
        openFeedbackInternal(ctx, deviceId, isAcrossPhone, accountToken, oid);
    }

    /**
     * 设置ID和账号token，按设备配置方向后打开反馈页；userId为空时使用oid
     */
    private void openFeedbackInternal(Activity ctx, String userId, Boolean isAcrossPhone, String accountToken, String oid) {
        if (PatchProxy.proxy(new Object[]{ctx, userId, isAcrossPhone, accountToken, oid}, this, changeQuickRedirect, false, 10552, new Class[]{Activity.class, String.class, Boolean.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The ID and token are set on the SDK before getInstance and openFeedback, so the page
        // opens with them. Example: an empty userId with oid "o1" sets the ID to "o1".
        FeedbackHelper.setId(TextUtils.isEmpty(userId) ? oid : userId);
        FeedbackHelper.setAccountToken(accountToken);
        FeedbackHelper helper = FeedbackHelper.getInstance(ctx);
        int orientation = getFeedbackOrientation(ctx, isAcrossPhone);
        PayLogUtil.debug("FeedBackHelp", "config:" + orientation + "token is isEmpty:" + TextUtils.isEmpty(accountToken));
        // Fold devices receive the orientation through the large-screen setter. Every other
        // device, tablets included, uses the common setter, so a tablet's 4 goes through
        // setCommonOrientationType.
        if (DeviceInfoHelper.isFoldDevice(ctx)) {
            helper.setLargeScreenOrientation(orientation);
        } else {
            helper.setCommonOrientationType(orientation);
        }
        helper.openFeedback(ctx);
    }

}
