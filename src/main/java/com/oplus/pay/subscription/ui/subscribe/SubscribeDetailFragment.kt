/*
 * Shows the details of one auto-renew subscription passed in the fragment arguments and lets the
 * user cancel its automatic renewal. onViewCreated merges the signed and unsigned goods into a
 * single GoodsInfo, then hands it to the toolbar, detail-view and cancel-button setup. Cancelling
 * goes through a confirm dialog to unsignAutoRenew, which shows the lazily built loading dialog
 * and observes the view model's result; on success it sets RESULT_OK and pops the back stack. The
 * activity-scoped SubscriptionViewModel supplies the country code, token and process token for
 * service chat, analytics reports and the unsign request.
 */
package com.oplus.pay.subscription.ui.subscribe

import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.widget.DebouncedClickListener
import app.util3.ClipboardHelper
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.subscription.model.request.AutoRenewUnsign
import com.oplus.pay.subscription.model.response.GoodsInfo
import com.oplus.pay.subscription.model.response.SignedGoods
import com.oplus.pay.subscription.model.response.SubscribeAutoRenewType
import com.oplus.pay.subscription.model.response.UnsignedGoods
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import app.dialog2.PayDialogs
import ui.util.showProgressWithTips
import span.LinkSpan
import button.ButtonHelper

/**
 * Expects to be hosted in an activity with a supportFragmentManager; every exit path pops that
 * manager's back stack instead of finishing the activity.
 */
class SubscribeDetailFragment : Fragment() {

    private var toolbar: COUIToolbar? = null
    private var cancelButton: COUIButton? = null
    /**
     * Both goods fields are filled from the arguments in onViewCreated, and either may be null.
     */
    private var signedGoods: SignedGoods? = null
    private var unsignedGoods: UnsignedGoods? = null
    private var layout: COUIPercentWidthLinearLayout? = null


    /**
     * loading
     */
    private val loadingDialog: AlertDialog by lazy(LazyThreadSafetyMode.NONE) {
        // Built on first access with LazyThreadSafetyMode.NONE, so it must only be touched from
        // the main thread, and that first access needs an attached context because of
        // requireContext.
        PayDialogs.showProgressDialog(requireContext()).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Keyed to the activity, so this fragment gets the same instance, and the same
     * subscriptionExtra, as anything else in that activity that asks for SubscriptionViewModel.
     */
    private val subscriptionViewModel: SubscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity())[SubscriptionViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_subscribe_detail_fragment,
            container,
            false
        )
        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        // 安全清理Dialog
        try {
            // Dismisses a loading dialog still showing, for example when the fragment is destroyed
            // while an unsign request is pending; any exception is only logged, so teardown
            // carries on.
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "Error cleaning up dialog: ${e.message}"
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key gives null, but a value of another type under the same key would throw
        // ClassCastException at the cast.
        signedGoods = arguments?.getSerializable("extra_signed_Goods") as SignedGoods?
        unsignedGoods = arguments?.getSerializable("extra_unsigned_Goods") as UnsignedGoods?
        var goodsInfo: GoodsInfo? = null

        // 已签订的商品信息
        signedGoods?.let { goods ->
            goodsInfo = GoodsInfo(
                status = goods.status,
                businessLogoUrl = goods.businessLogoUrl,
                signStatusDesc = goods.signStatusDesc,
                transactionTime = goods.transactionTime,
                renewProductName = goods.renewProductName,
                paymentName = goods.paymentName,
                contractCode = goods.contractCode,
                merchantNo = goods.merchantNo
            )
        }

        // 未签约的商品信息，存在时覆盖已签订的商品信息
        unsignedGoods?.let { goods ->
            goodsInfo = GoodsInfo(
                status = goods.status,
                businessLogoUrl = goods.businessLogoUrl,
                signStatusDesc = goods.signStatusDesc,
                transactionTime = goods.transactionTime,
                renewProductName = goods.renewProductName,
                paymentName = goods.paymentName,
                contractCode = goods.contractCode,
                merchantNo = goods.merchantNo
            )
        }

        // All three setup steps read only the merged goodsInfo. If neither argument is present,
        // goodsInfo stays null: the detail views keep their layout values and the cancel button is
        // still shown.
        setupBackPressHandler()
        setupToolbar(view, goodsInfo)
        bindDetailViews(view, goodsInfo)
        bindCancelButton(view, goodsInfo)
    }

    private fun setupBackPressHandler() {
        // Enabled from the start and registered against viewLifecycleOwner, so the callback is
        // removed when the view is destroyed and system back pops the fragment back stack.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
        activity?.apply {
            onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
        }
    }

    private fun setupToolbar(view: View, goodsInfo: GoodsInfo?) {
        toolbar = view.findViewById(R.id.opay_libui_toolbar)
        toolbar?.apply {
            setTitle(context?.getString(R.string.opay_paysub_subscribed_service_datail))
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // The toolbar arrow pops the back stack just like system back, wrapped in
            // DebouncedClickListener with 500L.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                activity?.supportFragmentManager?.popBackStack()
            })
            // Clearing first leaves the menu holding only the items from this menu resource.
            menu.clear()
            inflateMenu(R.menu.opay_ft_pay_subscription_customer_consult)
            setOnMenuItemClickListener { menuItem ->
                if (menuItem.itemId == R.id.customer_consult) {
                    // Missing subscriptionExtra or bizExt values are sent as empty strings rather
                    // than skipping the chat.
                    activity?.let { activity ->
                        PaySettingsFacade.openServiceChat(
                            activity,
                            subscriptionViewModel.subscriptionExtra.value?.bizExt?.countryCode ?: "",
                            false,
                            subscriptionViewModel.subscriptionExtra.value?.token ?: "",
                            subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
                        )
                    }
                }
                // Returns true for every item, so each menu click counts as handled even when it
                // is not customer_consult.
                true
            }
        }
    }

    private fun bindDetailViews(view: View, goodsInfo: GoodsInfo?) {
        val img = view.findViewById<ImageView>(R.id.opay_paysub_subscribe_detail_img)
        val goodsName = view.findViewById<TextView>(R.id.opay_paysub_subscribe_detail_goodsname)
        val status = view.findViewById<TextView>(R.id.opay_paysub_subscribe_detail_status)
        val payType = view.findViewById<TextView>(R.id.opay_paysub_subscribe_detail_paytype)
        val signTime = view.findViewById<TextView>(R.id.opay_paysub_subscribe_detail_time)
        val autoPayTime = view.findViewById<TextView>(R.id.opay_paysub_subscribe_suc_time)
        val orderId = view.findViewById<TextView>(R.id.opay_paysub_subscribe_detail_order)
        // The layout's parent-child hierarchy flag follows whether the activity is treated as
        // large-screen.
        layout = view.findViewById<COUIPercentWidthLinearLayout>(R.id.opay_paysub_subscribe_detail_linear_layout)?.apply {
            setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(requireActivity()))
        }

        // 上报页面曝光
        subscriptionViewModel.reportCommodityStatus(
            goodsInfo?.renewProductName ?: "",
            goodsInfo?.signStatusDesc ?: "",
            subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
        )

        // With a null goodsInfo, no view below is filled, although the exposure report above has
        // already been sent with empty strings.
        goodsInfo?.let { goods ->
            img?.apply {
                goods.businessLogoUrl?.let {
                    // Only runs when a logo URL exists; the partner icon drawable is passed to the
                    // loader along with the URL.
                    ImageLoader.loadRoundedImage(
                        this,
                        it,
                        5,
                        com.oplus.pay.R.drawable.opay_ft_pay_subscription_opay_paysub_billdetail_parnter_icon
                    )
                }
            }
            goodsName?.text = goods.renewProductName
            status?.apply {
                // An unsigned subscription shows its status in the error color and any other
                // status in the primary label color; no color is set while the fragment has no
                // context.
                if (goods.status == SubscribeAutoRenewType.AUTO_RENEW_UNSIGN.value) {
                    this@SubscribeDetailFragment.context?.let {
                        setTextColor(it.getColor(R.color.coui_color_error))
                    }
                } else {
                    this@SubscribeDetailFragment.context?.let {
                        setTextColor(it.getColor(R.color.coui_color_label_primary))
                    }
                }
                text = goods.signStatusDesc
            }
            payType?.text = goods.paymentName
            signTime?.apply {
                text = goods.transactionTime
                // The auto-payment time label is replaced only for unsigned subscriptions;
                // otherwise it keeps the text from the layout.
                if (goods.status == SubscribeAutoRenewType.AUTO_RENEW_UNSIGN.value) {
                    autoPayTime?.text = this@SubscribeDetailFragment.context
                        ?.getString(R.string.opay_paysub_subscribed_cancel_auto_payment_time)
                }
            }
            orderId?.apply {
                // A null or empty contract code leaves the order view untouched.
                goods.contractCode?.let {
                    if (it.isNotEmpty()) {
                        setCopyableOrderText(this, it)
                    }
                }
            }
        }
    }

    private fun bindCancelButton(view: View, goodsInfo: GoodsInfo?) {
        cancelButton = view.findViewById(R.id.opay_paysub_cancel_auto_renew_btn)
        // The button is shown for every status except AUTO_RENEW_UNSIGN, a null goodsInfo
        // included, since null compared with the enum value counts as different.
        if (goodsInfo?.status != SubscribeAutoRenewType.AUTO_RENEW_UNSIGN.value) {
            cancelButton?.visibility = View.VISIBLE
            cancelButton?.let { button ->
                ButtonHelper(button, 6)
            }
            cancelButton?.setOnClickListener {
                showCancelAutoRenewDialog(goodsInfo)
            }
        } else {
            cancelButton?.visibility = View.GONE
        }
    }

    /**
     * 设置可复制的订单号文本
     */
    private fun setCopyableOrderText(textView: TextView, content: String) {
        // 构建显示内容：订单号 + 复制按钮文字
        val copyText = getString(R.string.opay_paysub_copy)
        // Two spaces separate the code from the copy label. Example: with content "A1" and a copy
        // label "Copy", the text is "A1  Copy", start is 4 and the span covers indices 4 to 8.
        val displayText = "$content  $copyText"
        val spannableStringBuilder = SpannableStringBuilder(displayText)

        // 复制按钮文字的起始位置
        val start = displayText.indexOf(copyText)

        // 创建复制链接点击事件
        val copySpan = object : LinkSpan(requireContext()) {
            // The link color is set, and the underline and shadow removed, only while the fragment
            // has an activity; otherwise LinkSpan's own drawing stays in effect.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                activity?.let { activity ->
                    ds.color = ContextCompat.getColor(activity, R.color.opay_ft_pay_subscription_opay_paysub_0066ff_5c9dff)
                    ds.isUnderlineText = false
                    ds.clearShadowLayer()
                }
            }
        }
        copySpan.setOnClickAction {
            // Copies the raw contract code, not the displayed text with the copy label, into the
            // clipboard through the application context.
            if (textView.text != null) {
                ClipboardHelper.copyToClipboard(AppContext.appContext, content)
                ToastUtil.showToast(R.string.opay_paysub_copy_success)
            }
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the clickable range.
        spannableStringBuilder.setSpan(
            copySpan,
            start,
            start + copyText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        textView.text = spannableStringBuilder
        // Without LinkMovementMethod, taps would never reach the span's click action.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // 移除点按时的高亮背景
        textView.highlightColor = 0x00000000
    }

    /**
     * 显示取消自动续费弹窗
     */
    private fun showCancelAutoRenewDialog(goodsInfo: GoodsInfo?) {
        // Confirming dismisses the dialog, starts the unsign request and then reports "confirm";
        // declining only dismisses the dialog and reports "cancel". Both reports send empty
        // strings for missing goods or extra values.
        PayDialogs.createCustomDialog(
            context = requireContext(),
            title = context?.getString(R.string.opay_paysub_subscribed_cancel_auto_payment_tip),
            positive = context?.getString(R.string.opay_paysub_subscribed_cancel_auto_payment),
            negative = context?.getString(R.string.opay_paysub_subscribed_cancel_stop),
            onPositiveClick = { dialog, _ ->
                dialog.dismiss()
                unsignAutoRenew(goodsInfo)

                subscriptionViewModel.reportCommodityClick(
                    goodsInfo?.renewProductName ?: "",
                    goodsInfo?.signStatusDesc ?: "",
                    "confirm",
                    subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
                )
            },
            onNegativeClick = { dialog, _ ->
                dialog.dismiss()

                subscriptionViewModel.reportCommodityClick(
                    goodsInfo?.renewProductName ?: "",
                    goodsInfo?.signStatusDesc ?: "",
                    "cancel",
                    subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
                )
            }
        )
    }

    private fun unsignAutoRenew(goodsInfo: GoodsInfo?) {
        // The loading dialog goes up before the request, and only the SUCCESS and ERROR branches
        // take it down.
        showLoading()
        subscriptionViewModel.unsignAutoRenew(
            AutoRenewUnsign(
                processToken = subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: "",
                merchantNo = goodsInfo?.merchantNo ?: "",
                contractCode = goodsInfo?.contractCode ?: "",
                countryCode = subscriptionViewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
            )
        ).observe(viewLifecycleOwner) {
            // Any status other than SUCCESS or ERROR, such as an in-progress update, is ignored,
            // so the loading dialog stays up. The observer lives only as long as
            // viewLifecycleOwner.
            when (it.status) {
                Status.SUCCESS -> {
                    dismissLoadingDialog()

                    subscriptionViewModel.reportPayType(
                        subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: "",
                        goodsInfo?.paymentName ?: ""
                    )
                    // The activity result is set before popping, so the result is recorded even
                    // though only the fragment, not the activity, is removed here.
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.supportFragmentManager?.popBackStack()
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "unsignAutoRenew success"
                    )
                    ToastUtil.showToast(
                        R.string.opay_paysub_subscribed_cancel_auto_payment_suc
                    )
                }
                Status.ERROR -> {
                    // On error the user stays on this page with the button still active and can
                    // try again.
                    dismissLoadingDialog()

                    subscriptionViewModel.reportPayError(
                        subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: "",
                        goodsInfo?.paymentName ?: "",
                        it.code ?: "",
                        it.message ?: ""
                    )
                    ToastUtil.showToast(R.string.opay_paysub_subscribed_cancel_auto_payment_error)
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "code: ${it.code} msg: ${it.message}"
                    )
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    private fun dismissLoadingDialog() {
        // Dismissing only when showing keeps repeated calls from acting on a dialog already
        // closed.
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    private fun showLoading() {
        // The dialog is shown first, then showProgressWithTips is applied to the shown dialog.
        loadingDialog.show()
        loadingDialog.showProgressWithTips()
    }

    companion object {
        /**
         * Tag used for every log line written by this fragment.
         */
        private const val TAG = "SubscribeDetailFragment"
    }
}
