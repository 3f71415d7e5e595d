/*
 * Holds one entry of the JSON asset list: a lookup key, a display name and the packages that can
 * serve it. Gson fills it, and toString writes it back as JSON.
 */
package com.oplus.pay.mba.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;
import java.util.List;

/**
 * 系统service的model
 *
 */
@Keep
public class MBAItem implements Serializable {

  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * 查找用的key
   */
  private String key;
  /**
   * 要显示的app名称
   */
  private String appName;
  /**
   * 相关应用的包名
   */
  private List<String> packageNames;

  public MBAItem(String key, String appName, List<String> packageNames) {
    this.key = key;
    this.appName = appName;
    this.packageNames = packageNames;
  }

  public String getAppName() {
    return appName;
  }

  public String getKey() {
    return key;
  }

  /**
   * May be null or empty; MbaLauncher treats either case as having no package list.
   */
  public List<String> getPackageNames() {
    return packageNames;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setPackageNames(List<String> packageNames) {
    this.packageNames = packageNames;
  }

  @Override
  public String toString() {
    // Gson writes the field names key, appName and packageNames, the same ones the asset JSON
    // uses.
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect,
        false, 6074, new Class[0], String.class);
    if (proxyResult.isSupported) {
      return (String) proxyResult.result;
    }
    return new Gson().toJson(this);
  }
}
