/*
 * Fills a purchase screen's views from one CombineOrderInfo: title texts, amount, voucher summary,
 * tags, icons, a sign-and-pay protocol link and a grid of VIP vouchers. Each of the four public
 * show functions passes its own set of views to bindBuyPlaceViews. That function calls a binder
 * only for the views that are non-null. Each binder reads info null-safely, so a null info clears,
 * hides or leaves a view as it was, depending on the binder. selectBuyPlace wires a checkbox on
 * its own: the value returned by a callback decides the checked state.
 */
package com.oplus.pay.trade.ui.buyplace

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.DebouncedClickListener
import app.widget.LinkTouchMovementMethod
import com.coui.appcompat.checkbox.COUICheckBox
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.TransType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.adapter.VipBuyPlaceAdapter
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.TextSizeUtils
import com.oplus.pay.trade.utils.TradeUiHelper

/**
 * An empty or null tag sets the view to GONE. A view that showed a tag for an earlier order is
 * therefore hidden again.
 */
fun bindGoodsNameTag(view: TextView, info: CombineOrderInfo?) {
    val tag = info?.goodsNameTag
    if (!TextUtils.isEmpty(tag)) {
        view.text = tag
        view.visibility = View.VISIBLE
    } else {
        view.visibility = View.GONE
    }
}

/**
 * 复选框点击后，由 click 的返回值决定选中状态
 */
fun selectBuyPlace(parent: ViewGroup?, checkbox: COUICheckBox, isChecked: Boolean, click: () -> Boolean?) {
    // The starting state is set before this function installs its listener.
    checkbox.isChecked = isChecked
    // Taps within 500 ms of the last handled one are dropped, so click() is not run twice for a
    // double tap. Each tap's own toggle is undone first, so a dropped tap leaves the shown state.
    val debounced = DebouncedClickListener(500L) {
        PayLogUtil.log("BuyPlaceView", "selectBuyPlace: CheckBox clicked directly!")
        // If click returns null, the box ends up unchecked.
        val checked = click() ?: false
        checkbox.isChecked = checked
        PayLogUtil.log("BuyPlaceView", "selectBuyPlace: CheckBox click result, checkbox.isChecked=$checked")
    }
    checkbox.setOnClickListener { checkbox.isChecked = !checkbox.isChecked; debounced.onClick(it) }
}

/**
 * 提取统一的绑定逻辑
 */
private fun bindBuyPlaceViews(
    activity: Activity, bizType: Int = 3, info: CombineOrderInfo?, payReq: PayRequest, screenType: String,
    protocolView: TextView? = null, summaryView: TextView? = null, amountView: TextView? = null,
    titleView: TextView? = null, titleDescView: TextView? = null,
    voucherView: TextView? = null, tagView: TextView? = null, iconView: ImageView? = null, titleIconView: ImageView? = null,
    vipListView: RecyclerView? = null, goodsNameTagView: TextView? = null
) {
    // The binders do not depend on each other. bizType keeps its default of 3 unless the caller
    // passes one, and only showVipBuyPlaceViewsWithGoodsTag passes one.
    protocolView?.let { showProtocol(it, activity, info, payReq) }
    summaryView?.let { bindSummary(it, info) }
    amountView?.let { bindAmount(it, info, screenType) }
    titleView?.let { bindTitleText(it, info) }
    titleDescView?.let { bindTitleDesc(it, info) }
    voucherView?.let { bindVoucher(it, info) }
    tagView?.let { bindTag(it, info) }
    iconView?.let { bindIcon(it, info) }
    titleIconView?.let { bindTitleIcon(it, info) }
    // The country code comes from the pay request, not from info. It is only used when the grid's
    // adapter is first created.
    vipListView?.let { setupVipList(it, activity, info, screenType, bizType, payReq.mCountryCode) }
    goodsNameTagView?.let { bindGoodsNameTag(it, info) }
}

/**
 * Binds the protocol, summary, amount, title, title description and voucher views. Tag, icon, VIP
 * list and goods-name-tag views are not touched.
 */
fun showBuyPlaceViews(
    activity: Activity,
    combineOrderInfo: CombineOrderInfo?,
    payReq: PayRequest,
    screenType: String,
    tvBuyPlaceProtocol: TextView?,
    tvBuyPlaceSummary: TextView?,
    tvBuyPlaceAmount: TextView?,
    tvBuyPlaceTitle: TextView?,
    tvBuyPlaceTitleDesc: TextView?,
    tvBuyPlaceVoucher: TextView?
) {
    bindBuyPlaceViews(
        activity, info = combineOrderInfo, payReq = payReq, screenType = screenType,
        protocolView = tvBuyPlaceProtocol, summaryView = tvBuyPlaceSummary, amountView = tvBuyPlaceAmount,
        titleView = tvBuyPlaceTitle, titleDescView = tvBuyPlaceTitleDesc,
        voucherView = tvBuyPlaceVoucher
    )
}

/**
 * Icon layout: adds the tag and rounded icon and leaves out the summary and voucher views.
 */
fun showBuyPlaceViewsWithIcon(
    activity: Activity,
    combineOrderInfo: CombineOrderInfo?,
    payReq: PayRequest,
    screenType: String,
    tvBuyPlaceProtocol: TextView?,
    tvBuyPlaceAmount: TextView?,
    tvBuyPlaceTitle: TextView?,
    tvBuyPlaceTitleDesc: TextView?,
    tvBuyPlaceTag: TextView?,
    ivBuyPlaceIcon: ImageView?
) {
    bindBuyPlaceViews(
        activity, info = combineOrderInfo, payReq = payReq, screenType = screenType,
        protocolView = tvBuyPlaceProtocol, amountView = tvBuyPlaceAmount,
        titleView = tvBuyPlaceTitle, titleDescView = tvBuyPlaceTitleDesc,
        tagView = tvBuyPlaceTag, iconView = ivBuyPlaceIcon
    )
}

/**
 * VIP layout: the first three vouchers are shown in a grid, with bizType kept at its default of 3.
 */
fun showVipBuyPlaceViews(
    activity: Activity,
    combineOrderInfo: CombineOrderInfo?,
    payReq: PayRequest,
    screenType: String,
    tvBuyPlaceProtocol: TextView?,
    tvBuyPlaceAmount: TextView?,
    tvBuyPlaceTitle: TextView?,
    ivBuyPlaceTitleIcon: ImageView?,
    rvBuyPlaceVipList: RecyclerView?
) {
    bindBuyPlaceViews(
        activity, info = combineOrderInfo, payReq = payReq, screenType = screenType,
        protocolView = tvBuyPlaceProtocol, amountView = tvBuyPlaceAmount,
        titleView = tvBuyPlaceTitle,
        titleIconView = ivBuyPlaceTitleIcon, vipListView = rvBuyPlaceVipList
    )
}

/**
 * The first five arguments are positional and match bindBuyPlaceViews in order, so the caller's
 * bizType reaches setupVipList.
 */
fun showVipBuyPlaceViewsWithGoodsTag(
    activity: Activity,
    bizType: Int,
    combineOrderInfo: CombineOrderInfo?,
    payReq: PayRequest,
    screenType: String,
    tvBuyPlaceProtocol: TextView?,
    tvBuyPlaceAmount: TextView?,
    tvBuyPlaceTitle: TextView?,
    ivBuyPlaceTitleIcon: ImageView?,
    rvBuyPlaceVipList: RecyclerView?,
    tvBuyPlaceGoodsNameTag: TextView?
) {
    bindBuyPlaceViews(
        activity, bizType, combineOrderInfo, payReq, screenType,
        protocolView = tvBuyPlaceProtocol, amountView = tvBuyPlaceAmount,
        titleView = tvBuyPlaceTitle,
        titleIconView = ivBuyPlaceTitleIcon, vipListView = rvBuyPlaceVipList,
        goodsNameTagView = tvBuyPlaceGoodsNameTag
    )
}

fun bindAmount(view: TextView, info: CombineOrderInfo?, screenType: String) {
    // A null info passes a null amount, and TradeUiHelper formats it for the given screenType.
    view.text = TradeUiHelper.buildScreenAmountSpan(info?.amount, screenType)
}

fun bindSummary(view: TextView, info: CombineOrderInfo?) {
    // The whole info object is passed, so TradeUiHelper decides which voucher fields go into the
    // span.
    view.text = TradeUiHelper.buildVoucherSpan(info)
}

fun bindVoucher(view: TextView, info: CombineOrderInfo?) {
    val voucherInfos: List<Voucher?> = info?.voucherInfos ?: return
    // Only the first voucher is shown. A null or empty list or a null first entry leaves the view's
    // text unchanged.
    val voucher = voucherInfos.getOrNull(0) ?: return
    val tagInfo = voucher.tagInfo
    val tagSubject = tagInfo?.subject
    // A non-null tag subject takes priority over the voucher's name and type.
    val textStr = if (tagInfo != null && tagSubject != null) {
        val tmpStr = tagSubject
        ConfigHelper.getVoucherTagMaxLength().toInt()
        if (!TextUtils.isEmpty(tmpStr)) {
            TextSizeUtils.getTextLength(tmpStr)
        }
        tmpStr
    } else {
        // When the name is empty, the type picks the label. Types 1 to 4 have their own strings.
        // Type 8 and any other value, such as 5, get the red-packet string.
        if (TextUtils.isEmpty(voucher.name)) {
            when (voucher.type.toInt()) {
                1 -> AppContext.getAppContext().getString(R.string.consume_vou)
                2 -> AppContext.getAppContext().getString(R.string.deduction_vou)
                3 -> AppContext.getAppContext().getString(R.string.discount_vou)
                4 -> AppContext.getAppContext().getString(R.string.consume_and_discount_vou)
                8 -> AppContext.getAppContext().getString(R.string.vou_red_packet)
                else -> AppContext.getAppContext().getString(R.string.vou_red_packet)
            }
        } else {
            voucher.name
        }
    }
    view.text = textStr
}

fun bindTitleText(view: TextView, info: CombineOrderInfo?) {
    // When titleText is empty, the plain title is shown; with a null info the text becomes null. A
    // non-empty titleText is read as HTML.
    if (TextUtils.isEmpty(info?.titleText)) {
        view.text = info?.title
    } else {
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N) on. Older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.text = Html.fromHtml(info?.titleText, Html.FROM_HTML_MODE_COMPACT)
        } else {
            view.text = Html.fromHtml(info?.titleText)
        }
    }
}

fun bindTitleDesc(view: TextView, info: CombineOrderInfo?) {
    // Same rule as the title: a non-empty titleDescText is parsed as HTML, otherwise the plain
    // titleDesc is shown.
    if (TextUtils.isEmpty(info?.titleDescText)) {
        view.text = info?.titleDesc
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.text = Html.fromHtml(info?.titleDescText, Html.FROM_HTML_MODE_COMPACT)
        } else {
            view.text = Html.fromHtml(info?.titleDescText)
        }
    }
}

fun bindTag(view: TextView, info: CombineOrderInfo?) {
    // This binder only ever makes the view visible. With an empty tag, both the visibility and the
    // text stay as they were.
    if (!TextUtils.isEmpty(info?.tag)) {
        view.visibility = View.VISIBLE
        view.text = info?.tag
    }
}

fun bindIcon(view: ImageView, info: CombineOrderInfo?) {
    // With an empty or null URL nothing is loaded, so the view keeps whatever image it already
    // had.
    if (!TextUtils.isEmpty(info?.iconUrl)) {
        ImageLoader.loadRoundedImage(
            view,
            info?.iconUrl ?: "",
            5
        )
    }
}

fun bindTitleIcon(view: ImageView, info: CombineOrderInfo?) {
    // The icon is shown only when showTitleIcon is true and the URL is non-empty. The check before
    // the !! means it does not see a null URL there.
    if (info?.showTitleIcon == true && !info.titleIconUrl.isNullOrEmpty()) {
        ImageLoader.loadImage(view, info.titleIconUrl!!)
        view.visibility = View.VISIBLE
    } else {
        view.visibility = View.GONE
    }
}

fun setupVipList(
    view: RecyclerView, activity: Activity,
    info: CombineOrderInfo?, screenType: String, bizType: Int, countryCode: String
) {
    // The adapter is created only once per RecyclerView. Later calls keep the first screenType,
    // bizType, description URL and country code, and only send a new list.
    if (view.adapter == null) {
        // Three columns, matching the three-item cap below, so the vouchers fill at most one row.
        view.layoutManager = GridLayoutManager(activity, 3)
        val rightDescUrl = info?.rightDescriptionUrl ?: ""
        view.adapter =
            VipBuyPlaceAdapter(screenType, bizType, rightDescUrl, countryCode)
        // A cache size of 0 keeps no off-screen item views, so items that scroll back are bound
        // again.
        view.setItemViewCacheSize(0)
    }
    // A null voucher list returns early and leaves the list already submitted in place.
    val infos = info?.rtaVoucherInfos ?: return
    // Five entries give subList(0, 3), the first three; three or fewer are passed on whole. Any
    // adapter already on the view must be a VipBuyPlaceAdapter, or the cast below throws.
    val list = if (infos.size > 3) infos.subList(0, 3) else infos
    (view.adapter as VipBuyPlaceAdapter).submitList(list)
}

fun showProtocol(
    view: TextView,
    activity: Activity,
    combineOrderInfo: CombineOrderInfo?,
    payReq: PayRequest
) {
    // The protocol line is shown only when the title is non-empty and transType equals SIGNANDPAY.
    // Otherwise it is GONE.
    if (!TextUtils.isEmpty(combineOrderInfo?.title)
        && combineOrderInfo?.transType == TransType.SIGNANDPAY.type
    ) {
        view.visibility = View.VISIBLE
        // A transparent highlight hides the tap highlight behind links. LinkTouchMovementMethod
        // handles the taps on the span's links.
        view.highlightColor =
            ContextCompat.getColor(activity, R.color.opay_lib_ui_transparent)
        view.movementMethod = LinkTouchMovementMethod()
        val contractSpan = TradeUiHelper.buildContractSpan(
            activity, combineOrderInfo?.contractTitle,
            combineOrderInfo?.contractUrl, combineOrderInfo?.renewContractUrl,
            combineOrderInfo?.rightDescriptionUrl, false, payReq
        )
        view.text = contractSpan
        PayLogUtil.log("BuyPlaceView", "showProtocol: TextView setup completed, id=${view.id}")
        // Removing any earlier touch and click listeners means that on this view, taps reach only
        // the movement method's link handling.
        view.setOnTouchListener(null)
        view.setOnClickListener(null)
    } else {
        view.visibility = View.GONE
    }
}
