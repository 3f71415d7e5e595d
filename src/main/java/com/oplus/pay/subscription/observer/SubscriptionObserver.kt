/*
 * Runs the payments-and-subscription home screen for one FragmentActivity. It registers result
 * launchers, passes an optional statement check, gets an account token and exchanges it for a
 * process token for a country. It then loads the five menu sections and the marketing text in
 * parallel and renders them into the RecyclerViews held by QuickPayLayoutHolder. State is shared
 * through SubscriptionViewModel LiveData: setting processTokenInfo starts a load, unsignSuccess
 * triggers routing by deep-link path, and the autoRenewEnabled/tipText pair gates rendering. Menu
 * clicks send a usage event, then open quick-pay screens, web pages or a two-stage identity check.
 * Loading appears either as a dialog or as an in-layout container.
 */
package com.oplus.pay.subscription.observer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.QuickPayStatus
import com.oplus.pay.biz.RedPointStatus
import com.oplus.pay.biz.SignEntrance
import com.oplus.pay.biz.SignScene
import com.oplus.pay.biz.cta.StatementObserver
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.MarketingTextResponse
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.subscription.SubscriptionFunctionCodes
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.request.IdentityVerifyParam
import com.oplus.pay.subscription.model.request.MenuTree
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.model.response.InvoiceCenter
import com.oplus.pay.subscription.model.response.InvoiceCenterMenuItem
import com.oplus.pay.subscription.model.response.PaymentMethodAndManager
import com.oplus.pay.subscription.model.response.PaymentMethodAndManagerMenuItem
import com.oplus.pay.subscription.model.response.PaymentSettings
import com.oplus.pay.subscription.model.response.PaymentSettingsMenuItem
import com.oplus.pay.subscription.model.response.ProcessTokenInfo
import com.oplus.pay.subscription.model.response.SubscribeAndOrder
import com.oplus.pay.subscription.model.response.SubscribeAndOrderMenuItem
import com.oplus.pay.subscription.model.response.VirtualAsset
import com.oplus.pay.subscription.model.response.VirtualAssetMenuItem
import com.oplus.pay.subscription.ui.out.quick.PreBackQuickPayActivity
import com.oplus.pay.subscription.ui.out.setting.PreBackFastPayActivity
import com.oplus.pay.subscription.ui.points.PointsActivity
import com.oplus.pay.subscription.ui.quickpay.OpenFingerPayActivity
import com.oplus.pay.subscription.ui.quickpay.OpenQuickPayFromPaySceneActivity
import com.oplus.pay.subscription.ui.quickpay.QuickPayActivity
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.ui.subscription.adapter.SubFiveAdapter
import com.oplus.pay.subscription.ui.subscription.adapter.SubFourAdapter
import com.oplus.pay.subscription.ui.subscription.adapter.SubOneAdapter
import com.oplus.pay.subscription.ui.subscription.adapter.SubThreeAdapter
import com.oplus.pay.subscription.ui.subscription.adapter.SubTwoAdapter
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import app.dialog2.PayDialogs
import app.quickpay.ui.QuickPayLayoutHolder
import app.subscription.PayCodeRegistry
import app.appinfo.AppInfo
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import com.alibaba.android.arouter.launcher.ARouter
import mq.WebViewContainerHelper
import network.NetworkUtils
import java.lang.ref.SoftReference

/**
 * Lifecycle observer bound to one activity, which it holds through a SoftReference. Most steps
 * read activityRef.get() when they run and skip their work, or finish, when it returns null.
 * mPayId is only forwarded to launchFastPay. useLoadingDialog chooses between a progress dialog
 * and the in-layout loading container.
 */
class SubscriptionObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewWrapper: QuickPayLayoutHolder,
    private val viewModel: SubscriptionViewModel,
    private val statementObserver: StatementObserver,
    private val mPayId: String,
    private val useLoadingDialog: Boolean,
) : CompatAabLifeLifecycle() {

    /**
     * Adapters for the five menu sections. A new instance is built on every render, so no click
     * handler or list state carries over from one load to the next.
     */
    private var oneAdapter: SubOneAdapter? = null

    private var twoAdapter: SubTwoAdapter? = null

    private var threeAdapter: SubThreeAdapter? = null

    private var fourAdapter: SubFourAdapter? = null

    private var fiveAdapter: SubFiveAdapter? = null

    /**
     * Created in registerActivityResults and passed to launchFastPay and PreBackFastPayActivity.
     * Its result callback is empty, so returning through it does not reload anything.
     */
    private var payTypeLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Handed to the quick-pay activities. An OK result sets loadingState to true, which reloads
     * the screen with the stored process token.
     */
    private var recommendLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Created on the first showLoading in dialog mode and reused by every later call.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Account dialog shown for server code 20205 in getProcessToken; kept in a field so onDestroy
     * can dismiss it.
     */
    private var verifyDialog: AlertDialog? = null

    /**
     * Launchers are registered first because AndroidX only accepts registerForActivityResult
     * before the owner reaches STARTED and throws after that. The statement check that follows
     * gates all data loading.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerActivityResults(owner)
        ctaCheck(owner)
    }

    /**
     * Closes everything that could outlive the window: the loading dialog in dialog mode, the
     * abnormal-state views and the account dialog.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        hideLoading()
        viewWrapper.abnormalView?.hideAllViews()
        verifyDialog?.dismiss()
    }

    /**
     * Zips autoRenewEnabled and tipText into one stream, and the observer redraws all five
     * sections each time the pair is emitted with both flags true. A reload therefore redraws
     * every section again.
     */
    private fun observeSubscriptionData(owner: LifecycleOwner) {
        with(SubscriptionUseCase) {
            viewModel.zipLiveData(
                viewModel.autoRenewEnabled,
                viewModel.tipText
            )
        }.observe(owner) {
                // Render only once both flags are true. autoRenewEnabled is set after the menu
                // lists are stored, and tipText after the marketing request ends. Until both are set,
                // nothing is drawn.
                if (it.first == true && it.second == true) {
                    PayLogUtil.logInfoWithTag(
                        "SubscriptionObserver",
                        "request server finish and start show ui"
                    )
                    // Each render call shows its RecyclerView only when that section's list is
                    // non-empty and hides it otherwise, so an empty section leaves no gap.
                    renderPaymentMethodList(viewWrapper.channelList, viewModel.paymentMethods.value)
                    renderSubscribeOrderList(viewWrapper.signList, viewModel.subscribeAndOrder.value)
                    renderPaymentSettingsList(viewWrapper.historyList, viewModel.paymentSettings.value)
                    renderInvoiceCenterList(viewWrapper.productList, viewModel.invoiceCenter.value)
                    renderVirtualAssetList(viewWrapper.orderList, viewModel.virtualAsset.value)

                    // When marketing text exists, sections one and three are built again with it
                    // and replace the adapters the render calls just installed. showSubOneList
                    // sets the channel list's visibility from isQuickPayEnabled alone, so it can
                    // undo the GONE set by renderPaymentMethodList for an empty list.
                    val marketText = viewModel.marketingText.value
                    if (marketText != null) {
                        showSubOneList(
                            viewModel.paymentMethods.value,
                            marketText
                        )
                        showSubThreeList(
                            viewModel.virtualAsset.value,
                            marketText
                        )

                        // A text report goes out on every render that has marketing text. Each
                        // missing field is sent as an empty string.
                        viewModel.reportTextClick(
                            viewModel.subscriptionExtra.value?.bizExt?.pkgNameByBusiness ?: "",
                            viewModel.subscriptionExtra.value?.bizExt?.processToken ?: "",
                            marketText.tipsText?.marketText ?: "",
                            marketText.tipsText?.trackId ?: ""
                        )
                    }
                }
            }
    }

    /**
     * Wires the view-model observers. loadingState true reloads with the stored token, and is used
     * by the abnormal view's button and by activity results. A new processTokenInfo starts the
     * first load. unsignSuccess true routes the screen by the intent's deep-link path.
     */
    private fun observeViewModel(owner: LifecycleOwner) {
        observeSubscriptionData(owner)
        viewModel.loadingState.observe(owner) {
            if (it == true) {
                // Does nothing when processTokenInfo is not set yet, for example when reload is
                // requested before the first token arrives.
                viewModel.processTokenInfo.value?.let { processTokenInfo ->
                    loadSubscriptionAndMarketing(
                        owner,
                        processTokenInfo.processToken ?: "",
                        processTokenInfo.countryCode ?: ""
                    )
                }
            }
        }

        viewModel.processTokenInfo.observe(owner) {
            // A ProcessTokenInfo whose token is null or empty never starts a request.
            if (it?.processToken.isNullOrEmpty()) return@observe

            loadSubscriptionAndMarketing(owner, it?.processToken ?: "", it?.countryCode ?: "")
        }

        viewModel.unsignSuccess.observe(owner) {
            // fetchSubscriptionList sets unsignSuccess on success and on error, and
            // loadSubscriptionContent sets it when offline. So this routing runs after every load
            // attempt, not only the first.
            if (it == true) {

                // Path checks compare the whole intent data path and ignore case. A null intent or
                // null data matches none of them. The first match wins: verify from a pay scene,
                // then direct fingerprint pay, then the two quick-pay entrances. Any other path
                // only reveals the main container.
                if (isOpenQuickPayVerify()) {
                    openQuickPayFromPayScene()
                } else if (isDirectOpenFingerPay()) {
                    openFingerPay()
                } else {
                    val data = activityRef.get()?.intent?.data
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "intent data.path : ${data?.path}")
                    // Direct quick-pay deep link: the subscription is refreshed with the stored
                    // token, and key_payment_code and key_type are read from the query string.
                    // QuickPayActivity then opens in the deeplink scene and this screen finishes.
                    // A null or empty key_type becomes an empty signEntrance. The extra stays null
                    // when bizExt is unknown.
                    if ("/quickpayendirectentrance".equals(data?.path, true)) {
                        val context = activityRef.get()
                        if (context != null) {
                            viewModel.refreshSubscription(viewModel.subscriptionExtra.value?.token ?: "")
                            hideLoading()
                            val keyPaymentCode = data?.getQueryParameter("key_payment_code")
                            val keyType = data?.getQueryParameter("key_type")
                            PayLogUtil.logInfoWithTag("SubscriptionObserver","data.key_payment_code : $keyPaymentCode data.key_type : $keyType")
                            val scene = QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value
                            val quickPaySubscriptionExtra = viewModel.subscriptionExtra.value?.bizExt?.let { bizExt ->
                                QuickPaySubscriptionExtra(
                                    bizExt = bizExt,
                                    token = viewModel.subscriptionExtra.value?.token ?: "",
                                    deeplinkPaymentCode = keyPaymentCode,
                                    signEntrance = keyType?.takeIf { it.isNotEmpty() } ?: "",
                                    signScene = SignScene.QUICK_PAY_SIGN.type,
                                )
                            }

                            QuickPayActivity.start(
                                context,
                                scene,
                                null,
                                quickPaySubscriptionExtra,
                                recommendLauncher
                            )
                            // Finishing and returning here keeps the /quickpayentrance check and
                            // the container fallback below from also running for this path.
                            activityRef.get()?.finish()
                            return@observe
                        }
                    }
                    // Outside the China flavor, the scene comes from the
                    // extra_quick_pay_scene_type extra and defaults to the pay-type-list scene. In
                    // the China flavor the pass and fingerprint status is queried first, and
                    // handlePassAndFingerStatus picks the scene.
                    if ("/quickpayentrance".equals(data?.path, true)) {
                        activityRef.get()?.let { context ->
                            if (!BizHelper.isFlavorChina) {
                                viewModel.reportQuickPayStatus("exp_none", "", "")
                                launchQuickPayActivity(context, activityRef.get()?.intent?.getStringExtra("extra_quick_pay_scene_type")
                                    ?: QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value)
                            } else {
                                // If getQuickPayHandler or queryPassStatus returns null, nothing
                                // is observed and the container keeps its current visibility.
                                viewModel.getQuickPayHandler(context)?.let { quickPayHandler ->
                                    quickPayHandler.queryPassStatus(
                                        viewModel.subscriptionExtra.value?.token ?: "",
                                        viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
                                    )?.observe(owner) { resource ->
                                        handlePassAndFingerStatus(context, resource)
                                    }
                                }
                            }
                        }
                    } else {
                        viewWrapper.containerLayout?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * The abnormal view's button only sets loadingState to true; the observer in observeViewModel
     * turns that into a reload with the stored process token.
     */
    private fun bindAbnormalClick() {
        viewWrapper.abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                viewModel.loadingState.value = true
            }
        })
    }

    /**
     * Needs initSubOneAdapter to have run first, because it installs oneAdapter and casts the
     * adapter back to SubOneAdapter. It returns early when channelList is absent. The list is
     * hidden whenever quick pay is enabled, whatever it contains.
     */
    private fun setupSubOneList(paymentMethodAndManager: PaymentMethodAndManager?) {
        val paymentMethodRecyclerView = viewWrapper.channelList ?: return
        paymentMethodRecyclerView.visibility =
            if (viewModel.isQuickPayEnabled()) View.GONE else View.VISIBLE
        UiHelper.disableScroll(paymentMethodRecyclerView)
        UiHelper.setupRecyclerView(paymentMethodRecyclerView)
        paymentMethodRecyclerView.adapter = oneAdapter
        (paymentMethodRecyclerView.adapter as SubOneAdapter)
            .submitList(paymentMethodAndManager?.paymentMethodAndManagerMenuList)
    }

    /**
     * Builds section two as a two-column grid whose click handler reacts to codes 5 and 6 and
     * ignores any other code. Both codes send a usage event, run client-side verification through
     * AssetsHelper.startVerifyFlow and then server-side verification through
     * verifyIdentityOnServer. item.linkUrl opens only when both checks pass. A cancel or an error
     * at either stage is only logged, and the user stays on this screen.
     */
    private fun showSubTwoList(subscribeAndOrder: SubscribeAndOrder?) {
        val onItemClick: (Int, SubscribeAndOrderMenuItem) -> Unit = { code, item ->
            when (code) {
                // After both checks pass, the link opens with openWebContainer, and a null link
                // becomes an empty string.
                5 -> {
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "用户点击账单功能，开始身份验证流程")
                    viewModel.subscriptionExtra.value?.let { extra ->
                        viewModel.checkSubscription(AppRuntime.getAppContext().packageName, "bill", extra.token ?: "")
                    }
                    // Verification needs a live activity. If the activity is gone, only the usage
                    // event above is sent.
                    activityRef.get()?.let { activity ->
                        val processToken = viewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
                        val token = viewModel.subscriptionExtra.value?.token ?: ""

                        // The token is logged cut to its first eight characters.
                        PayLogUtil.logInfoWithTag(
                            "SubscriptionObserver",
                            "ORDER_BILL_FUNCTION - 开始客户端身份验证, processToken: $processToken, token: ${token.take(8)}..."
                        )

                        AssetsHelper.startVerifyFlow(
                            activity,
                            processToken,
                            token,
                            "ORDER_BILL_FUNCTION",
                            object : AssetsHelper.VerifyCallback {
                                override fun onVerifySuccess(
                                    identityTicket: String?,
                                    extInfo: String?
                                ) {
                                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "客户端身份验证成功，开始服务端验证")
                                    // countryCode is read once and used both for the server check
                                    // and for opening the page.
                                    val countryCode =
                                        viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
                                    verifyIdentityOnServer(
                                        token = viewModel.subscriptionExtra.value?.token ?: "",
                                        processToken = processToken,
                                        identityTicket = identityTicket ?: "",
                                        countryCode = countryCode,
                                        onSuccess = {
                                            PayLogUtil.logInfoWithTag("SubscriptionObserver", "服务端验证成功，打开订单中心")
                                            WebViewContainerHelper.openWebContainer(
                                                activity,
                                                countryCode,
                                                item.linkUrl.orEmpty(),
                                                null
                                            )
                                        },
                                        onError = { error ->
                                            PayLogUtil.logErrorWithTag(
                                                "SubscriptionObserver",
                                                "服务端身份验证失败: $error"
                                            )
                                        }
                                    )
                                }

                                override fun onVerifyCancel(reason: String?) {
                                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "用户取消客户端身份验证: $reason")
                                }

                                override fun onVerifyError(
                                    code: String?,
                                    error: String?
                                ) {
                                    PayLogUtil.logErrorWithTag(
                                        "SubscriptionObserver",
                                        "客户端身份验证失败: code=$code, error=$error"
                                    )
                                }
                            }
                        )
                    }
                }

                // Same two-stage flow as code 5. Here the page opens with openLinkInWebView and
                // also receives the token, which is read again from the view model when the server
                // check succeeds.
                6 -> {
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "用户点击订阅信息功能，开始身份验证流程")
                    viewModel.subscriptionExtra.value?.let { extra ->
                        viewModel.checkSubscription(AppRuntime.getAppContext().packageName, "subscribe", extra.token ?: "")
                    }

                    activityRef.get()?.let { activity ->
                        val processToken = viewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
                        val token = viewModel.subscriptionExtra.value?.token ?: ""

                        PayLogUtil.logInfoWithTag(
                            "SubscriptionObserver",
                            "SUBSCRIBE_INFO_FUNCTION - 开始客户端身份验证, processToken: $processToken, token: ${token.take(8)}..."
                        )

                        AssetsHelper.startVerifyFlow(
                            activity,
                            processToken,
                            token,
                            "SUBSCRIBE_INFO_FUNCTION",
                            object : AssetsHelper.VerifyCallback {
                                override fun onVerifySuccess(
                                    identityTicket: String?,
                                    extInfo: String?
                                ) {
                                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "客户端身份验证成功，开始服务端验证")
                                    val countryCode =
                                        viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
                                    verifyIdentityOnServer(
                                        token = viewModel.subscriptionExtra.value?.token ?: "",
                                        processToken = processToken,
                                        identityTicket = identityTicket ?: "",
                                        countryCode = countryCode,
                                        onSuccess = {
                                            PayLogUtil.logInfoWithTag("SubscriptionObserver", "服务端验证成功，打开订阅信息页面")
                                            WebViewContainerHelper.openLinkInWebView(
                                                activity,
                                                countryCode,
                                                viewModel.subscriptionExtra.value?.token ?: "",
                                                item.linkUrl.orEmpty()
                                            )
                                        },
                                        onError = { error ->
                                            PayLogUtil.logErrorWithTag(
                                                "SubscriptionObserver",
                                                "服务端身份验证失败: $error"
                                            )
                                        }
                                    )
                                }

                                override fun onVerifyCancel(reason: String?) {
                                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "用户取消客户端身份验证: $reason")
                                }

                                override fun onVerifyError(code: String?, error: String?) {
                                    PayLogUtil.logErrorWithTag(
                                        "SubscriptionObserver",
                                        "客户端身份验证失败: code=$code, error=$error"
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }

        // A new adapter on each render. With no activity the grid manager is null and the
        // RecyclerView gets a null layout manager.
        twoAdapter = SubTwoAdapter(onItemClick)
        val layoutManager = activityRef.get()
            ?.let { context ->
                NonScrollGridLayoutManager(context, 2)
            }
        layoutManager?.setScrollEnabled(false)
        viewWrapper.signList?.apply {
            this.layoutManager = layoutManager
            adapter = twoAdapter
            (adapter as SubTwoAdapter)
                .submitList(subscribeAndOrder?.subscribeAndOrderMenuList)
        }
    }

    /**
     * Pattern shared by the five render methods. A non-empty list hides the abnormal view, shows
     * this RecyclerView and the scroll view, and builds the section. A null or empty list only
     * hides this RecyclerView. One non-empty section is enough to clear an earlier error state.
     */
    private fun renderPaymentMethodList(view: RecyclerView?, paymentMethodAndManager: PaymentMethodAndManager?) {
        if (!paymentMethodAndManager?.paymentMethodAndManagerMenuList.isNullOrEmpty()) {
            viewWrapper.abnormalView?.apply {
                hideAllViews()
                visibility = View.GONE
            }
            view?.visibility = View.VISIBLE
            viewWrapper.scrollView?.visibility = View.VISIBLE
            showSubOneList(paymentMethodAndManager)
            return
        }
        view?.visibility = View.GONE
    }

    /**
     * Same pattern as renderPaymentMethodList, for section two.
     */
    private fun renderSubscribeOrderList(view: RecyclerView?, subscribeAndOrder: SubscribeAndOrder?) {
        if (!subscribeAndOrder?.subscribeAndOrderMenuList.isNullOrEmpty()) {
            viewWrapper.abnormalView?.apply {
                hideAllViews()
                visibility = View.GONE
            }
            view?.visibility = View.VISIBLE
            viewWrapper.scrollView?.visibility = View.VISIBLE
            showSubTwoList(subscribeAndOrder)
            return
        }
        view?.visibility = View.GONE
    }

    /**
     * Same pattern. The explicit null check lets paymentSettings reach showSubFourList as a
     * non-null value.
     */
    private fun renderPaymentSettingsList(view: RecyclerView?, paymentSettings: PaymentSettings?) {
        if (paymentSettings != null && !paymentSettings.paymentSettingsMenuList.isNullOrEmpty()) {
            viewWrapper.abnormalView?.apply {
                hideAllViews()
                visibility = View.GONE
            }
            view?.visibility = View.VISIBLE
            viewWrapper.scrollView?.visibility = View.VISIBLE
            showSubFourList(paymentSettings)
            return
        }
        view?.visibility = View.GONE
    }

    /**
     * Same pattern. invoiceCenter is never null after a successful load, because
     * fetchSubscriptionList stores the built-in menu as a fallback.
     */
    private fun renderInvoiceCenterList(view: RecyclerView?, invoiceCenter: InvoiceCenter?) {
        if (invoiceCenter != null && !invoiceCenter.invoiceCenterMenuList.isNullOrEmpty()) {
            viewWrapper.abnormalView?.apply {
                hideAllViews()
                visibility = View.GONE
            }
            view?.visibility = View.VISIBLE
            viewWrapper.scrollView?.visibility = View.VISIBLE
            showSubFiveList(invoiceCenter)
            return
        }
        view?.visibility = View.GONE
    }

    /**
     * Same pattern. The adapter built here has no marketing text; observeSubscriptionData rebuilds
     * it with the text when there is some.
     */
    private fun renderVirtualAssetList(view: RecyclerView?, virtualAsset: VirtualAsset?) {
        if (!virtualAsset?.virtualAssetMenuList.isNullOrEmpty()) {
            viewWrapper.abnormalView?.apply {
                hideAllViews()
                visibility = View.GONE
            }
            view?.visibility = View.VISIBLE
            viewWrapper.scrollView?.visibility = View.VISIBLE
            showSubThreeList(virtualAsset)
            return
        }
        view?.visibility = View.GONE
    }

    /**
     * Order matters: the adapter has to exist before setupSubOneList attaches it.
     * marketingTextResponse defaults to null for the render pass that runs before marketing text
     * is applied.
     */
    private fun showSubOneList(
        paymentMethodAndManager: PaymentMethodAndManager?,
        marketingTextResponse: MarketingTextResponse? = null
    ) {
        initSubOneAdapter(paymentMethodAndManager, marketingTextResponse)
        setupSubOneList(paymentMethodAndManager)
    }

    private fun initSubOneAdapter(
        paymentMethodAndManager: PaymentMethodAndManager?,
        marketingTextResponse: MarketingTextResponse?
    ) {
        // The adapter gets the section data, the marketing text, the view model and
        // handleMenuClick as its click callback.
        oneAdapter = SubOneAdapter(
            paymentMethodAndManager,
            marketingTextResponse,
            viewModel,
            ::handleMenuClick
        )
    }

    /**
     * Does nothing if the activity is gone or payTypeLauncher was never created. The two blank
     * strings go to launchFastPay unchanged. A null payText falls back to the default pay-method
     * string resource.
     */
    private fun openPayTypeSelector(payText: String?) {
        val activity = activityRef.get() ?: return
        payTypeLauncher?.let {
            PaySubscriptionManager.launchFastPay(
                activity,
                it,
                viewModel.subscriptionExtra.value?.bizExt,
                "",
                "",
                viewModel.subscriptionExtra.value?.token ?: "",
                "event_id_subscription_paytype_click",
                mPayId,
                payText ?: activityRef.get()?.getString(R.string.opay_paysub_default_pay_method)
            )
        }
    }

    /**
     * Hides loading, opens QuickPayActivity in the given scene with the PAY_RESULT_MARKETING sign
     * entrance, then finishes this activity, so the home screen is replaced rather than left
     * underneath. quickPayExtra is null when bizExt is not known yet.
     */
    private fun launchQuickPayActivity(activity: FragmentActivity, sceneType: String) {
        hideLoading()
        val quickPayExtra = viewModel.subscriptionExtra.value?.bizExt?.let {
            QuickPaySubscriptionExtra(
                bizExt = it,
                token = viewModel.subscriptionExtra.value?.token ?: "",
                signEntrance = SignEntrance.PAY_RESULT_MARKETING.type,
                signScene = SignScene.QUICK_PAY_SIGN.type
            )
        }
        QuickPayActivity.start(activity, sceneType, null, quickPayExtra, recommendLauncher)
        activity.finish()
    }

    /**
     * Passes the clicked item's children on as a MenuExtra. On a /subscription deep link with API
     * level 36 or higher, the PreBack variant starts; otherwise QuickPayActivity does. This screen
     * stays open, and an OK result through recommendLauncher reloads it.
     */
    private fun openQuickPayFromMenu(
        activity: Activity,
        scene: String,
        item: PaymentMethodAndManagerMenuItem
    ) {
        val menuExtra = MenuExtra(item.children)
        val quickPayExtra = viewModel.subscriptionExtra.value?.bizExt?.let {
            QuickPaySubscriptionExtra(
                bizExt = it,
                token = viewModel.subscriptionExtra.value?.token ?: ""
            )
        }
        if (isSubscriptionDeepLink()) {
            PreBackQuickPayActivity.start(
                activity,
                scene,
                menuExtra,
                quickPayExtra,
                recommendLauncher
            )
        } else {
            QuickPayActivity.start(
                activity,
                scene,
                menuExtra,
                quickPayExtra,
                recommendLauncher
            )
        }

    }

    /**
     * Fallback when no stored token is found. The assets summary's data is used as the token.
     * SUCCESS goes on to fetchProcessTokenByRegion, a null result or ERROR finishes the activity,
     * and any other status is ignored.
     */
    private fun observeLogin(owner: LifecycleOwner) {
        activityRef.get()?.let {
            AssetsHelper.getAssetsSummary(it).observe(owner) { result ->
                PayLogUtil.logDebugWithTag("SubscriptionObserver", "login#${result?.status}")
                if (Status.SUCCESS == result?.status) {
                    fetchProcessTokenByRegion(owner, result.data)
                } else if (result == null || Status.ERROR == result.status) {
                    activityRef.get()?.finish()
                }
            }
        }
    }

    private fun openFingerPay() {
        val context = activityRef.get() ?: return
        // Reads the launch parameters from key_open_quick_pay_verify_params and fills in the
        // process token and account token from the current subscription extra. It then starts
        // OpenFingerPayActivity and finishes this screen. A missing extra is passed on as null.
        val openFingerpayParams = context.intent?.getSerializableExtra("key_open_quick_pay_verify_params") as OpenFingerPayExtra?
        openFingerpayParams?.apply {
            this.subProcessToken = viewModel.subscriptionExtra.value?.bizExt?.processToken
        }
        openFingerpayParams?.apply {
            this.token = viewModel.subscriptionExtra.value?.token
        }
        OpenFingerPayActivity.start(context, openFingerpayParams)
        context.finish()
    }

    private fun openQuickPayFromPayScene() {
        val context = activityRef.get() ?: return
        // Same as openFingerPay, but only subProcessToken is filled in before
        // OpenQuickPayFromPaySceneActivity starts.
        val quickPayVerifyParams = context.intent?.getSerializableExtra("key_open_quick_pay_verify_params") as QuickPayVerifyExtra?
        quickPayVerifyParams?.apply {
            this.subProcessToken = viewModel.subscriptionExtra.value?.bizExt?.processToken
        }
        OpenQuickPayFromPaySceneActivity.start(context, quickPayVerifyParams)
        context.finish()
    }

    /**
     * Used for response code 20206 from getProcessToken. getAssetsDetail supplies a new token and
     * getProcessToken is tried again with the same country code. Any status other than SUCCESS
     * finishes the activity.
     */
    private fun observeVerifyToken(owner: LifecycleOwner, countryCode: String) {
        val activity = activityRef.get() ?: return
        AssetsHelper.getAssetsDetail(activity).observe(owner) {
            if (Status.SUCCESS == it.status) {
                getProcessToken(owner, it.data, countryCode)
            } else {
                activity.finish()
            }
        }
    }

    /**
     * Sets tipText to true on both SUCCESS and ERROR, so an empty or failed marketing call never
     * blocks rendering; only marketingText stays unset then. Other statuses change nothing.
     */
    fun observeMarketingMessage(
        owner: LifecycleOwner,
        param: MarketingMessageParam
    ) {
        PayLogUtil.logInfoWithTag("SubscriptionObserver", "getMarketingTextMessage")
        viewModel.loadMarketingText(param).observe(owner) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "getMarketingTextMessage success")
                    val marketingTextResponse = response.data
                    if (marketingTextResponse != null) {
                        viewModel.marketingText.value = marketingTextResponse
                        viewModel.tipText.value = true
                        // An existing payText is kept, and the recommend red point fills it only
                        // while it is null. For example, after the pay-type result clears payText
                        // to null, the next successful response fills it again.
                        viewModel.payText.value = viewModel.payText.value
                            ?: response.data?.recommend?.redPoint
                        PayLogUtil.logInfoWithTag("SubscriptionObserver", "queryMarketingTextMessageDone true")
                    } else {
                        PayLogUtil.logWarnWithTag("SubscriptionObserver", "getMarketingTextMessage data is null")
                        viewModel.tipText.value = true
                    }
                }

                // Errors are logged, and tipText is still set so the menu renders without
                // marketing text.
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        "SubscriptionObserver",
                        "getMarketingTextMessage error code=${response.code},message=${response.message}"
                    )
                    viewModel.tipText.value = true
                }

                else -> {}
            }
        }
    }

    private fun loadSubscriptionAndMarketing(
        owner: LifecycleOwner,
        processToken: String,
        countryCode: String
    ) {
        // The menu request and the marketing request start together and do not wait for each
        // other. observeSubscriptionData renders once each has set its flag.
        loadSubscriptionContent(owner, processToken, countryCode)
        observeMarketingMessage(owner, MarketingMessageParam(processToken, countryCode = countryCode))
    }

    private fun fetchProcessTokenByRegion(owner: LifecycleOwner, token: String?) {
        // Loading is shown here. getProcessToken hides it on error; on success it stays until
        // fetchSubscriptionList answers.
        showLoading()
        val regionSetting = activityRef.get()?.intent?.getStringExtra("key_subscription_region_params")
        val regionMark = PhoneSystemHelper.currentRegion
        PayLogUtil.logInfoWithTag(
            "SubscriptionObserver",
            "regionMark not use  --  regionSetting $regionMark countryCode: $regionSetting"
        )
        // A non-empty key_subscription_region_params extra wins over
        // PhoneSystemHelper.currentRegion. When both are null or empty the activity finishes.
        val countryCode: String? = if (TextUtils.isEmpty(regionSetting)) regionMark else regionSetting
        if (!TextUtils.isEmpty(countryCode)) {
            getProcessToken(owner, token, countryCode ?: "")
        } else {
            activityRef.get()?.finish()
        }
    }

    private fun fetchSubscriptionList(owner: LifecycleOwner, menuTree: MenuTree) {
        PayLogUtil.logInfoWithTag("SubscriptionObserver", "getSubscriptionList")
        showLoading()
        viewModel.loadSubscribeMenu(menuTree).observe(owner) {
            when (it.status) {
                Status.SUCCESS -> {
                    // LiveData's setValue notifies active observers at once, so the routing
                    // observer for unsignSuccess runs here, before the lists below are stored.
                    viewModel.unsignSuccess.value = true
                    hideLoading()
                    val subscribeMenuList = it.data
                    if (subscribeMenuList != null) {
                        PayLogUtil.logInfoWithTag(
                            "SubscriptionObserver",
                            "getSubscriptionList success one.size=${subscribeMenuList.paymentMethodAndManager?.paymentMethodAndManagerMenuList?.size}" +
                                " two.size=${subscribeMenuList.subscribeAndOrder?.subscribeAndOrderMenuList?.size}" +
                                " three.size=${subscribeMenuList.virtualAsset?.virtualAssetMenuList?.size}" +
                                "four.size=${subscribeMenuList.paymentSettings?.paymentSettingsMenuList?.size}" +
                                "five.size=${subscribeMenuList.invoiceCenter?.invoiceCenterMenuList?.size}"
                        )
                        // Treated as empty only when all five lists are null or empty. Then the
                        // no-content state is shown and nothing is stored, so autoRenewEnabled is
                        // not set by this response.
                        if ((subscribeMenuList.paymentMethodAndManager
                                ?.paymentMethodAndManagerMenuList.isNullOrEmpty())
                            && (subscribeMenuList.subscribeAndOrder?.subscribeAndOrderMenuList.isNullOrEmpty())
                            && (subscribeMenuList.virtualAsset?.virtualAssetMenuList.isNullOrEmpty())
                            && subscribeMenuList.paymentSettings?.paymentSettingsMenuList.isNullOrEmpty()
                            && subscribeMenuList.invoiceCenter?.invoiceCenterMenuList.isNullOrEmpty()
                        ) {
                            PayLogUtil.logWarnWithTag("SubscriptionObserver", "getSubscriptionList all list is null or size is 0")
                            showNoContent()
                            return@observe
                        }
                        viewModel.paymentMethods.value = subscribeMenuList.paymentMethodAndManager
                        viewModel.subscribeAndOrder.value = subscribeMenuList.subscribeAndOrder
                        viewModel.virtualAsset.value = subscribeMenuList.virtualAsset
                        viewModel.paymentSettings.value = subscribeMenuList.paymentSettings
                        // A missing invoice center falls back to the built-in menu, so section
                        // five appears even when the server sends none.
                        viewModel.invoiceCenter.value =
                            subscribeMenuList.invoiceCenter ?: buildInvoiceCenter()
                        // Set only after all five sections are stored, because the zipped observer
                        // reads them as soon as this flag and tipText are both true.
                        viewModel.autoRenewEnabled.value = true
                        PayLogUtil.logInfoWithTag("SubscriptionObserver", "querySubscriptionListDone true")

                        val otherMenu = subscribeMenuList.others?.othersMenuList
                        if (otherMenu.isNullOrEmpty()) {
                            PayLogUtil.logWarnWithTag(
                                "SubscriptionObserver",
                                "getSubscriptionList otherMenu is null size is 0"
                            )
                        } else {
                            // Without a toolbar or an activity the toolbar menu is skipped. The
                            // sections stored above still render.
                            val toolbar = viewWrapper.toolbar ?: return@observe
                            val activity = activityRef.get() ?: return@observe
                            // Drop menu entries whose function code is 100
                            subscribeMenuList.others?.let { others ->
                                others.othersMenuList = subscribeMenuList.others?.othersMenuList
                                    ?.filter { menu -> SubscriptionFunctionCodes.functionCodes[menu.menuCode] != 100 }
                                    ?.toList()
                            }
                            // In the China flavor, entries whose function code maps to 103 get the
                            // help_and_service title instead of the server's.
                            subscribeMenuList.others?.othersMenuList?.forEach { menu ->
                                if (SubscriptionFunctionCodes.functionCodes[menu.menuCode] == 103 && BizHelper.isFlavorChina) {
                                    menu.title = activity.getString(R.string.help_and_service)
                                }
                            }
                            // populateToolbarMenu gets a copy of the filtered list and the
                            // business fields, and any of them can be null.
                            MenuObserver().populateToolbarMenu(
                                activity,
                                toolbar,
                                subscribeMenuList.others?.othersMenuList?.toList(),
                                viewModel.subscriptionExtra.value?.bizExt?.processToken,
                                viewModel.subscriptionExtra.value?.bizExt?.countryCode,
                                viewModel.subscriptionExtra.value?.bizExt?.partnerCode,
                                viewModel.subscriptionExtra.value?.bizExt?.currency,
                                viewModel.subscriptionExtra.value?.token,
                                viewModel.subscriptionExtra.value?.bizExt
                            )
                        }
                    } else {
                        PayLogUtil.logWarnWithTag("SubscriptionObserver", "getSubscriptionList data is null")
                        showNoContent()
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        "SubscriptionObserver",
                        "getSubscriptionList error code=${it.code},message=${it.message}"
                    )
                    // unsignSuccess is also set on error so that deep-link routing still runs. The
                    // server-error state clears the toolbar menu and hides every section.
                    viewModel.unsignSuccess.value = true
                    showServerError()
                    hideLoading()
                }

                else -> {}
            }
        }
    }

    /**
     * Each emission goes through the when below; statuses other than SUCCESS and ERROR are
     * ignored.
     */
    private fun getProcessToken(owner: LifecycleOwner, token: String?, countryCode: String) {
        viewModel.loadProcessToken(token ?: "", countryCode).observe(owner) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    // A SUCCESS without data is ignored, and nothing else changes.
                    val processTokenInfo = response.data ?: return@observe
                    // The view model gets the application together with the country code from the
                    // response.
                    activityRef.get()?.application?.apply {
                        viewModel.initApplication(this, processTokenInfo.countryCode)
                    }
                    // subscriptionExtra is set before processTokenInfo on purpose. Setting
                    // processTokenInfo fires the observer that starts loading, and
                    // loadSubscriptionContent reads subscriptionExtra to report the pay type. The
                    // partner field is merchantNo in the China flavor and kbPartnerCode otherwise.
                    viewModel.subscriptionExtra.value = SubscriptionExtra(
                        BizExt(
                            processTokenInfo.countryCode ?: "",
                            processTokenInfo.merchantNo ?: "",
                            "",
                            "",
                            processTokenInfo.processToken ?: "",
                            currency = processTokenInfo.currencyCode
                        ),
                        token,
                        if (BizHelper.isFlavorChina) {
                            processTokenInfo.merchantNo
                        } else {
                            processTokenInfo.kbPartnerCode
                        }
                    )
                    // Assigning this starts the load through the processTokenInfo observer in
                    // observeViewModel. The same flavor rule picks the last field.
                    viewModel.processTokenInfo.value = ProcessTokenInfo(
                        processTokenInfo.processToken,
                        processTokenInfo.expireTime,
                        processTokenInfo.userIdMd5,
                        processTokenInfo.countryCode,
                        processTokenInfo.currencyCode,
                        processTokenInfo.merchantServiceMode,
                        processTokenInfo.merchantNo,
                        processTokenInfo.subMerchantNo,
                        if (BizHelper.isFlavorChina) {
                            processTokenInfo.merchantNo
                        } else {
                            processTokenInfo.kbPartnerCode
                        }
                    )
                    viewModel.agreementChecked.value = true
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "account countryCode: ${processTokenInfo.countryCode}")
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "SubscriptionObserver",
                        "getProcessToken code:${response.code} msg:${response.message}"
                    )
                    hideLoading()
                    // 20205 shows the account dialog, and its callback finishes the activity.
                    // 20206 gets a fresh token through observeVerifyToken and retries. Any other
                    // code shows a toast resolved against PayCodeRegistry.mergedCodes and
                    // finishes.
                    if (response.code == "20205") {
                        val activity = activityRef.get() ?: return@observe
                        verifyDialog = AssetsHelper.showAccountDialog(
                            activity, false, countryCode
                        ) { activity.finish() }
                    } else if (response.code == "20206") {
                        observeVerifyToken(owner, countryCode)
                    } else {
                        ErrorMessageHelper.showErrorToast(
                            response.code,
                            response.message,
                            PayCodeRegistry.mergedCodes
                        )
                        activityRef.get()?.finish()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Also called directly by the coin-recharge result, which reloads the menus without a new
     * marketing request.
     */
    private fun loadSubscriptionContent(
        owner: LifecycleOwner,
        processToken: String?,
        countryCode: String?
    ) {
        // Connectivity is checked before every load. Offline, loading is hidden, the no-network
        // state is shown and unsignSuccess is still set so that routing runs.
        if (NetworkUtils.isNetworkConnected(AppRuntime.getAppContext()).not()) {
            hideLoading()
            showNoNetwork()
            viewModel.unsignSuccess.value = true
            return
        }
        fetchSubscriptionList(owner, MenuTree(processToken, countryCode ?: ""))
        // The pay-type report is sent only when subscriptionExtra is already known.
        viewModel.subscriptionExtra.value?.let { extra ->
            viewModel.reportPayType(AppRuntime.getAppContext().packageName, extra.token ?: "")
        }
    }

    private fun showNoNetwork() {
        // Status 2 with an empty description.
        showAbnormalState(2)
    }

    private fun showNoContent() {
        // Status 0 with the no-content text from resources.
        val description = AppRuntime.getAppContext().getString(R.string.opay_paysub_no_content)
        showAbnormalState(0, description)
    }

    private fun showServerError() {
        // Status 1 with an empty description.
        showAbnormalState(1)
    }

    /**
     * Resets the toolbar and its menu, hides the scroll view and all five RecyclerViews, then
     * shows the abnormal view with the given status and description. A later successful render
     * hides the abnormal view again.
     */
    private fun showAbnormalState(
        status: Int,
        description: String = ""
    ) {
        hideMenu()
        viewWrapper.scrollView?.visibility = View.GONE
        viewWrapper.channelList?.visibility = View.GONE
        viewWrapper.signList?.visibility = View.GONE
        viewWrapper.orderList?.visibility = View.GONE
        viewWrapper.historyList?.visibility = View.GONE
        viewWrapper.productList?.visibility = View.GONE
        viewWrapper.abnormalView?.apply {
            visibility = View.VISIBLE
            showStatus(status, description)
        }
    }

    private fun showLoading() {
        // Skipped on the verify-from-pay-scene and direct-fingerprint paths, which leave this
        // screen straight away. In dialog mode one dialog is created once and shown again when
        // hidden, and touches outside it do not dismiss it. Otherwise the loading container
        // replaces the content container.
        if (isOpenQuickPayVerify() || isDirectOpenFingerPay()) return
        if (useLoadingDialog) {
            activityRef.get()?.let { context ->
                if (loadingDialog == null) {
                    loadingDialog = PayDialogs.showProgressDialog(context).apply {
                        setCanceledOnTouchOutside(false)
                    }
                }
                if (!loadingDialog!!.isShowing) {
                    loadingDialog!!.show()
                }
            }
        } else {
            viewWrapper.relativeContainer?.visibility = View.VISIBLE
            viewWrapper.containerLayout?.visibility = View.GONE
        }
    }

    private fun hideLoading() {
        // Uses the same skip rule as showLoading. In layout mode the switch back to content is
        // posted 300 ms later on a Handler for the calling thread's Looper.
        if (isOpenQuickPayVerify() || isDirectOpenFingerPay()) return
        if (useLoadingDialog) {
            loadingDialog?.let {
                // Dismiss whenever the dialog is showing, including while the activity finishes.
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } else {
            Handler().postDelayed({
                viewWrapper.relativeContainer?.visibility = View.GONE
                viewWrapper.containerLayout?.visibility = View.VISIBLE
            }, 300L)
        }
    }

    private fun isSubscriptionDeepLink(): Boolean {
        // True only for a /subscription path, ignoring case, on API level 36 or higher. This
        // selects the PreBack variants of the quick-pay and fast-pay screens.
        val hitOsVersion = Build.VERSION.SDK_INT >= 36
        PayLogUtil.logInfoWithTag("SubscriptionObserver", "hitOsVersion : $hitOsVersion")
        val data = activityRef.get()?.intent?.data
        return "/subscription".equals(data?.path, true) && hitOsVersion
    }

    private fun isDirectOpenFingerPay(): Boolean {
        val data = activityRef.get()?.intent?.data
        // Case-insensitive match on the whole intent data path; a missing intent or data gives
        // false.
        return "/directopenfingerpay".equals(data?.path, true)
    }

    private fun isOpenQuickPayVerify(): Boolean {
        val data = activityRef.get()?.intent?.data
        // Case-insensitive match on the whole path. Besides routing, it also switches off
        // showLoading and hideLoading.
        return "/openquickpayverify".equals(data?.path, true)
    }

    private fun handlePassAndFingerStatus(
        activity: FragmentActivity,
        resource: Resource<PassAndFingerStatusResponse>?
    ) {
        // On SUCCESS a banner entrance is tracked and quick pay opens, which finishes this
        // activity. The scene is the pay-type list when quickPayStatus equals
        // QuickPayStatus.VALID, otherwise the recommend scene. On ERROR the main container is
        // revealed. Null and other statuses are ignored.
        when (resource?.status) {
            Status.SUCCESS -> {
                viewModel.trackEntrance("banner")
                val openQuickStatus = resource.data?.quickPayStatus == QuickPayStatus.VALID.value
                PayLogUtil.logInfoWithTag("SubscriptionObserver", "openQuickStatus:$openQuickStatus")
                launchQuickPayActivity(
                    activity,
                    (if (openQuickStatus) QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE else QuickPayScene.QUICK_PAY_RECOMMEND_SCENE).value
                )
            }

            Status.ERROR -> {
                viewWrapper.containerLayout?.visibility = View.VISIBLE
            }

            else -> {}
        }
    }

    private fun showSubThreeList(
        virtualAsset: VirtualAsset? = null,
        marketingTextResponse: MarketingTextResponse? = null
    ) {
        // Click handler for section three. Each branch sends a checkSubscription usage event with
        // its own label, and the default branch uses the item's menuCode. The event goes out only
        // when subscriptionExtra is set.
        val onItemClick: (Int, VirtualAssetMenuItem) -> Unit = { code, item ->
            when (code) {
                // Opens the item's link in a web container. A null link is only logged.
                7 -> {
                    viewModel.subscriptionExtra.value?.let { extra ->
                        viewModel.checkSubscription(AppRuntime.getAppContext().packageName, "cocoin", extra.token ?: "")
                    }
                    activityRef.get()?.let {
                        val linkUrl = item.linkUrl
                        if (linkUrl != null) {
                            WebViewContainerHelper.openWebContainer(
                                it,
                                viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: "",
                                linkUrl,
                                null
                            )
                        } else {
                            PayLogUtil.logErrorWithTag("SubscriptionObserver", "menuCode: ${item.menuCode} linkUrl: null;")
                        }
                    }
                }

                // Opens the voucher route and passes the process-token fields plus the item's
                // children. Each field may be null. The usage event is sent after navigation is
                // requested.
                8 -> {
                    val processToken = viewModel.processTokenInfo.value?.processToken
                    val countryCode = viewModel.processTokenInfo.value?.countryCode
                    val currencyCode = viewModel.processTokenInfo.value?.currencyCode
                    val merchantNo = viewModel.processTokenInfo.value?.merchantNo

                    ARouter.getInstance().build("/PaySubscription/voucher")
                        .withString("processToken", processToken)
                        .withString("token", viewModel.subscriptionExtra.value?.token)
                        .withString("countryCode", countryCode)
                        .withString("currencyCode", currencyCode)
                        .withString("merchantNo", merchantNo)
                        .withSerializable("extra_menu", MenuExtra(item.children))
                        .navigation(activityRef.get())
                    viewModel.subscriptionExtra.value?.let { extra ->
                        viewModel.checkSubscription(AppRuntime.getAppContext().packageName, "cocoin_vou", extra.token ?: "")
                    }
                }

                // Starts PointsActivity with the whole subscription extra, which may be null, and
                // the item's children.
                9 -> {
                    activityRef.get()?.apply {
                        PointsActivity.start(
                            this,
                            viewModel.subscriptionExtra.value,
                            MenuExtra(item.children)
                        )
                    }
                    viewModel.subscriptionExtra.value?.let { extra ->
                        viewModel.checkSubscription(AppRuntime.getAppContext().packageName, "points", extra.token ?: "")
                    }

                }

                else -> {

                    // Any other code reports the item's menuCode, or an empty label, and opens the
                    // link in a web view. Nothing opens when the link is null.
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "start linkUrl: ${item.linkUrl}")
                    viewModel.subscriptionExtra.value?.let { extra ->
                        viewModel.checkSubscription(AppRuntime.getAppContext().packageName, item.menuCode ?: "",
                            extra.token ?: "")
                    }

                    activityRef.get()?.let { context ->
                        item.linkUrl?.let { url ->
                            WebViewContainerHelper.openLinkInWebView(
                                context,
                                viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: "",
                                viewModel.subscriptionExtra.value?.token ?: "",
                                url
                            )
                        }
                    }
                }
            }
        }
        // A new adapter on each render. Marketing text is null on the first pass and filled in
        // when observeSubscriptionData rebuilds the section.
        threeAdapter = SubThreeAdapter(marketingTextResponse, onItemClick)
        viewWrapper.orderList?.apply {
            UiHelper.disableScroll(this)
            UiHelper.setupRecyclerView(this)
            adapter = threeAdapter
            (adapter as SubThreeAdapter)
                .submitList(virtualAsset?.virtualAssetMenuList)
        }
    }

    private fun showSubFourList(paymentSettings: PaymentSettings) {
        // Only code 9 is handled, and other codes do nothing. The title passed on is the first
        // MORE_FUNCTIONS item's title, or null when there is none.
        val onItemClick: (Int, PaymentSettingsMenuItem) -> Unit = { code, _ ->
            if (code == 9) {
                viewModel.subscriptionExtra.value?.let { extra ->
                    viewModel.checkSubscription(AppRuntime.getAppContext().packageName, "payment_setup", extra.token ?: "")
                }
                // On the /subscription deep link at API level 36 or higher, PreBackFastPayActivity
                // opens with payTypeLauncher. Otherwise openPayTypeSelector runs. Both branches
                // report the pay click.
                if (isSubscriptionDeepLink()) {
                    activityRef.get()?.let {
                        val paymentSettingsMenu = paymentSettings.paymentSettingsMenuList?.firstOrNull { menu -> menu.menuCode == "MORE_FUNCTIONS" }
                        PreBackFastPayActivity.start(
                            it,
                            viewModel.subscriptionExtra.value?.token ?: "",
                            viewModel.subscriptionExtra.value?.bizExt,
                            paymentSettingsMenu?.title,
                            payTypeLauncher
                        )
                    }
                    viewModel.subscriptionExtra.value?.let { extra ->
                        viewModel.reportPayClick(
                            AppRuntime.getAppContext().packageName,
                            extra.token ?: ""
                        )
                    }
                } else {
                    val paymentSettingsMenu = paymentSettings.paymentSettingsMenuList?.firstOrNull { menu -> menu.menuCode == "MORE_FUNCTIONS" }
                    openPayTypeSelector(paymentSettingsMenu?.title)
                    viewModel.subscriptionExtra.value?.let { extra ->
                        viewModel.reportPayClick(
                            AppRuntime.getAppContext().packageName,
                            extra.token ?: ""
                        )
                    }
                }
            }
        }
        // A new adapter on each render, attached without a layout-manager setup call, unlike
        // sections one and three.
        fourAdapter = SubFourAdapter(paymentSettings, onItemClick)
        viewWrapper.historyList?.apply {
            UiHelper.disableScroll(this)
            adapter = fourAdapter
            (adapter as SubFourAdapter)
                .submitList(paymentSettings.paymentSettingsMenuList)
        }
    }

    private fun showSubFiveList(invoiceCenter: InvoiceCenter) {
        // Only code 10 is handled. It reports an invoice_center event and opens the item's link in
        // a web container; a null link is only logged.
        val onItemClick: (Int, InvoiceCenterMenuItem) -> Unit = { code, item ->
            if (code == 10) {
                viewModel.subscriptionExtra.value?.let { extra ->
                    viewModel.checkSubscription(AppRuntime.getAppContext().packageName,
                        "invoice_center", extra.token ?: "")
                }
                activityRef.get()?.let {
                    val linkUrl = item.linkUrl
                    if (linkUrl != null) {
                        WebViewContainerHelper.openWebContainer(
                            it,
                            viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: "",
                            linkUrl,
                            null
                        )
                    } else {
                        PayLogUtil.logErrorWithTag("SubscriptionObserver", "Invoice Center linkUrl is null")
                    }
                }
            }
        }
        // A new adapter on each render, built from the same InvoiceCenter, whether the server sent
        // it or it is the built-in fallback.
        fiveAdapter = SubFiveAdapter(invoiceCenter, onItemClick)
        viewWrapper.productList?.apply {
            UiHelper.disableScroll(this)
            adapter = fiveAdapter
            (adapter as SubFiveAdapter)
                .submitList(invoiceCenter.invoiceCenterMenuList)
        }
    }

    // Fallback invoice center menu used when the server returns none
    private fun buildInvoiceCenter(): InvoiceCenter {
        // Three child entries, each with a fixed title repeated in its first two fields, empty
        // strings in the next two, its own function code and no children.
        val titleManager = ChildrenMenuItem("抬头管理", "抬头管理", "", "", "TITLE_MANAGER_FUNCTION", null)
        val emailManager = ChildrenMenuItem("邮箱管理", "邮箱管理", "", "", "EMAIL_MANAGER_FUNCTION", null)
        val invoiceDescription = ChildrenMenuItem("开票说明", "开票说明", "", "", "INVOICE_DESCRIPTION_FUNCTION", null)
        // The parent entry has null values where the children have empty strings and holds the
        // three children in a fixed order.
        val invoiceCenterMenu = InvoiceCenterMenuItem(
            "发票中心",
            "发票中心",
            null,
            null,
            "INVOICE_CENTER_FUNCTION",
            listOf(titleManager, emailManager, invoiceDescription)
        )
        // Wrapped as a one-item list, so section five always has exactly one entry when this
        // fallback is used.
        return InvoiceCenter(listOf(invoiceCenterMenu))
    }

    /**
     * Runs only with a live activity; otherwise neither callback is ever called. Loading is shown
     * for the request and hidden on SUCCESS or ERROR. onSuccess runs only when the response
     * reports success and identityVerifyResult is true; every other outcome calls onError with a
     * message.
     */
    private fun verifyIdentityOnServer(
        token: String,
        processToken: String,
        identityTicket: String,
        countryCode: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        activityRef.get()?.let { activity ->
            PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - 开始服务端身份验证")
            // The identity ticket is logged cut to its first eight characters.
            PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - 参数: processToken=$processToken, ticket=${identityTicket.take(8)}..., countryCode=$countryCode")
            showLoading()
            val hostPlatform = AppInfo.getMetaDataValue(activity, "HOST_PLATFORM")
            // Only the exact value ATLAS is kept. Any other or missing metadata value maps to MSP.
            val platform = if (hostPlatform == "ATLAS") "ATLAS" else "MSP"
            PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - HOST_PLATFORM: $hostPlatform, 设置platform: $platform")

            val param = IdentityVerifyParam(
                token,
                processToken,
                identityTicket,
                platform,
                countryCode
            )

            PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - 发起服务端验证请求")
            // Observed with the activity as owner, so the callbacks can still run after the screen
            // state changes, for as long as the activity lifecycle is active.
            viewModel.verifyIdentity(param).observe(activity) { response ->
                PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - 收到服务端响应, status: ${response.status}")
                when (response.status) {
                    Status.SUCCESS -> {
                        hideLoading()
                        val result = response.data
                        PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - 原始响应数据: $result")
                        PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - response.data: ${result?.data}")
                        PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - response.error: ${result?.error}")

                        // A missing data object or a null result counts as false.
                        val verifyResult = result?.data?.identityVerifyResult ?: false

                        PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - 请求成功, response.success: ${result?.success}, identityVerifyResult: $verifyResult")

                        if (result?.success == true && verifyResult) {
                            PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - 服务端身份验证成功")
                            onSuccess()
                        } else {
                            // Missing error fields fall back to a fixed code and a fixed message,
                            // and only the message reaches onError.
                            val errorCode = result?.error?.code ?: "UNKNOWN"
                            val errorMsg = result?.error?.message ?: "身份验证失败"
                            PayLogUtil.logErrorWithTag("SubscriptionObserver", "verifyIdentityOnServer - 服务端身份验证失败, success: ${result?.success}, verifyResult: $verifyResult, code: $errorCode, msg: $errorMsg")
                            onError(errorMsg)
                        }
                    }
                    Status.ERROR -> {
                        hideLoading()
                        // Transport failures pass response.message, or a fixed default, to
                        // onError.
                        val errorMsg = response.message ?: "网络请求失败"
                        PayLogUtil.logErrorWithTag("SubscriptionObserver", "verifyIdentityOnServer - 服务端身份验证请求失败: $errorMsg")
                        onError(errorMsg)
                    }
                    Status.LOADING -> {
                        PayLogUtil.logInfoWithTag("SubscriptionObserver", "verifyIdentityOnServer - 正在加载中...")
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * First step after the statement check. A non-empty stored token goes straight to the region
     * lookup. A null or empty one hides loading and falls back to observeLogin.
     */
    private fun getTokenAsync(owner: LifecycleOwner) {
        activityRef.get()?.let {
            showLoading()
            AssetsHelper.getAssetsText(it).observe(owner) { token ->
                PayLogUtil.logDebugWithTag("SubscriptionObserver", "getTokenAsync#${token?.take(8)}...")
                // TextUtils.isEmpty treats null and an empty string alike.
                if (!TextUtils.isEmpty(token)) {
                    fetchProcessTokenByRegion(owner, token)
                } else {
                    hideLoading()
                    observeLogin(owner)
                }
            }
        }
    }

    private fun finishActivity() {
        // Used by the toolbar's back button; does nothing if the activity is already gone.
        activityRef.get()?.finish()
    }

    private fun reportPaymentManagement() {
        // Sends the payment_management event only when subscriptionExtra is set.
        viewModel.subscriptionExtra.value?.let {
            viewModel.checkSubscription(AppRuntime.getAppContext().packageName, "payment_management", it.token ?: "")
        }
    }

    /**
     * Code 2 opens the pay-type list scene. Code 3 first sets payText to HIDED and then opens the
     * recommend scene. Every code, including unknown ones, still reports payment_management
     * afterwards.
     */
    private fun handleMenuClick(code: Int, item: PaymentMethodAndManagerMenuItem) {
        when (code) {
            2 -> {
                activityRef.get()?.let { context ->
                    openQuickPayPaymentList(context, item)
                }
            }

            3 -> {
                activityRef.get()?.let { context ->
                    viewModel.payText.value = RedPointStatus.HIDED.value
                    openQuickPayRecommend(context, item)
                }
            }
        }
        reportPaymentManagement()
    }

    /**
     * Opens quick pay in the pay-type list scene, and only while the referenced activity is still
     * alive.
     */
    private fun openQuickPayPaymentList(activity: Activity, item: PaymentMethodAndManagerMenuItem) {
        if (activityRef.get() != null) {
            openQuickPayFromMenu(activity, QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value, item)
        }
    }

    /**
     * Opens quick pay in the recommend scene, and only while the referenced activity is still
     * alive.
     */
    private fun openQuickPayRecommend(activity: Activity, item: PaymentMethodAndManagerMenuItem) {
        if (activityRef.get() != null) {
            openQuickPayFromMenu(activity, QuickPayScene.QUICK_PAY_RECOMMEND_SCENE.value, item)
        }
    }

    /**
     * Registers five launchers in a fixed order. AndroidX matches launchers by registration order,
     * so they must be registered unconditionally and in the same order each time the activity is
     * created. A null activity registers none of them.
     */
    private fun registerActivityResults(owner: LifecycleOwner) {
        activityRef.get()?.let { activity ->
            payTypeLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            }
            // On OK, reloads only the menu content with the stored process token and country code,
            // without a new marketing request.
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                PayLogUtil.logInfoWithTag("SubscriptionObserver", "CoinRecharge Call back")
                if (it.resultCode == Activity.RESULT_OK) {
                    viewModel.subscriptionExtra.value?.let { extra ->
                        extra.bizExt?.let { bizExt ->
                            loadSubscriptionContent(owner, bizExt.processToken, bizExt.countryCode)
                        }
                    }
                }
            }
            // On OK, triggers a full reload. When extra_back_finish equals
            // extra_back_finish_value, payText is also cleared, so the next marketing response can
            // fill in the red point again.
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "PaytypeActivity call back")
                    viewModel.loadingState.value = true
                    val backFinish = it.data?.getStringExtra("extra_back_finish")
                    if (backFinish == "extra_back_finish_value") {
                        viewModel.payText.value = null
                    }
                }
            }
            // The launcher passed to the quick-pay screens; an OK result triggers a full reload.
            recommendLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "recommendActivity call back")
                    viewModel.loadingState.value = true
                }
            }
            // On OK, triggers a full reload through loadingState.
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    PayLogUtil.logInfoWithTag("SubscriptionObserver", "SubscribeActivity call back")
                    viewModel.loadingState.value = true
                }
            }
        }
    }

    private fun initAfterCta(owner: LifecycleOwner) {
        // Order matters: the view model is initialized and the toolbar reset before the observers
        // are attached. bindAbnormalClick comes before getTokenAsync, which starts the token chain
        // that ends in setting processTokenInfo.
        viewModel.initialize(AppRuntime.getAppContext())
        hideMenu()
        observeViewModel(owner)
        bindAbnormalClick()
        getTokenAsync(owner)
    }

    private fun ctaCheck(owner: LifecycleOwner) {
        val activity = activityRef.get() ?: return

        // When the enhance service is enabled, loading waits for the statement result. SUCCESS
        // initializes the view model with the application and no country, then continues. ERROR
        // finishes the activity. Other statuses wait.
        if (PermissionStatementHelper.isEnhanceServiceEnabled(activity)) {
            statementObserver.result.observe(owner) {
                when (it.status) {
                    Status.SUCCESS -> {
                        activityRef.get()?.let { current ->
                            viewModel.initApplication(current.application, null)
                        }
                        initAfterCta(owner)
                    }

                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag("SubscriptionObserver", "CTA ERROR")
                        activity.finish()
                    }

                    else -> {}
                }
            }
            // The statement's callback loads the privacy policy. At that point subscriptionExtra
            // may not be set yet, and then every part of the request is built from empty strings.
            statementObserver.showStatement(activity) {
                activityRef.get()?.let { ctx ->
                    loadPrivacyPolicy(viewModel.subscriptionExtra.value, owner, ctx)
                }
            }
            // Returning here makes initAfterCta run only from the statement's SUCCESS result on
            // this path.
            return
        }
        // Without the enhance service, loading starts straight away.
        initAfterCta(owner)
    }

    private fun hideMenu() {
        // Resets the toolbar to the default title, left-aligned, with all menu items removed and a
        // back arrow. It is called at start-up and again by every abnormal state, so a
        // server-populated menu disappears on error.
        viewWrapper.toolbar?.apply {
            title = AppRuntime.getAppContext().getString(R.string.opay_paysub_payment_and_subscribe)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // Clicks within 500 ms of each other are debounced, so one tap finishes the activity
            // only once.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                finishActivity()
            })
        }
    }

    private fun loadPrivacyPolicy(subscriptionExtra: SubscriptionExtra?, owner: LifecycleOwner, activity: Context) {
        // Offline, a network-error toast is shown and no request is made.
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            return
        }
        // countryCode here holds the cache key built from the partner code, country code and
        // currency.
        val countryCode = ConfigHelper.buildCacheKey(
            subscriptionExtra?.bizExt?.partnerCode ?: "",
            subscriptionExtra?.bizExt?.countryCode ?: "",
            subscriptionExtra?.bizExt?.currency ?: ""
        )
        val regionMark = subscriptionExtra?.bizExt?.countryCode ?: ""
        val categoryNames = mutableListOf<String>()
        // Only the OS privacy-policy category is requested.
        categoryNames.add(FunctionProtocolType.FP_OS_PRIVACY_POLICY.type)

        val categoryNameParam = CategoryNameParam(
            regionMark,
            countryCode,
            categoryNames,
            true
        )

        // The result is handled by a new PrivacyPolicyObserver for the given context, for as long
        // as the owner is active.
        ConfigHelper.queryFunctionProtocol(categoryNameParam).observe(owner, PrivacyPolicyObserver(activity))
    }

    /**
     * Grid manager whose vertical scrolling can be turned off, so section two does not scroll on
     * its own.
     */
    class NonScrollGridLayoutManager(
        context: Context,
        spanCount: Int
    ) : GridLayoutManager(context, spanCount) {
        /**
         * Starts as true; showSubTwoList sets it to false right after creating the manager.
         */
        private var scrollEnabled = true

        fun setScrollEnabled(enabled: Boolean) {
            scrollEnabled = enabled
        }

        /**
         * Vertical scrolling is allowed only when it is enabled here and the base
         * GridLayoutManager also allows it.
         */
        override fun canScrollVertically() = scrollEnabled && super.canScrollVertically()
    }
}
