/*
 * Decides whether a caller may open a target named by a key, and reports the outcome through
 * LaunchCallback. launchMba completes at once below Android R or when the intent resolves to an
 * activity. Otherwise, showDisableDialog finds an app name and package names, from the user-center
 * lookup for the login key or from an MBAItem list parsed from a JSON asset. showOutsideApkDialog
 * then offers to enable those packages if one is installed. Dialog results map back to onComplete,
 * failed or onErrorCode, and some are uploaded as traces with the order details.
 */
package com.oplus.pay.mba;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.DisableDialogClickReport;

import common.util.DeviceUtils;
import common.util.FileUtils;
import common.util.PackageResolver;
import common.util.XorUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.PayLogUtil;
import com.oplus.pay.mba.model.MBAItem;
import com.oplus.pay.mba.model.PayInfoBean;
import com.platform.usercenter.member.mba.IResultCallback;
import com.platform.usercenter.member.mba.OutsideApk;
import com.platform.usercenter.trace.rumtime.AutoTrace;

import java.util.List;

/**
 * 跳转到系统service的工具类
 */
public class MbaLauncher {

  /**
   * The single-letter tag is shared by every Log and PayLogUtil call here, and getLogTag exposes
   * it to the anonymous dialog callback.
   */
  private static final String logTag = "a";
  /**
   * PatchProxy hook consulted at the top of most methods: when it reports isSupported for a method
   * id, that method returns the hook's result and skips its own body.
   */
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * 后备包名
   */
  public static final String fallbackPackageName =
      XorUtils.xorString("kge&gfmxd}{&ikkg}f|", 8);

  /**
   * 跳转到系统service
   *
   * @param context  上下文
   * @param key      key值，用来查找MBAItem
   * @param intent   要跳转的intent
   * @param payInfo  payInfo
   * @param callback 回调
   */
  public static void launchMba(Context context, @NonNull String key, @Nullable Intent intent,
      @Nullable PayInfoBean payInfo, @NonNull LaunchCallback callback) {
    // If the hook takes this call, nothing below runs and this method invokes no callback itself.
    if (PatchProxy.proxy(new Object[]{context, key, intent, payInfo, callback}, null,
        changeQuickRedirect, true, 6064,
        new Class[]{Context.class, String.class, Intent.class, PayInfoBean.class,
            LaunchCallback.class}, Void.TYPE).isSupported) {
      return;
    }
    if (launchOnLegacyOs(callback)) { // 不兼容Android R,直接启动即可
      return;
    }

    // From Android R on, the intent must resolve to an activity. A null intent counts as
    // unresolvable and leads to the enable dialog.
    if (isIntentResolvable(context, intent, callback)) {
      Log.d(logTag, "ResolveInfo !=null");
      // If onComplete throws, the caller still gets failed and an error log instead of an
      // exception, so failed can follow a partly run onComplete.
      try {
        callback.onComplete();
      } catch (Exception sEx) {
        callback.failed();
        PayLogUtil.logErrorWithTag(logTag, (sEx.getMessage() + sEx));
      }
    } else {
      showDisableDialog(context, key, payInfo, callback);
    }

  }


  /**
   * 显示启用dialog
   */
  private static void showDisableDialog(Context context, @NonNull String key,
      @Nullable PayInfoBean payInfo, @NonNull LaunchCallback callback) {
    if (PatchProxy.proxy(new Object[]{context, key, payInfo, callback}, null, changeQuickRedirect,
        true, 6059,
        new Class[]{Context.class, String.class, PayInfoBean.class, LaunchCallback.class},
        Void.TYPE).isSupported) {
      return;
    }
    // These defaults survive into the dialog when the login branch cannot find its package: an
    // empty app name and ten null slots.
    String appName = "";
    String[] packageNames = new String[10];
    // The login key is not searched in the asset list; its package comes from OutsideApk, then
    // from a device-dependent fallback.
    if ("login:".equals(key)) {
      try {
        String userCenterPackageName = OutsideApk.userCenterPackageName(context);
        if (TextUtils.isEmpty(userCenterPackageName)) {
          // Supported devices use the fixed fallback name; others ask PackageResolver for a
          // default package.
          if (DeviceUtils.isSupportedDevice(context)) {
            userCenterPackageName = fallbackPackageName;
          } else {
            userCenterPackageName = PackageResolver.getDefaultPackageName(context);
          }
        }
        // If the package is not installed, getApplicationInfo throws NameNotFoundException. The
        // exception is only logged, and packageNames[0] is never set.
        ApplicationInfo info = context.getPackageManager()
            .getApplicationInfo(userCenterPackageName, PackageManager.GET_META_DATA);
        appName = context.getPackageManager().getApplicationLabel(info).toString();
        packageNames[0] = userCenterPackageName;
      } catch (PackageManager.NameNotFoundException e) {
        Log.d(logTag, "getAppName e=" + e.getMessage());
      }
    } else {
      // Other keys resolve through the asset list. For example, "sms:" finds the entry whose key
      // is "sms:", the display name becomes R.string.app_sms, and that entry's packageNames list
      // replaces the ten-slot array.
      MBAItem app = findMbaItem(context, key);
      if (app != null) {
        appName = getDisplayName(context, app);
        // An entry with a null or empty package list keeps the ten-slot array.
        if (app.getPackageNames() != null && app.getPackageNames().size() > 0) {
          List<String> packageNamesList = app.getPackageNames();
          String[] strings = new String[0];
          packageNames = packageNamesList.toArray(strings);
        }
      } else {
        // With an unknown key, no dialog is shown and the caller only gets failed.
        callback.failed();
        return;
      }
    }
    // Both strings are formatted with the app name through the application context, so an empty
    // name still yields a title and message.
    showOutsideApkDialog(context, payInfo, callback,
        context.getApplicationContext().getString(R.string.disable_dialog_new_title, appName),
        context.getApplicationContext().getString(R.string.disable_dialog_mesage, appName),
        packageNames);
  }

  /**
   * 检查是否有可解析的Intent
   */
  private static boolean isIntentResolvable(Context context, @Nullable Intent intent,
      @NonNull LaunchCallback callback) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, intent, callback}, null,
        changeQuickRedirect, true, 6066,
        new Class[]{Context.class, Intent.class, LaunchCallback.class}, Boolean.TYPE);
    if (proxyResult.isSupported) {
      return (Boolean) proxyResult.result;
    }
    ResolveInfo info = null;
    if (intent != null) {
      // MATCH_DEFAULT_ONLY counts only activities that declare the DEFAULT category, the ones an
      // implicit startActivity can reach.
      info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
    if (info != null) {
      return true;
    }
    return false;
  }

  /**
   * 不兼容Android R,直接启动即可
   *
   * @return 是否已经启动， true 已经启动，false 未启动
   */
  private static boolean launchOnLegacyOs(@NonNull LaunchCallback callback) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{callback}, null,
        changeQuickRedirect, true, 6065,
        new Class[]{LaunchCallback.class}, Boolean.TYPE);
    if (proxyResult.isSupported) {
      return (Boolean) proxyResult.result;
    }
    // Returning true tells launchMba the callback has already been served, by onComplete or, if
    // that threw, by failed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      try {
        callback.onComplete();
      } catch (Exception sEx) {
        callback.failed();
        PayLogUtil.logErrorWithTag(logTag, (sEx.getMessage() + sEx));
      }
      return true;
    }
    return false;
  }

  /**
   * 获取appName
   */
  private static String getDisplayName(Context context, MBAItem app) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, app}, null,
        changeQuickRedirect, true, 6058,
        new Class[]{Context.class, MBAItem.class}, String.class);
    if (proxyResult.isSupported) {
      return (String) proxyResult.result;
    }
    String appName;
    // Keys are matched exactly. The browser and boostapp keys share one string, and any other key
    // falls back to the name stored in the asset entry, which is null if the JSON omits it.
    switch (app.getKey()) {
      case "browser:":
        appName = context.getApplicationContext().getString(R.string.app_browser);
        break;
      case "dialer:":
        appName = context.getApplicationContext().getString(R.string.app_phone);
        break;
      case "sms:":
        appName = context.getApplicationContext().getString(R.string.app_sms);
        break;
      case "mailto:":
        appName = context.getApplicationContext().getString(R.string.app_email);
        break;
      case "boostapp://":
        appName = context.getApplicationContext().getString(R.string.app_browser);
        break;
      case "market:":
        appName = context.getApplicationContext().getString(R.string.app_market);
        break;
      default:
        appName = app.getAppName();
        break;
    }
    return appName;
  }

  /**
   * 读取配置文件
   */
  private static List<MBAItem> loadMbaItems(Context context) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null,
        changeQuickRedirect, true, 6056,
        new Class[]{Context.class}, List.class);
    if (proxyResult.isSupported) {
      return (List) proxyResult.result;
    }
    // The asset is read and parsed again on every call; nothing is cached between lookups.
    String fileName = "MBA_oversea";

    String appListStr = FileUtils.readAssetText(context, fileName);
    // The TypeToken carries the generic element type, so Gson builds MBAItem objects rather than
    // maps.
    List<MBAItem> appList = new Gson().fromJson(appListStr, new TypeToken<List<MBAItem>>() {
    }.getType());
    return appList;
  }

  /**
   * 检测安装包是否存在
   */
  private static boolean isPackageInstalled(Context mContext, String pkgName) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{mContext, pkgName}, null,
        changeQuickRedirect, true, 6060,
        new Class[]{Context.class, String.class}, Boolean.TYPE);
    if (proxyResult.isSupported) {
      return (Boolean) proxyResult.result;
    }
    // getPackageInfo throws for a name that is not installed. Any exception, whatever its cause,
    // is read as not installed.
    try {
      mContext.getPackageManager().getPackageInfo(pkgName, 0);
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * 查找MBAItem
   */
  private static MBAItem findMbaItem(Context context, String key) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, key}, null,
        changeQuickRedirect, true, 6057,
        new Class[]{Context.class, String.class}, MBAItem.class);
    if (proxyResult.isSupported) {
      return (MBAItem) proxyResult.result;
    }
    MBAItem mbaItem = null;
    List<MBAItem> apps = MbaLauncher.loadMbaItems(context);
    // The first entry with an equal key wins, later duplicates are ignored, and no match yields
    // null.
    for (MBAItem app : apps) {
      if (key.equals(app.getKey())) {
        mbaItem = app;
        break;
      }
    }
    return mbaItem;
  }

  /**
   * Uploads a dialog-click report only when order info is present. The package names go as a JSON
   * array and the code as text, e.g. "-3".
   */
  private static void uploadTrace(PayInfoBean payInfoBean, String[] packageNames, String code) {
    if (PatchProxy.proxy(new Object[]{payInfoBean, packageNames, code}, null, changeQuickRedirect,
        true, 6062,
        new Class[]{PayInfoBean.class, String[].class, String.class}, Void.TYPE).isSupported) {
      return;
    }
    if (payInfoBean != null) {
      AutoTrace.Companion.get().upload(DisableDialogClickReport.buildDisableDialogClickArguments(
          payInfoBean.getCountryCode(), payInfoBean.getPartnerOrder(),
          payInfoBean.getToken(), payInfoBean.getPartnerId(), new Gson().toJson(packageNames),
          code));
    }
  }

  /**
   * OutSideApk 对话框
   */
  private static void showOutsideApkDialog(final Context context, final PayInfoBean payInfoBean,
      final LaunchCallback callback,
      String title, String msg, final String[] packageNames) {
    if (PatchProxy.proxy(
        new Object[]{context, payInfoBean, callback, title, msg, packageNames}, null,
        changeQuickRedirect, true, 6061,
        new Class[]{Context.class, PayInfoBean.class, LaunchCallback.class, String.class,
            String.class, String[].class}, Void.TYPE).isSupported) {
      return;
    }
    // A null or empty array fails at once without a dialog.
    if (packageNames == null || packageNames.length == 0) {
      callback.failed();
    } else {
      Boolean has = false;
      // The scan stops at the first installed package. If none is installed the dialog is never
      // shown and the caller gets failed.
      for (int sIndexNum = 0; sIndexNum < packageNames.length; sIndexNum++) {
        if (isPackageInstalled(context, packageNames[sIndexNum])) {
          has = true;
          break;
        }
      }
      if (!has) {
        callback.failed();
        return;
      }
      try {
        // forceEnabled receives the whole array, including entries that are not installed; the
        // outcome comes back through the IResultCallback below.
        new OutsideApk.Builder(context).setTitle(title).setMessage(msg)
            .forceEnabled(packageNames).resultCallback(new IResultCallback() {
          @Override
          public void onSuccess() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6072,
                new Class[0], Void.TYPE).isSupported) {
              return;
            }
            // Success is handled the same way as the view opening: both end in onComplete.
            onOpenView();
          }

          @Override
          public void onOpenView() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6071,
                new Class[0], Void.TYPE).isSupported) {
              return;
            }
            try {
              callback.onComplete();
            } catch (Exception sEx) {
              callback.failed();
              PayLogUtil.logErrorWithTag(logTag, (sEx.getMessage() + sEx));
            }
          }

          @Override
          public void err(int errorCode, String errMsg) {
            if (PatchProxy.proxy(new Object[]{errorCode, errMsg}, this, changeQuickRedirect, false,
                6073, new Class[]{int.class, String.class}, Void.TYPE).isSupported) {
              return;
            }
            Log.d(MbaLauncher.getLogTag(), "code=" + errorCode);
            // Only -2, -3 and -5 are acted on. -2 fails, while -3 and -5 pass the code to the
            // caller and upload a trace. Any other code is logged only, and the caller hears
            // nothing.
            if (errorCode == -2) {
              callback.failed();
            } else if (errorCode == -3 || errorCode == -5) {
              callback.onErrorCode(errorCode, errMsg);
              MbaLauncher.uploadTrace(payInfoBean, packageNames, "" + errorCode);
            }
          }
        }).build().launch();
      } catch (Exception e) {
        // If building or launching the dialog throws, the exception is logged and reported as
        // failed.
        PayLogUtil.logExceptionWithTag(logTag, e);
        callback.failed();
      }
    }
  }

  static String getLogTag() {
    return logTag;
  }

  /**
   * Outcome sink for launchMba. onComplete means the target can be opened, failed means it cannot,
   * and onErrorCode carries the dialog's -3 or -5 result.
   */
  public interface LaunchCallback {

    void onComplete();

    void failed();

    void onErrorCode(int errorCode, String errorMsg);
  }
}
