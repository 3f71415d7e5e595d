/*
 * Wraps the ways a user reaches customer service: by phone, by e-mail and through an online web
 * page. The constructor reads contact info from ConfigHelper, falls back to the config provider,
 * and parses a phone string that may hold several numbers joined by |. onServiceClick shows a
 * chooser when there are several numbers, otherwise a confirmation dialog; confirming runs
 * MbaLauncher, whose callback opens the system dialer. E-mail takes the same
 * MbaLauncher-then-intent path. The online service URL is built on a background dispatcher with a
 * token, cached in onlineServiceUrl, and handed out through LiveData before the web page opens.
 */
package com.oplus.pay.settings

import app.analytics.EventParams
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.heytap.webview.extension.activity.ActivityLauncher
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.provider.IConfigProvider
import com.oplus.pay.mba.CallbackNotifier
import com.oplus.pay.mba.MbaLauncher
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.ui.web.PayMelvoMexActivity
import com.oplus.pay.ui.web.PayMelvoMexFragment
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.dialog2.PayDialogs
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.alibaba.android.arouter.launcher.ARouter
import webview.UrlInterceptor
import app.webview2.WebConfig
import app.webview2.WebRuntime

/**
 * 用于包装与客服联系时的各种操作
 */
class CustomerService(private val context: FragmentActivity, private val cancelable: Boolean) {

    //-----------------------------------------------------------------------//
    // 1. 读取与缓存联系信息
    //-----------------------------------------------------------------------//

    /**
    * 电话内容，可能为文字内容也有可能是以|分割连接的多条电话 - Phone details
    */
    var telContent = ""
        private set

    /**
    * 电话服务 - Phone Service
    */
    private var serviceTel = ""

    /**
    * 邮箱 - E-mail address
    */
    var emailContent = ""
        private set

    /**
    * 电话号码列表 - Phone Number List
    */
    private var telNumbers: List<String>? = null

    /**
    * 在线客服
    */
    private var onlineServiceUrl: String? = null

    /**
    * 拨打电话的对话框 - Calls for the dialog box
    */
    private var dialDialog: AlertDialog? = null

    /**
    * 通用对话框 - Common dialog boxes
    */
    private var dialog: Dialog? = null

    /**
    * DIAL确定点击事件 - DIAL confirms the click event
    */
    private var dialClickListener: DialogInterface.OnClickListener? = null

    init {
        // The provider is looked up by route path, and the cast assumes the route resolves to an
        // IConfigProvider.
        val configProvider = ARouter.getInstance().build("/Config/provider").navigation() as IConfigProvider
        val config = ConfigHelper.getContactInfo()
        // The provider is used only when config is null or its field is null; an empty string from
        // config is kept as it is.
        serviceTel = config?.serviceTel ?: configProvider.getServicePhone().orEmpty()
        emailContent = config?.emailContent ?: configProvider.getServiceEmail(BizHelper.isFlavorChina()).orEmpty()
        config?.telContent?.let { parseTelContent(it) }
    }

    /**
     * 初始化WebView
     */
    private fun initWebView() {
        // Sets up an interceptor that never overrides navigation, plus an executor, and then
        // initialises WebRuntime. startOnlineService calls this on every call, so each call
        // creates a new cached thread pool.
        with(WebConfig.Builder()) {
            setUrlInterceptor(UrlOverrideHandler())
            setExecutor(Executors.newCachedThreadPool())
            WebRuntime.init(AppContext.getAppContext() as Application, build())
        }

    }

    /**
     * URL拦截器，不拦截任何跳转
     */
    internal class UrlOverrideHandler : UrlInterceptor {
        /**
         * Returning false lets every navigation in the web page go ahead as normal.
         */
        override fun shouldOverrideUrl(fragment: FragmentInterface, oldUri: Uri, newUri: Uri): Boolean {
            return false
        }
    }

    //-----------------------------------------------------------------------//
    // 2. 各种联系操作
    //-----------------------------------------------------------------------//

    /**
    * 拨打电话 - Make a call
    */
    private fun launchDialer(activity: Activity, tel: String) {
        // Dialing happens only in DialCallback.onComplete; failure is just logged, and error codes
        // go to CallbackNotifier.
        MbaLauncher.launchMba(activity, "dialer:", null, null, DialCallback(tel, activity))
    }

    private class DialCallback constructor(private val tel: String, private val activity: Activity) :
        MbaLauncher.LaunchCallback {

        override fun onComplete() {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // NEW_TASK is set on the intent.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }

        override fun failed() {
            PayLogUtil.d(Intent.ACTION_DIAL)
        }

        override fun onErrorCode(requestCode: Int, message: String?) {
            // Passes this callback along with the code and message, so the notifier can tell which
            // launch failed.
            CallbackNotifier.notifyError(this, requestCode, message)
        }
    }


    /**
    * 解析电话内容，如果电话内容包含多个电话，则创建号码数组
     * Analyze phone contents, and create an array of numbers if the phone contents contain multiple phones
     *
    * @param telContent
    */
    private fun parseTelContent(telContent: String?) {
        // Example: "111|222" sets telNumbers to [111, 222] and clears telContent, and serviceTel
        // stays unchanged until a number is picked. "111" sets both serviceTel and telContent to
        // "111". Null or empty input changes nothing.
        if (!TextUtils.isEmpty(telContent)) {
            if (telContent!!.contains("|")) {
                telNumbers = telContent.split("|")
                if (!telNumbers.isNullOrEmpty()) {
                    this.telContent = ""
                } else {
                    serviceTel = telContent
                    this.telContent = telContent
                }
            } else {
                serviceTel = telContent
                this.telContent = telContent
            }
        }
    }

    /**
    * 显示选择电话对话框 - Displays the choose phone dialog box
    * @param listItems
    */
    private fun showTelChooser(listItems: List<String>) {
        // The shared dialog field is overwritten on each call. Selecting an item goes on to the
        // dial confirmation; cancel only dismisses.
        dialog = PayDialogs.showChoiceDialog(
            context,
            context.getString(R.string.cancel),
            listItems.toTypedArray(),
            { dialog, which ->
                onTelSelected(listItems, dialog, which)
            },
            { dialog, which ->
                dismissOnCancel(
                    dialog,
                    which
                )
            })
        dialog?.show()
    }


    private fun onTelSelected(telItems: List<String>, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // which indexes listItems, because the dialog items were built from the same list in the
        // same order.
        serviceTel = telItems[which]
        showDialDialog()
    }


    private fun dismissOnCancel(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
    * 显示拨号确认对话框 - Show the dial confirmation dialog
    */
    private fun showDialDialog() {
        // The confirmation dialog is created once and reused. Later calls only refresh its text
        // with the current serviceTel.
        var dialDialog = dialDialog
        if (dialDialog == null) {
            dialClickListener = DialogInterface.OnClickListener { dialog, which ->
                onDialConfirm(
                    dialog,
                    which
                )
            }
            dialDialog = PayDialogs.createSimpleDialog(
                context,
                cancelable,
                context.getString(R.string.dial_tip, serviceTel),
                context.getString(R.string.cancel),
                context.getString(R.string.dial_sure),
                dialClickListener
            )
            this.dialDialog = dialDialog
        } else {
            dialDialog.setTitle(context.getString(R.string.dial_tip, serviceTel))
        }

        dialDialog?.let {
            // Dismissing first means a dialog that is already visible is shown again with the
            // updated number.
            if (it.isShowing) {
                it.dismiss()
            }
            it.show()
        }
    }

    private fun onDialConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Only the positive button starts the dialer; any other button just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            launchDialer(context, serviceTel)
        }
    }

    /**
    * 联系客服，如果是多个号码则选择，如果只有一个号码，则直接弹出拨号盘
     *
     * Contact customer service, if multiple numbers, then select, if only one number, then directly pop up the dial disk
    */
    fun onServiceClick() {
        // With no list, or a list of one entry, this goes straight to confirmation using whatever
        // serviceTel holds.
        if (telNumbers != null) {
            val items = telNumbers
            if (items!!.size > 1) {
                showTelChooser(items)
            } else {
                showDialDialog()
            }
        } else {
            showDialDialog()
        }
    }

    /**
     * 获取在线客服地址
     */
    fun fetchOnlineServiceUrl(): LiveData<String> {
        // Each call returns a new LiveData. A cached URL is delivered at once. If config has no
        // website, the LiveData never receives a value.
        val liveData = MutableLiveData<String>()
        if (!onlineServiceUrl.isNullOrEmpty()) {
            liveData.value = onlineServiceUrl
        } else {
            val config = ConfigHelper.getContactInfo()
            config?.customerServiceWebsite?.let { webSite ->
                context.lifecycleScope.launch(Dispatchers.Default) {
                    val token = AssetsHelper.getAssetsValue(context)
                    withContext(Dispatchers.Main) {
                        onlineServiceUrl = "$webSite&token=$token" +
                                "&product_name=${Build.MODEL}" +
                                "&soft_version=${PhoneSystemHelper.corVersion}"
                        PayLogUtil.d("onlineServiceUrl::$onlineServiceUrl")
                        liveData.value = onlineServiceUrl
                    }
                }
            }
        }

        return liveData
    }

    /**
    * 在线客服
    */
    fun startOnlineService(payId: String = "") {
        // The web runtime is initialised before any page can open, including the cached path.
        initWebView()
        onlineServiceUrl?.let { _onlineServiceUrl ->
            openWebPage(_onlineServiceUrl, payId)
        } ?: run {
            // Observes with the activity as lifecycle owner and ignores empty values. Each
            // uncached call adds another observer.
            fetchOnlineServiceUrl().observe(context) {
                if (!it.isNullOrEmpty()) {
                    openWebPage(it, payId)
                }
            }
        }
        // The click event is uploaded whether or not a URL is available yet.
        AutoTrace.get().upload(EventParams.onlineServiceButtonClickEvent())
    }

    private fun openWebPage(url: String, payId: String) {
        // The page title and payId travel as string extras, and the page is hosted by
        // PayMelvoMexFragment inside PayMelvoMexActivity.
        ActivityLauncher()
            .setUrl(url)
            .putString("DefaultStyle.title", context.getString(R.string.online_service))
            .putString("recombine_pay_id", payId)
            .setTarget(PayMelvoMexFragment::class.java, PayMelvoMexActivity::class.java)
            .start(context)
    }

    /**
     * 电邮联系客服
     */
    fun onEmailClick() {
        // An empty address makes the click do nothing.
        if (!TextUtils.isEmpty(emailContent)) {
            launchMailto(context, emailContent)
        }
    }

    private fun launchMailto(activity: Activity, email: String) {
        // As with dialing, the mail intent is sent only from MailCallback.onComplete after
        // MbaLauncher reports completion.
        MbaLauncher.launchMba(activity, "mailto:", null, null, MailCallback(email, activity))
    }

    private class MailCallback constructor(private val email: String, private val activity: Activity) : MbaLauncher.LaunchCallback {

        override fun onComplete() {
            // Builds a mailto URI from the address, for example "mailto:a@b".
            val uri = Uri.parse(String.format("mailto:%s", email))
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            // If no installed app handles SENDTO, nothing starts and the user sees no message.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        }

        override fun failed() {
            // Failure only logs the action name and shows nothing to the user.
            PayLogUtil.d(Intent.ACTION_SENDTO)
        }

        override fun onErrorCode(requestCode: Int, message: String?) {
            CallbackNotifier.notifyError(this, requestCode, message)
        }

    }

}
