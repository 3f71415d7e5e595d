/*
 * Holds the state shared by the upgrade SDKs: the application context, the init parameters, and
 * the listener list handed to every download task they create. init replaces that list, so
 * listeners added through addListener before init are dropped.
 */
package app.upgrade;

import android.content.Context;

import com.heytap.upgrade.DownloadListener;
import com.heytap.upgrade.InitParam;

import java.util.ArrayList;
import java.util.List;

import api.UpgradeCallbackApi;
import api.UpgradeInfoHolder;
import api.UpgradeSDKApi;

import util.FileUtils;
import util.ParamChecker;

public abstract class BaseUpgradeSDK implements UpgradeCallbackApi, UpgradeSDKApi {

  protected List<DownloadListener> listeners;
  protected Context context;
  protected InitParam upgradeParam;
  public static volatile boolean ready = false;

  public void addListener(DownloadListener listener) {
    if (listeners == null) {
      listeners = new ArrayList<>();
    }
    // Null listeners, and listeners already present by equals, are ignored.
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public UpgradeInfoHolder getUpgradeInfo() {
    // Returns null when no parameters or no holder are set.
    return hasUpgradeInfo() ? upgradeParam.getUpgradeInfoHolder() : null;
  }

  public boolean hasUpgradeInfo() {
    return upgradeParam != null && upgradeParam.getUpgradeInfoHolder() != null;
  }

  /**
   * 初始化SDK
   */
  public void init(Context context, InitParam upgradeParam) {
    // Keeps the application context rather than the one passed in.
    this.context = context.getApplicationContext();
    FileUtils.init(context);
    this.listeners = new ArrayList<>();
    this.upgradeParam = upgradeParam;
    ParamChecker.checkNotNull(upgradeParam, "init params can not be null");
  }

}
