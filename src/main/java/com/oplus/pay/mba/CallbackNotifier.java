/*
 * Holds notifyError, which ignores its arguments and leaves the callback untouched.
 */
package com.oplus.pay.mba;

public final class CallbackNotifier {

  /**
   * No-op.
   */
  public static void notifyError(MbaLauncher.LaunchCallback launchCallback, int errorCode,
      String errorMsg) {
  }
}
