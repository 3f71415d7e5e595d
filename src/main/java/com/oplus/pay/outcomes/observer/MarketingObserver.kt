/*
 * Builds the marketing section of a payment result screen and drives it from MarketingViewModel
 * data. On create it empties the container, adds a voucher list and then a banner list, and
 * observes the view model: a resource response fills the right (voucher) list and the action
 * (banner) list. Each list change is pushed to its adapter. A voucher click records selectedIndex
 * and pendingMessage and sets isGranting before asking for a grant; the action-result observer
 * acts only while isGranting is set, then updates that item's status and reports the outcome.
 * Banner clicks open the link, and clicks on either kind upload a behaviour record.
 */
package com.oplus.pay.outcomes.observer

import android.annotation.SuppressLint
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.TransType
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.response.Link
import com.oplus.pay.marketing.model.response.MarketingBitType
import com.oplus.pay.marketing.model.response.MarketingBitVouStatue
import com.oplus.pay.marketing.model.response.MarketingTemplate
import com.oplus.pay.marketing.model.response.MarketingTemplateContentVou
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.params.MarketingParams
import com.oplus.pay.outcomes.ui.adapter.MarketingBannerAdapter
import com.oplus.pay.outcomes.ui.adapter.MarketingVouAdapter
import com.oplus.pay.ui.util.UiHelper
import app.log.logEvent
import app.payment.result.MarketingViewModel
import app.payment.result.OutcomesShareViewModel
import dravidor.DradaRelUploader
import json.GsonHolder
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

/**
 * The activity and container are held through SoftReference, and each use fetches them again. If
 * either has been cleared, that step is skipped.
 */
class MarketingObserver(
	private val activityRef: SoftReference<ComponentActivity>,
	private val containerRef: SoftReference<LinearLayout>,
	private val outcomesParam: OutcomesParam?
) : CompatAabLifeLifecycle() {

	// 权益卡选中
	private var selectedIndex: Int = 0

	// 权益卡发放中
	private var isGranting: Boolean = false
	/**
	 * Set on each voucher click and shown as a toast only when the following grant succeeds.
	 */
	private var pendingMessage: String? = null

	/**
	 * Both adapters are created on first use in onCreate. Their click callbacks call back into
	 * this observer.
	 */
	private val marketingVouAdapter: MarketingVouAdapter by lazy {
		MarketingVouAdapter(::onClickItemVou)
	}

	private val marketingBannerAdapter: MarketingBannerAdapter by lazy {
		MarketingBannerAdapter(::onClickItemBanner)
	}

	/**
	 * The initializer runs once. If the activity is already gone at first access, the null is
	 * cached and every later use of this model does nothing.
	 */
	private val outComesShareViewModel: OutcomesShareViewModel? by lazy(LazyThreadSafetyMode.NONE) {
		activityRef.get()?.let { ViewModelProvider(it)[OutcomesShareViewModel::class.java] }
	}

	private val payResultMarketingViewModel: MarketingViewModel? by lazy(LazyThreadSafetyMode.NONE) {
		activityRef.get()?.let { ViewModelProvider(it)[MarketingViewModel::class.java] }
	}

	private fun clearContainer() {
		val container = containerRef.get()
		if (container != null && container.childCount > 0) {
			container.removeAllViews()
		}
	}

	/**
	 * A missing view model or a null list value counts as empty, so every check gated on these
	 * skips its work in that case.
	 */
	private fun isBannerEmpty(): Boolean {
		return payResultMarketingViewModel?.getActionList()?.value.isNullOrEmpty()
	}

	private fun isVouEmpty(): Boolean {
		return payResultMarketingViewModel?.getRightList()?.value.isNullOrEmpty()
	}

	/**
	 * Turns every content entry of every template into a MarketingParams but appends only those
	 * whose templateCode equals the BANNER style id. For example, a template with two banner
	 * contents adds two entries. Entries are added to the existing list value in place, so nothing
	 * is added if that value is null.
	 */
	private fun bindBannerTemplates(templates: List<MarketingTemplate>?) {
		if (templates != null) {
			templates.forEach {
				it.contentList.forEach { content ->
					val marketingParams = MarketingParams(
						templateCode = it.templateCode,
						marketingId = it.marketingId
					)
					marketingParams.templateContent = content.templateContent
					marketingParams.contentId = content.contentId
					marketingParams.content = content.content
					marketingParams.trackId = content.trackId
					if (it.templateCode == MarketingBitType.BANNER.styleId) {
						payResultMarketingViewModel?.getActionList()?.value?.add(marketingParams)
					}
				}
			}
		}
		if (!isBannerEmpty()) {
			// Editing the list in place does not notify observers, so the same list is assigned
			// back to trigger the banner adapter refresh.
			payResultMarketingViewModel?.getActionList()?.value = payResultMarketingViewModel?.getActionList()?.value
			reportBannerExposure()
		} else {
			// With no banner to show, the banner-empty event is reported here; the voucher path never
			// reports it.
			MarketingManager.reportBannerEmpty(outcomesParam?.bizExt?.processToken ?: "")
		}
	}

	/**
	 * Vertical scrolling is switched off on the layout manager, so this list does not scroll on
	 * its own. It gets full width, wrap-content height and a 16dp top margin. It is added after
	 * the voucher list, so banners appear below vouchers.
	 */
	private fun initViewBanner() {
		activityRef.get()?.run {
			val bannerRecyclerView = COUIRecyclerView(this)
			containerRef.get()?.addView(bannerRecyclerView)
			val linearLayoutManager = object : LinearLayoutManager(this, VERTICAL, false) {
				override fun canScrollVertically(): Boolean {
					return false
				}
			}
			UiHelper.setupRecyclerView(bannerRecyclerView)
			val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
			params.setMargins(0, resources.getDimensionPixelSize(R.dimen.opay_lib_ui_dp_16), 0, 0)
			bannerRecyclerView.layoutParams = params
			bannerRecyclerView.layoutManager = linearLayoutManager
			bannerRecyclerView.adapter = marketingBannerAdapter
		}
	}

	private fun initViewVou() {
		activityRef.get()?.run {
			val vouRecyclerView = COUIRecyclerView(this)
			containerRef.get()?.addView(vouRecyclerView)
			val linearLayoutManager = object : LinearLayoutManager(this, VERTICAL, false) {
				override fun canScrollVertically(): Boolean {
					return false
				}
			}
			UiHelper.setupRecyclerView(vouRecyclerView)
			val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
			params.setMargins(0, resources.getDimensionPixelSize(R.dimen.opay_lib_ui_dp_16), 0, 0)
			vouRecyclerView.layoutParams = params
			vouRecyclerView.layoutManager = linearLayoutManager
			vouRecyclerView.adapter = marketingVouAdapter
		} ?: PayLogUtil.logWarnWithTag("MarketingObserver", "initViewVou  activity is null")
	}

	/**
	 * Works like bindBannerTemplates but keeps only VOU style entries. Nothing is reported when
	 * the result is empty.
	 */
	private fun bindVouTemplates(templates: List<MarketingTemplate>?) {
		if (templates != null) {
			templates.forEach {
				it.contentList.forEach { content ->
					val marketingParams = MarketingParams(
						templateCode = it.templateCode,
						marketingId = it.marketingId
					)
					marketingParams.templateContent = content.templateContent
					marketingParams.contentId = content.contentId
					marketingParams.content = content.content
					marketingParams.trackId = content.trackId
					if (it.templateCode == MarketingBitType.VOU.styleId) {
						payResultMarketingViewModel?.getRightList()?.value?.add(marketingParams)
					}
				}
			}
		}
		if (!isVouEmpty()) {
			// Assigning the same list back notifies the voucher adapter observer after the
			// in-place adds.
			payResultMarketingViewModel?.getRightList()?.value = payResultMarketingViewModel?.getRightList()?.value
			reportVouExposure()
		}
	}

	private fun isAllEmpty(): Boolean {
		return isVouEmpty() && isBannerEmpty()
	}

	/**
	 * When marketing is enabled for bizExt, the result is reported as CODE_SUCCESS before the link
	 * opens. A click is reported only if the link has details, and only the first detail's URL is
	 * used. A WARN record with status code 0004 is then uploaded.
	 */
	private fun onClickItemBanner(params: MarketingParams, link: Link) {
		outcomesParam?.run {
			if (MarketingManager.isMarketingEnabled(bizExt)) {
				OutcomesHelper.notifyResultInner(this, OutcomesCode.CODE_SUCCESS)
			}
		}
		activityRef.get()?.run {
			MarketingManager.openMarketingLink(this, link, params.trackId ?: "", outcomesParam?.bizExt)
		} ?: PayLogUtil.logWarnWithTag("MarketingObserver", "openDeepLink  activity is null")
		if (link.linkDetail.isNotEmpty()) {
			reportBannerClick(params, link.linkDetail[0].linkUrl)
		}
		// 行为点上报buildOrderMap
		outcomesParam?.run {
			val processToken = bizExt.processToken
			val partnerOrder = bizExt.partnerOrder
			val prePayToken = bizExt.prePayToken ?: ""
			val bizNode = BizNode.TRANSACTION_RESULT.value
			val contractType = bizExt.contractType
			val bizResult = BizResult.WARN.value
			val bizComment = TransactionResultStatusCodes.CODE_05_000_0004.statusCode
			// The extension argument is a JSON object holding channelId, payOrder and transType.
			// The empty strings fill the unused positional arguments.
			DradaRelUploader.buildOrderMap(
				partnerOrder, prePayToken, processToken, "",
				GsonHolder.toJson(mapOf(Pair("channelId", channelId), Pair("payOrder", payOrder), Pair("transType", transType.toString()))),
				bizNode, contractType, bizResult, bizComment, ""
			).apply {
				PayLogUtil.logEvent("MarketingObserver", this)
			}.run { DradaRelUploader.uploadTransactionResult(this) }
		}
	}

	/**
	 * selectedIndex and pendingMessage must be stored before the request, because the
	 * action-result observer reads them later. index is expected to be a position in the current
	 * right list. The behaviour record mirrors the banner one but uses status code 0005.
	 */
	private fun onClickItemVou(index: Int, message: String?) {
		selectedIndex = index
		pendingMessage = message
		if (!isVouEmpty()) {
			payResultMarketingViewModel?.getRightList()?.value?.get(selectedIndex)?.let {
				requestVouGrant(it)
			}
		}
		// 行为点上报buildOrderMap
		outcomesParam?.run {
			val processToken = bizExt.processToken
			val partnerOrder = bizExt.partnerOrder
			val prePayToken = bizExt.prePayToken ?: ""
			val bizNode = BizNode.TRANSACTION_RESULT.value
			val contractType = bizExt.contractType
			val bizResult = BizResult.WARN.value
			val bizComment = TransactionResultStatusCodes.CODE_05_000_0005.statusCode
			DradaRelUploader.buildOrderMap(
				partnerOrder, prePayToken, processToken, "",
				GsonHolder.toJson(mapOf(Pair("channelId", channelId), Pair("payOrder", payOrder), Pair("transType", transType.toString()))),
				bizNode, contractType, bizResult, bizComment, ""
			).apply {
				PayLogUtil.logEvent("MarketingObserver", this)
			}.run { DradaRelUploader.uploadTransactionResult(this) }
		}
	}

	private fun requestVouGrant(params: MarketingParams) {
		// Set before the request so that the result observer accepts the answer. updateVouStatus
		// clears it again.
		isGranting = true
		outcomesParam?.run {
			val activityEntity = params.templateContent ?: ""
			// templateContent is parsed as JSON. On a parse failure the error is logged and the
			// action passed on becomes an empty string.
			val templateContent = try {
				GsonHolder.gson.fromJson<MarketingTemplateContentVou>(
					activityEntity, object : TypeToken<MarketingTemplateContentVou>() {}.type
				)
			} catch (e: Exception) {
				PayLogUtil.logError(e.message)
				null
			}
			payResultMarketingViewModel?.prepareMarketingAction(
				this, params.templateCode ?: "", params.marketingId ?: "", templateContent?.grantBtnAction ?: "", params
			)
		}
	}

	/**
	 * bannerId is read from the "bannerId" key of the contentId JSON and falls back to an empty
	 * string when that fails. A null templateCode or trackId is sent as the text "null", as
	 * Kotlin's nullable toString gives.
	 */
	private fun reportBannerClick(params: MarketingParams, linkUrl: String) {
		val bannerId = try {
			JSONObject(params.contentId ?: "")
				.getString("bannerId")
		} catch (e: Exception) {
			""
		}
		MarketingManager.reportBannerCouponClick(
			bannerId, params.templateCode.toString(), params.trackId.toString(), outcomesParam?.channelId ?: "",
			linkUrl, outcomesParam?.bizExt
		)
	}

	/**
	 * This runs after updateVouStatus has put the item back at selectedIndex, so the reported
	 * fields come from the updated item. skuId is the "voucherId" key of contentId, or an empty
	 * string.
	 */
	private fun reportVouClick(message: String) {
		if (!isVouEmpty()) {
			val params = payResultMarketingViewModel?.getRightList()?.value?.get(selectedIndex)

			val skuId = try {
				JSONObject(params?.contentId ?: "").getString("voucherId")
			} catch (e: Exception) {
				""
			}

			val templateCode = if (params != null) params.templateCode.toString() else ""
			val trackId = if (params != null) params.trackId.toString() else ""

			MarketingManager.reportVoucherCouponResult(
				skuId, templateCode, trackId, outcomesParam?.channelId ?: "",
				"", message, outcomesParam?.bizExt
			)
		}
	}

	/**
	 * Joins each field across all banners, adding a ";" after each value. For example, trackIds x
	 * and y give "x;y;". A bannerId that fails to parse is left out, while its templateCode and
	 * trackId are still added.
	 */
	private fun reportBannerExposure() {
		if (!isBannerEmpty()) {
			var bannerIdAll = ""
			var templateCodeAll = ""
			var trackIdAll = ""
			payResultMarketingViewModel?.getActionList()?.value?.forEach {
				try {
					bannerIdAll += JSONObject(it.contentId ?: "").getString("bannerId") + ";"
				} catch (e: Exception) {
					// 解析失败时不拼接该 bannerId
				}
				templateCodeAll += "${it.templateCode};"
				trackIdAll += "${it.trackId};"
			}
			MarketingManager.reportBannerCouponExpose(
				bannerIdAll, templateCodeAll, trackIdAll, outcomesParam?.channelId
					?: "", outcomesParam?.bizExt
			)
		}
	}

	/**
	 * Uses the same joining as the banner exposure report, with "voucherId" read from each
	 * contentId.
	 */
	private fun reportVouExposure() {
		if (!isVouEmpty()) {
			var skuIdAll = ""
			var templateCodeAll = ""
			var trackIdAll = ""
			payResultMarketingViewModel?.getRightList()?.value?.forEach {
				templateCodeAll += "${it.templateCode};"
				trackIdAll += "${it.trackId};"
				try {
					skuIdAll += JSONObject(it.contentId ?: "").getString("voucherId") + ";"
				} catch (e: Exception) {
					// 解析失败时不拼接该 voucherId
				}
			}
			MarketingManager.reportVoucherCoupon(
				skuIdAll, templateCodeAll, trackIdAll, outcomesParam?.channelId ?: "", outcomesParam?.bizExt
			)
		}
	}

	/**
	 * The item is removed, changed and put back at the same index, and the list is then reassigned
	 * so observers refresh. Trace of repeated failures: DEFAULT becomes RETRY with retryNum 1,
	 * then retryNum 2, then UNAVAILABLE. A success from DEFAULT or RETRY gives RECEIVED, and any
	 * other status stays unchanged.
	 */
	private fun updateVouStatus(index: Int, isSuccess: Boolean) {
		// 更新状态
		if (!isVouEmpty()) {
			payResultMarketingViewModel?.getRightList()?.value?.removeAt(index)?.let { params ->
				when (params.status) {
					MarketingBitVouStatue.DEFAULT.statue -> {
						// 默认
						if (isSuccess) {
							params.status = MarketingBitVouStatue.RECEIVED.statue
						} else {
							params.status = MarketingBitVouStatue.RETRY.statue
							params.retryNum = 1
						}
					}

					MarketingBitVouStatue.RETRY.statue -> {
						// 重试
						if (isSuccess) {
							params.status = MarketingBitVouStatue.RECEIVED.statue
						} else {
							if (params.retryNum < 2) {
								params.retryNum++
							} else {
								params.status = MarketingBitVouStatue.UNAVAILABLE.statue
							}
						}
					}

					else -> {

					}
				}
				payResultMarketingViewModel?.getRightList()?.value?.add(index, params)
				payResultMarketingViewModel?.getRightList()?.value = payResultMarketingViewModel?.getRightList()?.value
			}
		}
		// Cleared whether or not the list was touched, so later action results are ignored until
		// the next voucher click.
		isGranting = false
	}

	@SuppressLint("NotifyDataSetChanged")
	override fun onCreate(owner: LifecycleOwner) {
		super.onCreate(owner)

		// clear child view
		clearContainer()
		// init bannerView and vou View
		initViewVou()
		// The voucher view must be added before the banner view to keep vouchers on top.
		initViewBanner()

		// A list is bound only while it is still empty, so a repeated SUCCESS value does not
		// duplicate items. Both binders get the same resource list and filter it by style id.
		payResultMarketingViewModel?.getMarketingResource()?.observe(owner) {
			when (it.status) {
				Status.SUCCESS -> {
					if (isVouEmpty()) {
						bindVouTemplates(it.data?.marketingResourceList)
					}
					if (isBannerEmpty()) {
						bindBannerTemplates(it.data?.marketingResourceList)
					}
				}

				Status.ERROR -> {
					PayLogUtil.logWarnWithTag("MarketingObserver", "marketingResponse error:$it")
				}

				else -> {}
			}
		}

		payResultMarketingViewModel?.getMarketingActionResult()?.observe(owner) {
			// Drops any action result that arrives while no grant is pending, for example a value
			// delivered again to this new observer.
			if (!isGranting) {
				return@observe
			}
			when (it.status) {
				Status.SUCCESS -> {
					pendingMessage?.let { message ->
						ToastUtil.show(message)
					}
					updateVouStatus(selectedIndex, true)
					reportVouClick("success")
				}

				Status.ERROR -> {

					// Codes 42004, 42005 and 42006 show the result's own message. Any other code
					// shows the net_error string resource.
					when (it.code) {

						"42004" -> {
							ToastUtil.show(it.message)
						}

						"42005" -> {
							ToastUtil.show(it.message)
						}

						"42006" -> {
							ToastUtil.show(it.message)
						}

						else -> {
							// 默认提示 “网络错误”
							ToastUtil.show(
								AppContext.getAppContext().resources
									.getString(R.string.net_error)
							)
						}
					}

					// Failures update the status first and then report, so the report sees the
					// updated item.
					updateVouStatus(selectedIndex, false)
					reportVouClick(it.message.toString())
				}

				else -> {
				}
			}
		}

		payResultMarketingViewModel?.getRightList()?.observe(owner) {
			marketingVouAdapter.submitList(it)
			// The same list object is posted again after in-place edits, so a full refresh is
			// forced after submitList.
			marketingVouAdapter.notifyDataSetChanged()
		}

		payResultMarketingViewModel?.getActionList()?.observe(owner) {
			marketingBannerAdapter.submitList(it)
			marketingBannerAdapter.notifyDataSetChanged()
		}

		// An "OK" click type asks for resources only when the transaction type is not SIGN and no
		// vouchers are loaded yet.
		outComesShareViewModel?.getClickType()?.observe(owner) {
			when (it) {
				"OK" -> {
					// 优惠卷
					if (outcomesParam?.transType != TransType.SIGN.type && isVouEmpty()) {
						outcomesParam?.run {
							payResultMarketingViewModel?.requestMarketingResource(this)
						}
					}
				}

				else -> {

				}
			}
		}

		// Resources are requested on create only when both lists are empty. Lists already held by
		// the view model are shown again without a new request.
		if (isAllEmpty()) {
			outcomesParam?.run { payResultMarketingViewModel?.requestMarketingResource(this) }
		}
	}

	override fun onDestroy(owner: LifecycleOwner) {
		super.onDestroy(owner)
		// Removes the views that onCreate added to the container.
		clearContainer()
	}
}
