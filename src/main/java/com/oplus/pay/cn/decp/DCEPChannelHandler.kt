/*
 * Opens the digital-currency payment channel. pay looks for a token and records a routing trace.
 * It then sets up or refreshes the JalroVikWebLib SDK with that token and launches its web page.
 * The page's outcome comes back as a local broadcast with action "digital_currency_pay_result". A
 * DigMsgReceiver created for each payment uploads a channel-confirmation trace and turns that
 * broadcast into a success or error Resource on the LiveData that pay returned, so the params and
 * that MutableLiveData are the state the pieces share. Each method except getReferer first runs a
 * PatchProxy check through changeQuickRedirect and returns early when a redirect supports the
 * call.
 */
package com.oplus.pay.cn.decp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.webkit.WebView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import account.ChannelAppInstallResult
import com.jalrovik.webview.common.JalroVikWebLib
import com.jalrovik.webview.common.JalroVikWebLibConfig
import com.jalrovik.webview.web.DefaultWebViewDelegate
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.subscription.AssetsHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.log.logEvent
import json.GsonHolder
import payment.model.AutoDebitInfo
import java.lang.ref.SoftReference
import org.json.JSONObject

/**
 * Kept open so that NormalPayProvider can inherit the whole flow and register it under its route
 * path. Apart from pay and init, every override here only runs the proxy check and then returns
 * the IChannelProvider default.
 */
open class DCEPChannelHandler : IChannelProvider {
	
	companion object {
		@JvmField
		var changeQuickRedirect: ChangeQuickRedirect? = null
	}
	
	/**
	 * Sends an open-channel-start event through AutoTrace with the order, tokens and partner code
	 * from bizExtra, the paymentCode and the given status. pay calls it with "SUCCESS" just before
	 * starting the SDK and with "FAIL" when no token was found, so each unproxied pay call reports
	 * one status here.
	 */
	private fun uploadTrace(status:String, openChannelParams: OpenChannelParams) {
		// The argument array and the class array must match the method's parameters in order and
		// type, so changing this signature means changing both arrays.
		if (PatchProxy.proxy(
				arrayOf<Any?>(status, openChannelParams),
				this,
				changeQuickRedirect,
				false,
				4832,
				arrayOf<Class<*>>(String::class.java, OpenChannelParams::class.java),
				Void.TYPE
			).isSupported
		) {
			return
		}
		AutoTrace.get().upload(DcepPayEventReporter.reportOpenChannelStart(
			openChannelParams.bizExtra.countryCode, openChannelParams.bizExtra.source,
			openChannelParams.bizExtra.partnerOrder, openChannelParams.bizExtra.processToken,
			openChannelParams.bizExtra.partnerCode, openChannelParams.paymentCode, "", status
		))
	}
	
	/**
	 * pay runs this before startWebPay on every call with a non-empty token, so the library holds
	 * the current token when startWebLib opens the page. On first init the config fixes appId
	 * "PAYMENT" and sets ctaPass. devMode is on only when AppContext.isDebuggable() is true.
	 */
	private fun initDCEPSdk(context: Context, token: String?) {
		if (PatchProxy.proxy(
				arrayOf<Any?>(context, token),
				this,
				changeQuickRedirect,
				false,
				4834,
				arrayOf<Class<*>>(Context::class.java, String::class.java),
				Void.TYPE
			).isSupported
		) {
			return
		}
		// A non-null token in the library config means JalroVikWebLib was already initialised in
		// this process. In that case only the token is refreshed, and the delegate and config from
		// the first init stay in effect.
		if (JalroVikWebLib.getInstance().config.token != null) JalroVikWebLib.getInstance().updateToken(
			token
		)
		else JalroVikWebLib.init(
			context, JalroVikWebLibConfig.Builder()
				.token(token)
				.ctaPass(true)
				.devMode(AppContext.isDebuggable())
				.appId("PAYMENT")
				.delegate(object : DefaultWebViewDelegate() {
					// An instance field of the anonymous delegate, separate from the outer
					// companion field. It starts null, so the callbacks below run their logging
					// bodies unless something assigns it.
					var changeQuickRedirect: ChangeQuickRedirect? = null
					// These page lifecycle callbacks only log under the DCEPChannelHandler tag.
					// None of them touches the payment result, which is set only by DigMsgReceiver
					// or by pay's no-token branch.
					override fun customPageFinished(view: WebView?, p1: String?) {
						if (PatchProxy.proxy(
								arrayOf<Any?>(view, p1),
								this,
								changeQuickRedirect,
								false,
								4852,
								arrayOf<Class<*>>(WebView::class.java, String::class.java),
								Void.TYPE
							).isSupported
						) {
							return
						}
						PayLogUtil.logInfoWithTag("DCEPChannelHandler",
							"initDCEPSdk customPageFinished p1=$p1")
					}
					
					override fun customPageStart(view: WebView?, p1: String?) {
						if (PatchProxy.proxy(
								arrayOf<Any?>(view, p1),
								this,
								changeQuickRedirect,
								false,
								4851,
								arrayOf<Class<*>>(WebView::class.java, String::class.java),
								Void.TYPE
							).isSupported
						) {
							return
						}
						PayLogUtil.logInfoWithTag("DCEPChannelHandler",
							"initDCEPSdk customPageStart p1=$p1")
					}
					
					// The int argument is boxed with Integer.valueOf for the Object array, while
					// its class entry uses the primitive int type so the proxy can match the
					// primitive signature.
					override fun customReceivedError(
						view: WebView?,
						p1: Int,
						p2: String?,
						p3: String?
					) {
						if (PatchProxy.proxy(
								arrayOf<Any?>(view, Integer.valueOf(p1), p2, p3),
								this,
								changeQuickRedirect,
								false,
								4854,
								arrayOf<Class<*>>(
									WebView::class.java, Int::class.javaPrimitiveType!!,
									String::class.java, String::class.java
								),

								Void.TYPE
							).isSupported
						) {
							return
						}
						PayLogUtil.logInfoWithTag("DCEPChannelHandler",
							"initDCEPSdk customReceivedError p1=$p1 p2=$p2 p3=$p3")
					}
					
					override fun customReceivedNetError(
						errorCode: Int,
						p1: String?,
						p2: String?
					) {
						if (PatchProxy.proxy(
								arrayOf<Any?>(Integer.valueOf(errorCode), p1, p2),
								this,
								changeQuickRedirect,
								false,
								4853,
								arrayOf<Class<*>>(
									Int::class.javaPrimitiveType!!,
									String::class.java, String::class.java
								),
								Void.TYPE
							).isSupported
						) {
							return
						}
						PayLogUtil.logInfoWithTag(
							"DCEPChannelHandler",
							"initDCEPSdk customReceivedNetError errorCode=$errorCode p1=$p1 p2=$p2"
						)
					}
					
					override fun getReferer(): String="";
				
				}).build()
		)
	}
	
	/**
	 * Uses setValue, which sets the value synchronously and must be called on the main thread. pay
	 * calls it in the no-token branch before returning. Because LiveData keeps its latest value,
	 * an observer that attaches after pay returns still receives this error.
	 */
	private fun postErrorResult(
		code: String,
		msg: String,
		result: MutableLiveData<Resource<OpenChannelResult>>
	) {
		if (PatchProxy.proxy(
				arrayOf<Any?>(code, msg, result),
				this,
				changeQuickRedirect,
				false,
				4836,
				arrayOf<Class<*>>(
					String::class.java,
					String::class.java, MutableLiveData::class.java
				),
				Void.TYPE
			).isSupported
		) {
			return
		}
		result.setValue(Resource.errorWithCode(code, msg))
	}
	
	/* 使用的是SDK默认的webLib ui */
	private fun startWebPay(
		activity: Activity,
		openChannelParams: OpenChannelParams,
		result: MutableLiveData<Resource<OpenChannelResult>>
	) {
		if (PatchProxy.proxy(
				arrayOf<Any?>(activity, openChannelParams, result),
				this,
				changeQuickRedirect,
				false,
				4833,
				arrayOf<Class<*>>(
					Activity::class.java, OpenChannelParams::class.java,
					MutableLiveData::class.java
				),
				Void.TYPE
			).isSupported
		) {
			return
		}
		// Each call registers a fresh DigMsgReceiver that holds this payment's params and
		// LiveData. The receiver removes itself after the first broadcast it handles with the
		// matching action.
		val manager = LocalBroadcastManager.getInstance(activity)
		val intentFilter = IntentFilter("digital_currency_pay_result")
		// Registration happens before startWebLib below, so a result broadcast sent by the page
		// finds a listener already in place.
		manager.registerReceiver(
			DigMsgReceiver(openChannelParams, result),
			intentFilter
		)
		PayLogUtil.logInfoWithTag("DCEPChannelHandler",
			"openDCEPPay startWebLib is doing channelData=" + openChannelParams.channelOrder.channelData)
		// This trace marks the start of channel confirmation with CODE_04_000_0000 and SUCCESS.
		// The receiver later uploads the matching end trace, with a code picked from the page's
		// result.
		val traceReporter = TraceReporter
		val traceContext = traceReporter.buildTraceParams(
			order = openChannelParams.bizExt.partnerOrder,
			prePayToken = openChannelParams.bizExt.prePayToken ?: "",
			processToken = openChannelParams.bizExt.processToken,
			outputResult = GsonHolder.toJson(
				mapOf(
					"partnerCode" to openChannelParams.bizExt.partnerCode,
					"channelCode" to openChannelParams.channelCode,
					"transType" to (openChannelParams.channelExtras.transType ?: "")
				)
			),
			payType = traceReporter.buildRoutingPath(openChannelParams),
			bizNode = BizNode.CHANNEL_CONFIRMATION.value,
			payBizScene = traceReporter.toPayBizScene(openChannelParams.bizExt.contractType),
			bizResult = BizResult.SUCCESS.value,
			bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode
		)
		PayLogUtil.logEvent("DCEPChannelHandler", traceContext)
		traceReporter.uploadChannelPayStart(traceContext)
		// The channelData string from the channel order is passed as it stands. The outcome
		// reaches result only through the receiver registered above, never through this call's
		// return.
		JalroVikWebLib.startWebLib(activity, openChannelParams.channelOrder.channelData)
	}
	
	/** 数字人民币支付结果回调广播 */
	class DigMsgReceiver(
		private val openChannelParams: OpenChannelParams,
		private val result: MutableLiveData<Resource<OpenChannelResult>>
	) : BroadcastReceiver() {
		/**
		 * The nested receiver's own static redirect field, separate from the outer class's, so the
		 * two classes' methods are redirected independently.
		 */
		companion object {
			@JvmField
			var changeQuickRedirect: ChangeQuickRedirect? = null
		}
		
		/**
		 * LocalBroadcastManager delivers on the main thread, which lets the helpers below call
		 * setValue directly. A null intent or a different action is ignored, and the receiver
		 * stays registered.
		 */
		override fun onReceive(context: Context, intent: Intent?) {
			if (PatchProxy.proxy(
					arrayOf<Any?>(context, intent),
					this,
					changeQuickRedirect,
					false,
					4848,
					arrayOf<Class<*>>(
						Context::class.java,
						Intent::class.java
					),
					Void.TYPE
				).isSupported
			) {
				return
			}
			if (intent != null) {
				val simpleAction = intent.action
				if ("digital_currency_pay_result" != simpleAction) {
					return
				}
				val json = JSONObject(intent.getStringExtra("result") ?: "")
				PayLogUtil.logInfoWithTag(
					"DCEPChannelHandler",
					"DigMsgReceiver onReceive is doing json=$json"
				)
				// Maps the page's result code to a trace and a Resource. 0 is success
				// (CODE_04_000_0013). 1 is a channel error carrying the JSON errorCode and
				// errorMsg (0002). 2 is cancel (0003) and 3 is unknown (0004); the last three are
				// traced as WARN. optInt also reads a numeric string such as "2". Any other value,
				// including the -1 used when the key is absent, uploads and posts nothing, yet the
				// receiver is still removed below.
				when (json.optInt("result", -1)) {
					0 -> {
						val traceReporter = TraceReporter
						val traceContext = traceReporter.buildTraceParams(
							order = openChannelParams.bizExt.partnerOrder,
							prePayToken = openChannelParams.bizExt.prePayToken ?: "",
							processToken = openChannelParams.bizExt.processToken,
							outputResult = GsonHolder.toJson(
								mapOf(
									"partnerCode" to openChannelParams.bizExt.partnerCode,
									"channelCode" to openChannelParams.channelCode,
									"transType" to (openChannelParams.channelExtras.transType
										?: "")
								)
							),
							payType = traceReporter.buildRoutingPath(openChannelParams),
							bizNode = BizNode.CHANNEL_CONFIRMATION.value,
							payBizScene = traceReporter.toPayBizScene(openChannelParams.bizExt.contractType),
							bizResult = BizResult.SUCCESS.value,
							bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode
						)
						PayLogUtil.logEvent("DCEPChannelHandler", traceContext)
						traceReporter.uploadChannelPayEnd(traceContext)
						// The success payload is built only from the request's paymentCode and
						// payReqId; nothing from the broadcast JSON is kept.
						postSuccessResult(
							OpenChannelResult(
								openChannelParams.paymentCode,
								openChannelParams.payReqId
							), result
						)
					}
					
					1 -> {
						val traceReporter = TraceReporter
						val traceContext = traceReporter.buildTraceParams(
							order = openChannelParams.bizExt.partnerOrder,
							prePayToken = openChannelParams.bizExt.prePayToken ?: "",
							processToken = openChannelParams.bizExt.processToken,
							outputResult = GsonHolder.toJson(
								mapOf(
									"partnerCode" to openChannelParams.bizExt.partnerCode,
									"channelCode" to openChannelParams.channelCode,
									"transType" to (openChannelParams.channelExtras.transType
										?: "")
								)
							),
							payType = traceReporter.buildRoutingPath(openChannelParams),
							bizNode = BizNode.CHANNEL_CONFIRMATION.value,
							payBizScene = traceReporter.toPayBizScene(openChannelParams.bizExt.contractType),
							bizResult = BizResult.WARN.value,
							bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
							bizErrorMsg = "${json.optString("errorCode")}--${json.optString("errorMsg")}"
						)
						PayLogUtil.logEvent("DCEPChannelHandler", traceContext)
						traceReporter.uploadChannelPayEnd(traceContext)
						// Example: for JSON {"result":1,"errorCode":"E7","errorMsg":"busy"}, the
						// trace above gets bizErrorMsg "E7--busy" and the LiveData gets
						// errorWithCode("E7", "busy").
						postErrorResult(
							json.optString("errorCode"),
							json.optString("errorMsg"), result
						)
					}
					
					2 -> {
						val traceReporter = TraceReporter
						val traceContext = traceReporter.buildTraceParams(
							order = openChannelParams.bizExt.partnerOrder,
							prePayToken = openChannelParams.bizExt.prePayToken ?: "",
							processToken = openChannelParams.bizExt.processToken,
							outputResult = GsonHolder.toJson(
								mapOf(
									"partnerCode" to openChannelParams.bizExt.partnerCode,
									"channelCode" to openChannelParams.channelCode,
									"transType" to (openChannelParams.channelExtras.transType
										?: "")
								)
							),
							payType = traceReporter.buildRoutingPath(openChannelParams),
							bizNode = BizNode.CHANNEL_CONFIRMATION.value,
							payBizScene = traceReporter.toPayBizScene(openChannelParams.bizExt.contractType),
							bizResult = BizResult.WARN.value,
							bizCode = ChannelResultStatusCodes.CODE_04_000_0003.statusCode,
							bizErrorMsg = "${OutcomesCode.CODE_CANCELED.code}--${OutcomesCode.CODE_CANCELED.msg}"
						)
						PayLogUtil.logEvent("DCEPChannelHandler", traceContext)
						traceReporter.uploadChannelPayEnd(traceContext)
						// Cancel and unknown outcomes report fixed OutcomesCode values, not
						// anything from the JSON. The numeric code is turned into a string because
						// errorWithCode takes String.
						postErrorResult(
							OutcomesCode.CODE_CANCELED.code.toString(),
							OutcomesCode.CODE_CANCELED.msg, result
						)
					}
					
					3 -> {
						val traceReporter = TraceReporter
						val traceContext = traceReporter.buildTraceParams(
							order = openChannelParams.bizExt.partnerOrder,
							prePayToken = openChannelParams.bizExt.prePayToken ?: "",
							processToken = openChannelParams.bizExt.processToken,
							outputResult = GsonHolder.toJson(
								mapOf(
									"partnerCode" to openChannelParams.bizExt.partnerCode,
									"channelCode" to openChannelParams.channelCode,
									"transType" to (openChannelParams.channelExtras.transType
										?: "")
								)
							),
							payType = traceReporter.buildRoutingPath(openChannelParams),
							bizNode = BizNode.CHANNEL_CONFIRMATION.value,
							payBizScene = traceReporter.toPayBizScene(openChannelParams.bizExt.contractType),
							bizResult = BizResult.WARN.value,
							bizCode = ChannelResultStatusCodes.CODE_04_000_0004.statusCode,
							bizErrorMsg = "${OutcomesCode.CODE_UNKNOWN.code}--${OutcomesCode.CODE_UNKNOWN.msg}"
						)
						PayLogUtil.logEvent("DCEPChannelHandler", traceContext)
						traceReporter.uploadChannelPayEnd(traceContext)
						postErrorResult(
							OutcomesCode.CODE_UNKNOWN.code.toString(),
							OutcomesCode.CODE_UNKNOWN.msg, result
						)
					}
				}
				// Removing the receiver after the first handled broadcast means this payment's
				// LiveData gets at most one value from it, even if the page broadcasts again.
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
			}
		}
		
		/**
		 * Repeats the outer postErrorResult because this nested class holds no DCEPChannelHandler
		 * instance and so cannot call that private method.
		 */
		private fun postErrorResult(
			code: String,
			msg: String,
			result: MutableLiveData<Resource<OpenChannelResult>>
		) {
			if (PatchProxy.proxy(
					arrayOf<Any?>(code, msg, result),
					this,
					changeQuickRedirect,
					false,
					4850,
					arrayOf<Class<*>>(
						String::class.java,
						String::class.java, MutableLiveData::class.java
					),
					Void.TYPE
				).isSupported
			) {
				return
			}
			result.setValue(Resource.errorWithCode(code, msg))
		}
		
		/**
		 * setValue replaces whatever the LiveData held, so observers see this success as the
		 * payment's latest state.
		 */
		private fun postSuccessResult(
			data: OpenChannelResult,
			result: MutableLiveData<Resource<OpenChannelResult>>
		) {
			if (PatchProxy.proxy(
					arrayOf<Any?>(data, result),
					this,
					changeQuickRedirect,
					false,
					4849,
					arrayOf<Class<*>>(
						OpenChannelResult::class.java, MutableLiveData::class.java
					),
					Void.TYPE
				).isSupported
			) {
				return
			}
			result.setValue(Resource.success(data))
		}
	}
	
	/**
	 * This class adds no auto-debit behaviour of its own; after the proxy check it returns the
	 * IChannelProvider result.
	 */
	override fun autoDebit(
		activity: Activity,
		debitToken: String,
		orderNo: String
	): LiveData<Resource<String>> {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any?>(activity, debitToken, orderNo),
				this,
				changeQuickRedirect,
				false,
				4837,
				arrayOf<Class<*>>(
					Activity::class.java, String::class.java,
					String::class.java
				),
				LiveData::class.java
			)
		if (proxyResult.isSupported) {
			// The cast is unchecked because generic types are erased. A redirect returning any
			// other LiveData payload would only fail later, when an observer reads the value.
			return proxyResult.result as LiveData<Resource<String>>
		}
		
		return super.autoDebit(activity, debitToken, orderNo)
	}
	
	/**
	 * Adds no scheme of its own; after the proxy check the interface default decides the scheme
	 * for payChannel.
	 */
	override fun channelScheme(payChannel: String): String {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any?>(payChannel),
				this,
				changeQuickRedirect,
				false,
				4839,
				arrayOf<Class<*>>(String::class.java),
				String::class.java
			)
		if (proxyResult.isSupported) {
			return proxyResult.result as String
		}
		return super.channelScheme(payChannel)
	}
	
	/**
	 * The callback arrives wrapped in a SoftReference and is handed on unchanged to the interface
	 * default.
	 */
	override fun checkChannelAppInstallCallback(
		activity: Activity,
		partnerCode: String,
		orderNo: String,
		callback: SoftReference<(ChannelAppInstallResult) -> Unit>
	) {
		if (PatchProxy.proxy(
				arrayOf<Any?>(activity, partnerCode, orderNo, callback),
				this,
				changeQuickRedirect,
				false,
				4840,
				arrayOf<Class<*>>(
					Activity::class.java, String::class.java,
					String::class.java, SoftReference::class.java
				),
				Void.TYPE
			).isSupported
		) {
			return
		}
		super.checkChannelAppInstallCallback(activity, partnerCode, orderNo, callback)
	}
	
	/**
	 * Does no setup. The SDK is configured in pay through initDCEPSdk, since the token it needs is
	 * read from the activity only at pay time.
	 */
	override fun init(context: Context?) {
		if (PatchProxy.proxy(
				arrayOf<Any?>(context),
				this,
				changeQuickRedirect,
				false,
				4835,
				arrayOf<Class<*>>(Context::class.java),
				Void.TYPE
			).isSupported
		) {
			return
		}
		PayLogUtil.logDebugWithTag("", "")
	}
	
	/**
	 * This handler keeps no waiting flag of its own. Completion is signalled through the LiveData
	 * returned by pay, and this answer comes from the default.
	 */
	override fun isWaitingForResult(): Boolean {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any>(),
				this,
				changeQuickRedirect,
				false,
				4842,
				arrayOf<Class<*>>(),
				Boolean::class.javaPrimitiveType!!
			)
		if (proxyResult.isSupported) {
			return proxyResult.result as Boolean
		}
		
		return super.isWaitingForResult()
	}
	
	/**
	 * This method and the two checks after it add no channel rules here. Their answers come from
	 * the IChannelProvider defaults unless a redirect supplies them.
	 */
	override fun needAdditionalInfo(
		channelCode: String,
		countryCode: String,
		currency: String
	): Boolean {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any?>(channelCode, countryCode, currency),
				this,
				changeQuickRedirect,
				false,
				4843,
				arrayOf<Class<*>>(
					String::class.java,
					String::class.java, String::class.java
				),
				Boolean::class.javaPrimitiveType!!
			)
		if (proxyResult.isSupported) {
			return proxyResult.result as Boolean
		}
		
		return super.needAdditionalInfo(channelCode, countryCode, currency)
	}
	
	override fun needAdditionalInfoOnAutoDebit(channelCode: String): Boolean {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any?>(channelCode),
				this,
				changeQuickRedirect,
				false,
				4844,
				arrayOf<Class<*>>(String::class.java),
				Boolean::class.javaPrimitiveType!!
			)
		if (proxyResult.isSupported) {
			return proxyResult.result as Boolean
		}
		
		return super.needAdditionalInfoOnAutoDebit(channelCode)
	}
	
	override fun needInitRouteInfo(channelCode: String): Boolean {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any?>(channelCode),
				this,
				changeQuickRedirect,
				false,
				4845,
				arrayOf<Class<*>>(String::class.java),
				Boolean::class.javaPrimitiveType!!
			)
		if (proxyResult.isSupported) {
			return proxyResult.result as Boolean
		}
		return super.needInitRouteInfo(channelCode)
	}
	
	/**
	 * Returns a new LiveData at once. It already holds an error when no token is found; otherwise
	 * DigMsgReceiver sets it later. The routing-start trace is uploaded on both branches, and only
	 * the no-token branch uploads the routing end here.
	 */
	override fun pay(
		activity: Activity,
		openChannelParams: OpenChannelParams
	): LiveData<Resource<OpenChannelResult>> {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any>(activity, openChannelParams),
				this,
				changeQuickRedirect,
				false,
				4831,
				arrayOf<Class<*>>(
					Activity::class.java,
					OpenChannelParams::class.java
				),
				LiveData::class.java
			)
		if (proxyResult.isSupported) {
			return proxyResult.result as LiveData<Resource<OpenChannelResult>>
		}
		
		val result = MutableLiveData<Resource<OpenChannelResult>>()
		// TextUtils.isEmpty treats null and an empty string alike, so either one sends pay to the
		// not-supported branch.
		val token = AssetsHelper.getAssetsValue(activity)
		PayLogUtil.logInfoWithTag("DCEPChannelHandler", "pay token isEmpty=${TextUtils.isEmpty(token)}")
		// 数字人民币流程启动
		val traceReporter = TraceReporter
		val traceContext = traceReporter.buildTraceParams(
			order = openChannelParams.bizExt.partnerOrder,
			prePayToken = openChannelParams.bizExt.prePayToken ?: "",
			processToken = openChannelParams.bizExt.processToken,
			routingMethod = "pay",
			outputResult = GsonHolder.toJson(
				mapOf(
					"partnerCode" to openChannelParams.bizExt.partnerCode,
					"channelCode" to openChannelParams.channelCode,
					"transType" to (openChannelParams.channelExtras.transType ?: "")
				)
			),
			payType = traceReporter.buildRoutingPath(openChannelParams),
			bizNode = BizNode.CHANNEL_ROUTING.value,
			payBizScene = traceReporter.toPayBizScene(openChannelParams.bizExt.contractType),
			bizResult = BizResult.SUCCESS.value,
			bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode
		)
		PayLogUtil.logEvent("DCEPChannelHandler", traceContext)
		traceReporter.uploadChannelRoutingStart(traceContext)
		if (!TextUtils.isEmpty(token)) {
			uploadTrace("SUCCESS", openChannelParams)
			// The order matters: the SDK must hold the token before startWebPay opens the page.
			initDCEPSdk(activity, token)
			startWebPay(activity, openChannelParams, result)
		} else {
			// Shadows the outer traceContext with an ERROR routing-end record coded
			// CODE_03_000_0013, so the routing-start record above is left as it was uploaded.
			val traceContext = traceReporter.buildTraceParams(
				order = openChannelParams.bizExt.partnerOrder,
				prePayToken = openChannelParams.bizExt.prePayToken ?: "",
				processToken = openChannelParams.bizExt.processToken,
				outputResult = GsonHolder.toJson(
					mapOf(
						"partnerCode" to openChannelParams.bizExt.partnerCode,
						"channelCode" to openChannelParams.channelCode,
						"transType" to (openChannelParams.channelExtras.transType ?: "")
					)
				),
				payType = traceReporter.buildRoutingPath(openChannelParams),
				bizNode = BizNode.CHANNEL_ROUTING.value,
				payBizScene = traceReporter.toPayBizScene(openChannelParams.bizExt.contractType),
				bizResult = BizResult.ERROR.value,
				bizCode = ChannelRoutingStatusCodes.CODE_03_000_0013.statusCode
			)
			PayLogUtil.logEvent("DCEPChannelHandler", traceContext)
			traceReporter.uploadChannelRoutingEnd(traceContext)
			uploadTrace("FAIL", openChannelParams)
			// Example: with no token, the caller gets errorWithCode with CODE_NOT_SUPPORT's code
			// as a string and its msg, already set by the time pay returns.
			postErrorResult(
				OutcomesCode.CODE_NOT_SUPPORT.code.toString(),
				OutcomesCode.CODE_NOT_SUPPORT.msg, result
			)
		}
		return result
	}
	
	/**
	 * Replenish flows go straight to the interface defaults and never reach initDCEPSdk or
	 * startWebPay, so none of the traces above are uploaded for them.
	 */
	override fun replenishAndPay(
		activity: Activity,
		orderInfo: OrderInfo
	): LiveData<Resource<OpenChannelResult>> {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any>(activity, orderInfo),
				this,
				changeQuickRedirect,
				false,
				4846,
				arrayOf<Class<*>>(
					Activity::class.java, OrderInfo::class.java
				),
				LiveData::class.java
			)
		if (proxyResult.isSupported) {
			return proxyResult.result as LiveData<Resource<OpenChannelResult>>
		}
		return super.replenishAndPay(activity, orderInfo)
	}
	
	/**
	 * Replenished auto-debit gets the same deferral; only pay reaches the web SDK in this class.
	 */
	override fun replenishAutoDebit(
		activity: Activity,
		autoDebitParams: AutoDebitInfo
	): LiveData<Resource<String>> {
		val proxyResult: PatchProxyResult = PatchProxy.proxy(
				arrayOf<Any>(activity, autoDebitParams),
				this,
				changeQuickRedirect,
				false,
				4847,
				arrayOf<Class<*>>(
					Activity::class.java, AutoDebitInfo::class.java
				),
				LiveData::class.java
			)
		if (proxyResult.isSupported) {
			return proxyResult.result as LiveData<Resource<String>>
		}
		
		return super.replenishAutoDebit(activity, autoDebitParams)
	}
}
