/*
 * Process-wide entry point for FIDO2 work. It is created lazily as a singleton that owns one
 * TaskController. execute checks its arguments and hands the request to that controller.
 * queryAuthenticators runs a GetAuthenticatorTask on the controller's executor. supportsCapacity
 * judges an authenticator list against a capability and a minimum client version.
 */
package com.normelia.fido2sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.fido.Fido2Service;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import fido2.client.Fido2Log;
import fido2.client.GetAuthenticatorTask;
import fido2.client.TaskController;

import fido2.api.Fido2Request;
import fido2.api.ResultCallback;

public final class Fido2Sdk {
  private static final String TAG = "Fido2Sdk";

  private static volatile Fido2Sdk instance = null;
  private final TaskController taskController;
  private Mode mode = null;

  private Fido2Sdk() {
    taskController = new TaskController();
  }

  /**
   * Double-checked locking; the volatile field makes the fully built instance visible to threads
   * that skip the lock.
   */
  public static Fido2Sdk getInstance() {
    if (instance == null) {
      synchronized (Fido2Sdk.class) {
        if (instance == null) {
          instance = new Fido2Sdk();
        }
      }
    }
    return instance;
  }

  public void execute(
      Context context, Fido2Request parameter, ResultCallback<Fido2Response> callback) {
    executeInternal(context, parameter, false, callback);
  }

  /**
   * Null arguments fail fast with NullPointerException before any task starts; flag goes to the
   * controller unchanged, and execute always sends false.
   */
  public void executeInternal(
      Context context,
      Fido2Request fido2Req2,
      boolean flag,
      ResultCallback<Fido2Response> callback) {
    Fido2Log.info(TAG, "execute 2.3.2");
    Objects.requireNonNull(context, "Context must not be Null");
    Objects.requireNonNull(fido2Req2, "Fido2Request must not be Null");
    Objects.requireNonNull(callback, "Fido2Callback must not be Null");

    taskController.execute(context, fido2Req2, flag, callback);
  }

  public void getAuthenticators(
      Context context, ResultCallback<List<Authenticator>> callback) {
    queryAuthenticators(context, false, callback);
  }

  public void queryAuthenticators(
      Context context, boolean isShowBottom, ResultCallback<List<Authenticator>> callback) {
    Fido2Log.info(TAG, "getAuthenticators 2.3.2");
    Objects.requireNonNull(context, "Context must not be Null");
    Objects.requireNonNull(callback, "Fido2Callback must not be Null");

    TaskController controller = taskController;
    Fido2Log.info("TaskController", "getAuthenticators");
    GetAuthenticatorTask.AuthenticatorParams builder = new GetAuthenticatorTask.AuthenticatorParams(context);
    // The task mode is fixed to SERVICE here, whatever value was stored through setMode.
    builder.mode = Mode.SERVICE;
    builder.executor = controller.executor;
    builder.showUi = isShowBottom;
    new GetAuthenticatorTask(builder, callback).start();
  }

  private static boolean hasSystemFeature(Context context, String feature) {
    // An empty or null feature name returns false without asking PackageManager.
    if (TextUtils.isEmpty(feature)) {
      return false;
    }
    PackageManager pm = context.getPackageManager();
    boolean supported = pm.hasSystemFeature(feature);
    Fido2Log.info(TAG, "hasSystemFeature " + feature + " " + supported);
    return supported;
  }

  /** True when one of the controller's clients is available on this device. */
  public boolean isSupported(Context context) {
    for (Fido2Service client : taskController.apiClients) {
      if (client.isAvailable(new WeakReference<>(context))) {
        return true;
      }
    }
    return false;
  }

  public boolean isSecureElementSupported(Context context) {
    return hasSystemFeature(context, "com.oplus.hardware.secure_element.fido2");
  }

  public synchronized void setMode(Mode mode) {
    Fido2Log.info(TAG, "setInteractionMethod Mode=" + mode);
    this.mode = mode;
  }

  public synchronized Mode getMode() {
    return mode;
  }

  /**
   * Returns false for a null list. The first authenticator whose type matches decides the answer,
   * and later entries are not examined.
   */
  public boolean supportsCapacity(
      AuthenticatorCapacity capacity, int minVersion, List<Authenticator> authenticators) {
    if (authenticators == null) {
      return false;
    }
    ArrayList<String> authTypeList = new ArrayList<>();
    // Auth type codes per capability: PLATFORM_DEVICE matches 51 or 59, PLATFORM_PASSKEY matches
    // 54, and both cross-platform kinds match 50.
    switch (capacity) {
      case PLATFORM_DEVICE:
        authTypeList.add("51");
        authTypeList.add("59");
        break;
      case PLATFORM_PASSKEY:
        authTypeList.add("54");
        break;
      default:
        authTypeList.add("50");
        break;
    }

    for (Authenticator authenticator : authenticators) {
      for (String type : authTypeList) {
        if (type.equals(authenticator.getAuthType())) {
          // A hybrid query with minVersion under 200 is refused outright, e.g. 150 returns false
          // even when the client version is higher.
          if (capacity == AuthenticatorCapacity.CROSS_PLATFORM_HYBRID && minVersion < 200) {
            return false;
          }
          // The version is parsed as a decimal int, so "210" meets a minimum of 200; a null or
          // non-numeric version throws NumberFormatException.
          return Integer.parseInt(authenticator.getClientVersion()) >= minVersion;
        }
      }
    }
    return false;
  }

  public enum Mode {
    ACTIVITY,
    FRAGMENT,
    SERVICE,
    SERVICE_ACCOUNT
  }

  public enum AuthenticatorCapacity {
    PLATFORM_DEVICE, // 支持平台认证器
    PLATFORM_PASSKEY, // 支持平台可同步
    CROSS_PLATFORM_EXTERN, // 支持跨平台认证器
    CROSS_PLATFORM_HYBRID // 支持扫码手机设备云端多设备(version>=2.0.0)
  }
}
