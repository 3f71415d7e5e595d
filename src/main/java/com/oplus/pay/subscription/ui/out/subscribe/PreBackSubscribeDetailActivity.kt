/*
 * Shows the details of one auto-renew subscription and lets the user cancel its automatic renewal.
 * The companion start() packs signed or unsigned goods plus the subscription and menu extras into
 * an intent and launches it through an ActivityResultLauncher. onCreate reads them back, merges
 * whichever goods arrived into one GoodsInfo, then sets up the toolbar, the detail views and the
 * cancel button in that order. Confirming the cancel dialog runs unsignAutoRenew, whose success
 * sets viewModel.unsignStatus before finish() turns that flag into RESULT_OK. The processToken,
 * countryCode and token used by every report and request come from
 * subscriptionViewModel.subscriptionExtra, which onCreate fills from the intent.
 */
package com.oplus.pay.subscription.ui.out.subscribe

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.request.AutoRenewUnsign
import com.oplus.pay.subscription.model.response.GoodsInfo
import com.oplus.pay.subscription.model.response.SignedGoods
import com.oplus.pay.subscription.model.response.SubscribeAutoRenewType
import com.oplus.pay.subscription.model.response.UnsignedGoods
import com.oplus.pay.subscription.viewmodel.SubscribeGoodsViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import app.dialog2.PayDialogs
import app.widget.DebouncedClickListener
import app.util3.ClipboardHelper
import button.ButtonHelper
import span.LinkSpan
import ui.util.showProgressWithTips

class PreBackSubscribeDetailActivity : BaseActivity() {

    /**
     * Views and goods below are assigned during onCreate and the init methods it calls, and stay
     * null if the intent or layout lacks them.
     */
    private var toolbar: COUIToolbar? = null
    private var cancelAutoRenewButton: COUIButton? = null
    private var signedGoods: SignedGoods? = null
    private var unsignedGoods: UnsignedGoods? = null
    private var goodsLayout: COUIPercentWidthLinearLayout? = null
    /**
     * Lazy, so the dialog is only built the first time showLoadingDialog touches it;
     * dismissLoadingDialog is only reached after that in the code shown.
     */
    private val loadingDialog: AlertDialog? by lazy(LazyThreadSafetyMode.NONE) {
        PayDialogs.showProgressDialog(this).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Scoped to this activity by ViewModelProvider(this), so unsignStatus lives as long as the
     * activity's view-model store and finish() can read it.
     */
    private val viewModel: SubscribeGoodsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(SubscribeGoodsViewModel::class.java)
    }

    private val subscriptionViewModel: SubscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(SubscriptionViewModel::class.java)
    }

    private fun setCopyableText(
        copyPartner: TextView,
        partnerOrder: String
    ) {
        val copy = getString(R.string.opay_paysub_copy)
        // The order number and copy label are joined by two spaces, and only the label becomes
        // clickable; for order "ABC123" and label "Copy", clickStart is 8 and clickEnd is 12.
        val fullText = "$partnerOrder  $copy"
        val spannable = SpannableStringBuilder(fullText)
        val clickableSpan: LinkSpan = object : LinkSpan(this) {
            // Recolors the clickable label and strips the underline and shadow so it reads as a
            // plain colored word rather than a default link.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    this@PreBackSubscribeDetailActivity,
                    R.color.opay_ft_pay_subscription_opay_paysub_0066ff_5c9dff
                )
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }
        // Tapping the label copies only the raw order number, not the label text appended to it.
        clickableSpan.setOnClickAction {
            copyPartnerOrder(copyPartner, partnerOrder)
        }
        val clickStart = fullText.indexOf(copy)
        val clickEnd = clickStart + copy.length
        spannable.setSpan(
            clickableSpan,
            clickStart,
            clickEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        copyPartner.text = spannable
        // A ClickableSpan only receives taps when the TextView has LinkMovementMethod; the
        // transparent highlight hides the selection flash on tap.
        copyPartner.movementMethod = LinkMovementMethod.getInstance()
        copyPartner.highlightColor = Color.TRANSPARENT
    }

    private fun copyPartnerOrder(
        copyPartner: TextView,
        partnerOrder: String
    ) {
        // Puts partnerOrder on the clipboard through the application context and confirms with a
        // toast.
        if (copyPartner.text != null) {
            ClipboardHelper.copyToClipboard(AppContext.getAppContext(), partnerOrder)
            ToastUtil.showToast(R.string.opay_paysub_copy_success)
        }
    }

    /**
     * Confirm dismisses the dialog, starts the unsign request and reports "confirm"; the other
     * button dismisses and reports "cancel". Both reports fall back to empty strings when info or
     * the extras are null.
     */
    private fun showCancelAutoRenewDialog(info: GoodsInfo?) {
        PayDialogs.createCustomDialog(
            this,
            getString(R.string.opay_paysub_subscribed_cancel_auto_payment_tip),
            getString(R.string.opay_paysub_subscribed_cancel_auto_payment), getString(
                R.string.opay_paysub_subscribed_cancel_stop
            ), { dialog, _ ->
                dialog.dismiss()
                unsignAutoRenew(info)
                subscriptionViewModel.reportCommodityClick(
                    info?.renewProductName ?: "",
                    info?.signStatusDesc ?: "",
                    "confirm",
                    subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
                )
            }, { dialog, _ ->
                dialog.dismiss()
                subscriptionViewModel.reportCommodityClick(
                    info?.renewProductName ?: "",
                    info?.signStatusDesc ?: "",
                    "cancel",
                    subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
                )
            }
        )
    }

    private fun dismissLoadingDialog() {
        // Dismisses only while the dialog is on screen.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    private fun initCancelButton(info: GoodsInfo?) {
        cancelAutoRenewButton =
            findViewById(R.id.opay_paysub_cancel_auto_renew_btn) as COUIButton?
        if (info?.status != SubscribeAutoRenewType.AUTO_RENEW_UNSIGN.value) {
            cancelAutoRenewButton?.visibility = View.VISIBLE
            cancelAutoRenewButton?.let { ButtonHelper(it, 6) }
            cancelAutoRenewButton?.setOnClickListener {
                showCancelAutoRenewDialog(info)
            }
        } else {
            cancelAutoRenewButton?.visibility = View.GONE
        }
    }

    private fun initToolbar(info: GoodsInfo?) {
        toolbar = findViewById(R.id.opay_libui_toolbar) as COUIToolbar?
        toolbar?.let {
            it.setTitle(getString(R.string.opay_paysub_subscribed_service_datail))
            it.setIsTitleCenterStyle(false)
            it.navigationIcon = ContextCompat.getDrawable(
                this,
                R.drawable.coui_back_arrow
            )
            it.setNavigationOnClickListener(DebouncedClickListener(500L) {
                finish()
            })
            // Clearing first keeps the menu from holding duplicate items if the toolbar is set up
            // again.
            it.menu.clear()
            it.inflateMenu(R.menu.opay_ft_pay_subscription_customer_consult)
            it.setOnMenuItemClickListener {
                if (it.itemId == R.id.customer_consult) {
                    // Opens the service chat with the country code, token and processToken from
                    // the subscription extra, each defaulting to an empty string.
                    PaySettingsFacade.openServiceChat(
                        this,
                        subscriptionViewModel.subscriptionExtra.value?.bizExt?.countryCode ?: "",
                        false,
                        subscriptionViewModel.subscriptionExtra.value?.token ?: "",
                        subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
                    )
                }
                // Returns true for every menu item, so each click counts as handled even when it
                // is not the consult item.
                true
            }
        }
    }

    private fun bindGoodsDetail(info: GoodsInfo?) {
        val goodsLogoImg = findViewById(R.id.opay_paysub_subscribe_detail_img) as ImageView?
        val goodsName =
            findViewById(R.id.opay_paysub_subscribe_detail_goodsname) as TextView?
        val goodsServiceSate = findViewById(R.id.opay_paysub_subscribe_detail_status) as TextView?
        val goodsPayType = findViewById(R.id.opay_paysub_subscribe_detail_paytype) as TextView?
        val goodsBuyTime = findViewById(R.id.opay_paysub_subscribe_detail_time) as TextView?
        val goodsSucTime =
            findViewById(R.id.opay_paysub_subscribe_suc_time) as TextView?
        val goodsServiceId = findViewById(R.id.opay_paysub_subscribe_detail_order) as TextView?
        goodsLayout =
            findViewById(R.id.opay_paysub_subscribe_detail_linear_layout) as COUIPercentWidthLinearLayout?
        goodsLayout?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        // The status report is sent on every bind, with empty strings when info is null.
        subscriptionViewModel.reportCommodityStatus(
            info?.renewProductName ?: "",
            info?.signStatusDesc ?: "",
            subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: ""
        )
        // Each view is filled only when both info and that view exist; otherwise it keeps whatever
        // the layout defines.
        if (info != null && goodsLogoImg != null) {
            info.businessLogoUrl?.let {
                ImageLoader.loadRoundedImage(
                    goodsLogoImg,
                    it,
                    5,
                    R.drawable.opay_ft_pay_subscription_opay_paysub_billdetail_parnter_icon
                )
            }
        }
        if (info != null && goodsName != null) {
            goodsName.text = info.renewProductName
        }
        if (info != null && goodsServiceSate != null) {
            // An unsigned contract shows its status text in the error color, any other status in
            // the primary label color.
            if (info.status == SubscribeAutoRenewType.AUTO_RENEW_UNSIGN.value) {
                goodsServiceSate.setTextColor(ContextCompat.getColor(this, R.color.coui_color_error))
            } else {
                goodsServiceSate.setTextColor(ContextCompat.getColor(this, R.color.coui_color_label_primary))
            }
            goodsServiceSate.text = info.signStatusDesc
        }
        if (info != null && goodsPayType != null) {
            goodsPayType.text = info.paymentName
        }
        if (info != null && goodsBuyTime != null) {
            goodsBuyTime.text = info.transactionTime
            // The time caption is swapped for the cancel-time wording only for unsigned contracts;
            // other statuses keep the layout's caption.
            if (info.status == SubscribeAutoRenewType.AUTO_RENEW_UNSIGN.value) {
                goodsSucTime?.text = getString(R.string.opay_paysub_subscribed_cancel_auto_payment_time)
            }
        }
        if (info != null && goodsServiceId != null) {
            // The order row gets copyable text only for a non-empty contract code; null or empty
            // leaves the view as inflated.
            info.contractCode.let {
                if (!it.isNullOrEmpty()) {
                    setCopyableText(goodsServiceId, it)
                }
            }
        }
    }

    private fun showLoadingDialog() {
        loadingDialog?.show()
        loadingDialog.showProgressWithTips()
    }

    private fun unsignAutoRenew(info: GoodsInfo?) {
        showLoadingDialog()
        // The unsign request carries processToken, merchantNo, contractCode and countryCode, each
        // replaced by an empty string when missing.
        val data = subscriptionViewModel.unsignAutoRenew(
            AutoRenewUnsign(
                subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: "",
                info?.merchantNo ?: "",
                info?.contractCode ?: "",
                subscriptionViewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
            )
        )
        // The observer is bound to this activity's lifecycle; statuses other than SUCCESS and
        // ERROR, such as an in-progress state, leave the loading dialog up.
        data.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    subscriptionViewModel.reportPayType(
                        subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: "",
                        info?.paymentName ?: ""
                    )
                    // The flag must be set before finish(), because finish() reads it to decide
                    // whether to return RESULT_OK.
                    viewModel.unsignStatus.value = true
                    finish()
                    PayLogUtil.logInfoWithTag("PreBackSubscribeDetailActivity", "unsignAutoRenew success")
                    ToastUtil.showToast(R.string.opay_paysub_subscribed_cancel_auto_payment_suc)
                }
                Status.ERROR -> {
                    // On error the activity stays open with the cancel button still available,
                    // after logging and reporting the error code and message.
                    dismissLoadingDialog()
                    subscriptionViewModel.reportPayError(
                        subscriptionViewModel.subscriptionExtra.value?.bizExt?.processToken ?: "",
                        info?.paymentName ?: "",
                        it?.code ?: "",
                        it?.message ?: ""
                    )
                    ToastUtil.showToast(R.string.opay_paysub_subscribed_cancel_auto_payment_error)
                    PayLogUtil.logErrorWithTag(
                        "PreBackSubscribeDetailActivity",
                        "code: ${it.code} msg: ${it.message}"
                    )
                }
                else -> {
                    // nothing to do
                }
            }
        }
    }

    /**
     * RESULT_OK with an empty intent is set only after a successful unsign; any other exit leaves
     * the default result, which is RESULT_CANCELED.
     */
    override fun finish() {
        if (viewModel.unsignStatus.value == true) {
            setResult(Activity.RESULT_OK, Intent())
        }
        super.finish()
        // The close-slide animation replaces the default exit transition and must follow
        // super.finish().
        overridePendingTransition(
            R.anim.coui_close_slide_enter, R.anim.coui_close_slide_exit
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_subscribe_detail_fragment)
        // These keys must match the ones written in start(); a missing extra or one of another
        // type yields null here.
        signedGoods = intent?.getSerializableExtra("extra_signed_Goods") as SignedGoods?
        unsignedGoods =
            intent?.getSerializableExtra("extra_unsigned_Goods") as UnsignedGoods?
        subscriptionViewModel.subscriptionExtra.value =
            intent?.getSerializableExtra("extra_subscription_extra") as SubscriptionExtra?
        subscriptionViewModel.menuExtra.value =
            intent?.getSerializableExtra("EXTRA_SUBSCRIPTION_MENU_EXTRA") as MenuExtra?

        var info: GoodsInfo? = null
        // Both goods types are copied field by field into the same GoodsInfo shape, so the rest of
        // the screen never needs to know which one arrived.
        signedGoods?.let {
            info = GoodsInfo(
                it.status,
                it.businessLogoUrl,
                it.signStatusDesc,
                it.transactionTime,
                it.renewProductName,
                it.paymentName,
                it.contractCode,
                it.merchantNo
            )
        }
        // Runs after the signed block, so when both extras are present the unsigned goods win;
        // when neither is present info stays null.
        unsignedGoods?.let {
            info = GoodsInfo(
                it.status,
                it.businessLogoUrl,
                it.signStatusDesc,
                it.transactionTime,
                it.renewProductName,
                it.paymentName,
                it.contractCode,
                it.merchantNo
            )
        }

        // The extras must already be stored in subscriptionViewModel, since all three setup steps
        // read processToken, countryCode or token from it.
        initToolbar(info)
        bindGoodsDetail(info)
        initCancelButton(info)
    }

    companion object {
        fun start(
            activity: Activity,
            extra: SubscriptionExtra?,
            menuExtra: MenuExtra?,
            signedGoods: SignedGoods? = null,
            unsignedGoods: UnsignedGoods? = null,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            // Nothing is launched without a launcher; the result, including RESULT_OK after a
            // cancel, comes back to that launcher's callback.
            launcher?.let {
                val intent = Intent(activity, PreBackSubscribeDetailActivity::class.java)
                // Goods extras are added only when non-null, while the subscription and menu
                // extras are always put, even as null.
                signedGoods?.let {
                    intent.putExtra("extra_signed_Goods", it)
                }
                unsignedGoods?.let {
                    intent.putExtra("extra_unsigned_Goods", it)
                }
                intent.putExtra("extra_subscription_extra", extra)
                intent.putExtra("EXTRA_SUBSCRIPTION_MENU_EXTRA", menuExtra)
                it.launch(intent)
            }
        }
    }
}
