/*
 * Implements the safe-center provider registered under a router path. It sets up a device-risk
 * SDK, fetches device tokens, shows captcha and risk-tip dialogs, and classifies server error
 * codes. isSafeEnvAvailable builds safeConfig from the debug env provider or the cloud risk
 * configs, initializes NTESCSDevice with it, and stores the outcome in SafeCenterLog.isEnabled.
 * setSafeCallback later reads that flag to decide whether a token is requested at all.
 * startSafeVerify reuses safeConfig to configure a CaptchaDialog, whose events reach a
 * PassFlowCallback through the companion's handlers. Both dialog paths add lifecycle observers
 * that dismiss the dialog when the activity is destroyed.
 */
package com.oplus.pay.safe

import app.analytics.FingerTokenEvents
import app.analytics.SafeCenterEventMaps
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.annotation.Route
import com.dx.mobile.captcha.DXCaptchaEvent
import com.netease.mobsec.xs.NTESCSConfig
import com.netease.mobsec.xs.NTESCSDevice
import com.netease.mobsec.xs.network.Result
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.CloudConfigInfo
import com.oplus.pay.config.model.response.RiskConfig
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.safe.model.SafeType
import com.oplus.pay.safe.model.request.DeviceInfoParam
import com.oplus.pay.safe.observer.PasskeyObserver
import com.oplus.pay.safe.observer.PaymentPassObserver
import com.oplus.pay.safe.observer.PreBackPaymentPassObserver
import com.oplus.pay.safe.provider.IPreBackPaymentPassHandler
import com.oplus.pay.safe.provider.ISafeCenterProvider
import com.oplus.pay.safe.provider.ISafeEnvProvider
import com.oplus.pay.safe.ui.CaptchaDialog
import com.oplus.pay.safe.ui.CaptchaUtils
import com.oplus.pay.safe.usecase.PasswordErrorHint
import com.oplus.pay.safe.usecase.PaymentPassUseCase
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.dialog2.PayDialogs
import safe.ActionCallback
import com.alibaba.android.arouter.launcher.ARouter
import mo.AuthResultListener
import mo.FingerprintAuthService
import mo.PassFlowCallback
import mo.PaymentPassService
import pay.model.FingerPrint
import pay.model.PaymentParams
import java.lang.ref.SoftReference

@Route(path = "/Pay_Safe/provider")
public class SafeCenterProvider : ISafeCenterProvider {
   /**
    * Holds the listener bodies that the dialogs and the token request call into; each one gets the
    * provider, callback or dialog it needs as an argument.
    */
   public companion object {
      // Back key closes the captcha dialog and consumes the event
      private fun handleBackKey(callback: PassFlowCallback, dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
         // Other keys return false, so the dialog still
         // handles them itself.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
            callback.onCancel()
            dialog.dismiss()
            return true
         } else {
            return false
         }
      }

      /**
       * Dismissal alone reports nothing, so callers learn the outcome only through onSuccess,
       * onFailure, onCancel or the back-key path.
       */
      private fun onDialogDismiss(dialog: DialogInterface) {
      }

      private fun notifyDialogShown(callback: PassFlowCallback, dialog: DialogInterface) {
         callback.onShow()
      }

      /**
       * A trace with switch status "1" is uploaded before every callback. The token is forwarded
       * only when the code equals FingerPrintCode.SUCCESS; other codes are passed on with a null
       * token, and a null result becomes code -1.
       */
      private fun onFingerPrintResult(provider: SafeCenterProvider, callback: AuthResultListener, result: Result?) {
         if (result != null) {
            provider.uploadTrace("1", result.code.toString(), result.token)
            if (result.code == FingerPrintCode.SUCCESS.type) {
               callback.onAuthResult(FingerPrint(result.code, result.token))
            } else {
               PayLogUtil.logError("fingerPrintResult FAIL:" + result.code)
               callback.onAuthResult(FingerPrint(result.code, null))
            }
         } else {
            provider.uploadTrace("1", "-1", null)
            callback.onAuthResult(FingerPrint(-1, null))
         }
      }

      /**
       * Only success closes the dialog, and a missing token is reported as an empty string. On
       * failure the dialog stays open and onFailure is called. Every other event is only logged.
       */
      private fun onCaptchaEvent(dialog: CaptchaDialog, callback: PassFlowCallback, view: WebView?, event: DXCaptchaEvent?, params: Map<*, *>) {
         PayLogUtil.logError("dxCaptchaEvent:$event")
         when (event) {
            DXCaptchaEvent.DXCAPTCHA_SUCCESS -> {
               dialog.dismiss()
               val token = params["token"] as String?
               callback.onSuccess(token ?: "")
            }
            DXCaptchaEvent.DXCAPTCHA_FAIL -> {
               PayLogUtil.logError("DXCAPTCHA_FAIL")
               callback.onFailure()
            }
            else -> {
            }
         }
      }

      /**
       * Runs 300 ms after checkSafeType posts it, when the activity may already be finishing or
       * the dialog already visible; in either case nothing is shown.
       */
      private fun showDialogIfAllowed(dialog: AlertDialog, activity: ComponentActivity) {
         if (!dialog.isShowing && !activity.isFinishing) {
            dialog.show()
         }
      }

      @JvmStatic
      private fun dispatchDialogCancel(onResult: (SafeType) -> Unit, dialog: DialogInterface, which: Int) {
         // Other buttons neither report nor dismiss.
         if (which == DialogInterface.BUTTON_POSITIVE) {
            onResult.invoke(SafeType.DIALOG_CANCEL)
            dialog.dismiss()
         }
      }
   }

   /**
    * Written by isSafeEnvAvailable and read by startSafeVerify. It stays null until the first
    * call, and in debug builds it can also be null when no env provider is found.
    */
   private var safeConfig: PaymentParams? = null

   /**
    * Any exception from the router lookup, or a result that is not an ISafeEnvProvider, yields
    * null instead of failing.
    */
   private fun getSafeEnvProvider(): ISafeEnvProvider? {
      val provider: Any? = try {
         ARouter.getInstance().build("/Pay_Safe_Center_Env/config").navigation()
      } catch (e: Exception) {
         PayLogUtil.logError("getSafeEnvProvider:$e")
         null
      }

      return provider as? ISafeEnvProvider
   }

   override fun isSafeEnvAvailable(context: Context): Boolean {
      this.safeConfig = this.createSafeConfig(context)
      val device: NTESCSDevice = NTESCSDevice.get()
      val applicationContext: Context = context.applicationContext
      // The token field carries the fingerprint biz key, and orderNo carries the fingerprint
      // server URL, as filled in by createSafeConfig.
      val bizKey: String? = this.safeConfig?.token
      val config = NTESCSConfig()
      config.setUrl(this.safeConfig?.orderNo)
      config.setTimeout(5000)
      config.setCacheTime(30)
      // Only a return value of exactly 200 counts as success; every other code disables the token
      // path.
      val initSuccess: Boolean = device.initV2(applicationContext, bizKey, "", config) == 200

      this.uploadSimpleTrace(initSuccess.toString())
      // setSafeCallback reads this flag, so a failed init makes every later token request answer
      // -1 at once.
      SafeCenterLog.isEnabled = initSuccess
      return initSuccess
   }

   /**
    * The PaymentParams fields are reused to hold risk settings. For the finger type, token holds
    * bizKey and orderNo holds serverUrl. For the captcha type, paymentCode holds bizKey, amount
    * holds serverUrl and currency holds the cached language. Each matching entry calls the setters
    * again. With no risk configs, an empty builder is built.
    */
   private fun createSafeConfig(context: Context): PaymentParams? {
      if (AppContext.isDebug()) {
         PayLogUtil.logError("SafeCenterProvider DEBUG")
         return getSafeEnvProvider()?.getEnvConfig()
      }

      val builder = PaymentParams.Builder()
      val riskConfigs = ConfigHelper.getRiskConfigs("")
      if (riskConfigs != null) {
         for (config: RiskConfig in riskConfigs) {
            if (config.type == SafeType.TYPE_FINGER.value) {
               builder.setToken(config.bizKey).setOrderNo(config.serverUrl)
            }

            if (config.type == SafeType.TYPE_CAPTCHA.value) {
               builder.setPaymentCode(config.bizKey).setAmount(config.serverUrl)
                  .setCurrency(DeviceLanguageCache.getCachedLanguage(context.applicationContext))
            }
         }
      }

      return builder.build()
   }

   /**
    * Null arguments are sent as empty strings, so the trace event never carries a null value.
    */
   private fun uploadTrace(switchStatus: String?, code: String?, token: String?) {
      AutoTrace.get().upload(FingerTokenEvents.fingerTokenParams(switchStatus ?: "", code ?: "", token ?: ""))
   }

   private fun uploadSimpleTrace(switchStatus: String) {
      AutoTrace.get().upload(SafeCenterEventMaps.initSafeCenterResultEvent(switchStatus))
   }

   private fun uploadPairTrace(key: String, value: String) {
      AutoTrace.get().upload(SafeCenterEventMaps.safeCenterGetTokenSceneEvent(key, value))
   }

   public override fun init(context: Context) {
   }

   /**
    * The tip is the account text when it is non-empty and a string resource otherwise. DIALOG_SHOW
    * is reported right away, while the dialog itself is shown only after a 300 ms delay.
    */
   public override fun checkSafeType(activity: ComponentActivity, account: String?, fromQuickPay: Boolean, onResult: (SafeType) -> Unit) {
      val handler = Handler(Looper.getMainLooper())
      val tip: String = if (account.isNullOrEmpty()) {
         AppContext.getContext().getString(R.string.pay_safe_verify_risk_tip_modify_account)
      } else {
         account
      }

      // If the returned dialog is already showing, the delayed call below does nothing.
      val dialog: AlertDialog = PayDialogs.showSimpleDialog(
         activity,
         tip,
         null,
         AppContext.getContext().getString(R.string.unipay_know)
      ) { dialogInterface, which -> dispatchDialogCancel(onResult, dialogInterface, which) }
      activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
         override fun onDestroy(owner: LifecycleOwner) {
            super.onStop(owner)
            PayLogUtil.logError("showSafeTipDialog#dismiss")
            // Drops the pending delayed show, so the dialog cannot appear after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null)
            if (dialog.isShowing) {
               dialog.dismiss()
            }
         }
      })
      // This check runs before the delay, so DIALOG_SHOW can be reported even if the activity
      // finishes within the next 300 ms and the dialog never appears.
      if (!activity.isFinishing) {
         onResult.invoke(SafeType.DIALOG_SHOW)
      }

      handler.postDelayed({ showDialogIfAllowed(dialog, activity) }, 300L)
   }

   /**
    * The language is the currency field, which holds the cached language; when it is empty, "cn"
    * is used on the China flavor and "en" elsewhere. The amount field holds the captcha server
    * root, so a root S gives "S/dx-captcha/index.js" for captchaJS and "S/udid/m1" for keyURL.
    */
   private fun buildCaptchaParams(paymentParams: PaymentParams?): HashMap<String, Any> {
      val params = HashMap<String, Any>()
      val customLanguages: Map<String, String> = CaptchaUtils.getCaptchaTexts()
      params["customLanguage"] = customLanguages
      val language: String = paymentParams?.currency ?: ""

      if (TextUtils.isEmpty(language)) {
         params["language"] = if (BizHelper.isFlavorChina()) "cn" else "en"
      } else {
         params["language"] = language
      }

      val apiServer: String = paymentParams?.amount ?: ""

      params["apiServer"] = apiServer
      params["ua_js"] = "$apiServer/dx-captcha/libs/greenseer.js"
      params["captchaJS"] = "$apiServer/dx-captcha/index.js"
      params["keyURL"] = "$apiServer/udid/m1"
      params["constID_js"] = "$apiServer/dx-captcha/libs/const-id.js"
      params["isSaaS"] = false
      return params
   }

   /**
    * The activity is held through a SoftReference, so the returned observer does not keep it
    * strongly reachable.
    */
   public override fun getSafeHandler(activity: ComponentActivity): FingerprintAuthService {
      return PasskeyObserver(SoftReference(activity))
   }

   public override fun startSafeVerify(activity: Activity, callback: PassFlowCallback) {
      val safeActivity: Activity? = SoftReference(activity).get()
      if (safeActivity != null) {
         PayLogUtil.logError("safeConfig is null :safeConfig")
         // This falls back when isSafeEnvAvailable has not run. The rebuilt config is not stored
         // back, so it is rebuilt on each such call.
         var config: PaymentParams? = this.safeConfig
         if (config == null) {
            config = this.createSafeConfig(activity.applicationContext)
         }

         val dialog = CaptchaDialog(safeActivity)
         this.bindCaptchaDialog(dialog, callback)
         // paymentCode carries the captcha biz key from createSafeConfig.
         dialog.setParams(config?.paymentCode, this.buildCaptchaParams(config), -1)
         this.observeDismiss(safeActivity, dialog)
         if (!safeActivity.isFinishing && !dialog.isShowing) {
            dialog.show()
         }
      }
   }

   /**
    * Routes show, cancel, back-key and captcha events to the callback. Dismissal itself is not
    * reported.
    */
   private fun bindCaptchaDialog(dialog: CaptchaDialog, callback: PassFlowCallback) {
      dialog.setOnDismissListener { dialogInterface -> onDialogDismiss(dialogInterface) }
      dialog.setOnShowListener { dialogInterface -> notifyDialogShown(callback, dialogInterface) }
      dialog.setCallback(object : ActionCallback {
         override fun onCancel() {
            callback.onCancel()
         }
      })
      dialog.setOnKeyListener { dialogInterface, keyCode, event -> handleBackKey(callback, dialogInterface, keyCode, event) }
      dialog.setListener { view, event, params -> onCaptchaEvent(dialog, callback, view, event, params) }
   }

   // Dismisses the captcha dialog when the hosting activity is destroyed
   private fun observeDismiss(activity: Activity, dialog: CaptchaDialog) {
      // Only ComponentActivity exposes a lifecycle, so for other activities the dialog is not
      // dismissed automatically.
      if (activity is ComponentActivity) {
         activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
               super.onDestroy(owner)
               PayLogUtil.logError("showCaptcha#dismiss" + dialog.isShowing)
               if (dialog.isShowing) {
                  dialog.dismiss()
               }
            }
         })
      }
   }

   public override fun createLifecycleObserver(activity: ComponentActivity): PaymentPassService {
      return PaymentPassObserver(SoftReference(activity))
   }

   /**
    * The order number is passed through unchanged, together with a soft reference to the activity.
    */
   public override fun createPreBackHandler(activity: ComponentActivity, orderNo: String?): IPreBackPaymentPassHandler {
      return PreBackPaymentPassObserver(SoftReference(activity), orderNo)
   }

   /**
    * Returns true only for the three listed codes; null or any other code gives false.
    */
   public override fun isFingerprintEnabled(errorCode: String?): Boolean {
      return arrayListOf("40111", "40109", "40106").contains(errorCode)
   }

   /**
    * The list is rebuilt on each call, so cloud switchToPassCodes are added afresh and never pile
    * up across calls. A null errorCode matches nothing in the fixed list.
    */
   public override fun isPaymentPassSet(errorCode: String?): Boolean {
      val codes = arrayListOf(
         "20000", "40109", "40110", "40103", "40105", "40106", "40111", "100", "40108", "40114",
         "40113", "30001", "30004", "30010", "30012", "30031", "32002", "32013", "32018", "60002",
         "20004", "502", "101", "30003", "32012", "32022", "30032", "-1", "30099", "20005",
         "20100", "32099", "30098", "60099", "error_code_safe_center_switch_finger_pay", "503", "40116", "40115", "504", "30014"
      )
      val info: CloudConfigInfo? = ConfigHelper.getCloudConfig()
      if (info != null) {
         val switchToPassCodes = info.switchToPassCodes
         if (switchToPassCodes != null && !switchToPassCodes.isEmpty()) {
            codes.addAll(switchToPassCodes)
         }
      }

      return codes.contains(errorCode)
   }

   public override fun setSafeCallback(callback: AuthResultListener) {
      // The first trace is always sent, whichever branch below is taken.
      this.uploadTrace("0", "-1", "")
      val info: CloudConfigInfo? = ConfigHelper.getCloudConfig()
      // Evaluates to null when the cloud config, risk config or model list is missing, and null is
      // treated as no hit.
      val modelHit: Boolean? = info?.riskConfig?.models?.contains(DeviceInfoHelper.getDeviceModel())

      PayLogUtil.logInfoWithTag(SafeCenterLog.payLog, "checkModelHit:$modelHit")
      // Devices whose model is on the cloud list get -1 without any SDK call.
      if (modelHit == true) {
         callback.onAuthResult(FingerPrint(-1, null))
         this.uploadPairTrace("true", SafeCenterLog.isEnabled.toString())
         this.uploadTrace("3", "-1", "")
         return
      }

      // Set by isSafeEnvAvailable; when init failed or never ran, no token is requested.
      if (!SafeCenterLog.isEnabled) {
         callback.onAuthResult(FingerPrint(-1, null))
         this.uploadPairTrace("false", "false")
         return
      }

      try {
         this.uploadPairTrace("false", "true")
         // The result arrives through onFingerPrintResult. Only an exception thrown synchronously
         // by getToken reaches the catch below.
         NTESCSDevice.get().getToken { result -> onFingerPrintResult(this, callback, result) }
      } catch (e: Exception) {
         this.uploadTrace("2", "-1", "")
         callback.onAuthResult(FingerPrint(-1, null))
      }
   }

   public override fun getErrorMessage(errorCode: Int, subErrorCode: Int): String {
      return PasswordErrorHint.getHint(errorCode, subErrorCode)
   }

   /**
    * A new PaymentPassUseCase is created on each call.
    */
   public override fun getDeviceInfo(): DeviceInfoParam {
      return PaymentPassUseCase().buildDeviceInfoParam()
   }
}
