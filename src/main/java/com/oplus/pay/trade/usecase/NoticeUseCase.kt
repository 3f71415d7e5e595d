/*
 * Fetches announcement entries for a payment request, turns the matching entry's HTML content into
 * styled text, and reports click and show tracking events for it. getSpeakInfo reads a speaker id
 * from the request's extraInfo JSON and builds a BizExt from the request and screen type. It
 * passes both to ConfigHelper.fetchSpeakers and relays the first successful result as Spanned
 * text. The two tracking methods parse the same id and send an empty string when there is none.
 */
package com.oplus.pay.trade.usecase

import android.text.Html
import android.text.Spanned
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.Speaker
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.trade.model.PayRequest
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.json.JSONException
import org.json.JSONObject
import app.analytics.TradeTrackEvents

/**
 * 公告use case
 */
class NoticeUseCase {

    /**
     * 获取公告内容
     */
    fun getSpeakInfo(payRequest: PayRequest, screenType: String, pageType: PageType): LiveData<Spanned> {
        val speakerId = getSpeakerId(payRequest)
        val bizExt = buildBizExt(payRequest, screenType)
        return MediatorLiveData<Spanned>().apply {
            val provider: LiveData<Resource<SpeakerInfo>> =
                ConfigHelper.fetchSpeakers(SpeakerParam(speakerId, bizExt))
            // Only a SUCCESS status emits a value. Loading or error results are ignored and the
            // source stays attached, so a later success can still arrive.
            addSource(provider) {
                if (it?.status == Status.SUCCESS) {
                    // The result can be null when no entry matches, and observers receive that
                    // null as the value.
                    value = getSpeakerText(
                        provider.value?.data?.speakerList,
                        payRequest.isRecharge(),
                        pageType
                    )
                    // After the first success the provider is detached, so later emissions from it
                    // no longer change this LiveData.
                    removeSource(provider)
                }
            }
        }
    }

    /**
     * 上报公告点击埋点数据
     */
    fun uploadNoticeTrace(content: String, payRequest: PayRequest) {
        val speakId = getSpeakerId(payRequest)
        AutoTrace.get().upload(
            TradeTrackEvents.buildSpeakerClickParams(
                speakId ?: "",
                content,
                payRequest.mPartnerId,
                payRequest.mCountryCode,
                payRequest.mSource ?: "",
                payRequest.mPartnerOrder,
                payRequest.processToken
            )
        )
    }

    /**
     * 上报公告曝光埋点数据
     */
    fun uploadNoticeDetail(content: String, payRequest: PayRequest) {
        val speakId = getSpeakerId(payRequest)
        AutoTrace.get().upload(
            TradeTrackEvents.buildSpeakerShowParams(
                speakId ?: "",
                content,
                payRequest.mPartnerId,
                payRequest.mCountryCode,
                payRequest.mSource,
                payRequest.mPartnerOrder,
                payRequest.processToken
            )
        )
    }

    private fun getSpeakerId(request: PayRequest): String? {
        // An empty or null extraInfo gives a null id. Malformed non-empty JSON also gives a
        // null id.
        val extraInfo = request.extraInfo?.takeIf { it.isNotEmpty() }
        return extraInfo?.let {
            try {
                // optString returns an empty string when the key is absent, so valid JSON without
                // speakerID gives "" rather than null.
                JSONObject(it).optString("speakerID")
            } catch (e: JSONException) {
                null
            }
        }
    }

    private fun buildBizExt(request: PayRequest, region: String): BizExt {
        // The region argument fills the BizExt slot that getSpeakInfo feeds with screenType.
        return with(request) {
            BizExt(
                mCountryCode,
                mPartnerId,
                mPartnerOrder,
                region,
                processToken,
                mSource,
                prePayToken = prePayToken
            )
        }
    }

    /**
     * 构建speakerText
     */
    private fun getSpeakerText(
        speakerList: List<Speaker>?,
        isRecharge: Boolean,
        pageType: PageType
    ): Spanned? {
        if (speakerList.isNullOrEmpty()) {
            return null
        }
        // Entries whose page matches none of the three PageType values are dropped.
        val speakerListCenter = speakerList.filter { it.page == PageType.SPEAKER_CENTER.pageValue }
        val speakerBuy = speakerList.filter { it.page == PageType.SPEAKER_BUY.pageValue }
        val speakerCocoinRecharge =
            speakerList.filter { it.page == PageType.SPEAKER_COCOIN_RECHARGE.pageValue }

        // Recharge requests always take the first speaker_center entry, whatever pageType is.
        // Otherwise pageType picks the buy or cocoin list, and a SPEAKER_CENTER pageType gives
        // null. For example, with isRecharge false, pageType SPEAKER_BUY and only a speaker_center
        // entry, the result is null.
        return when {
            isRecharge -> speakerListCenter.firstOrNull()?.content?.let {
                Html.fromHtml(it)
            }
            pageType == PageType.SPEAKER_COCOIN_RECHARGE && speakerCocoinRecharge.isNotEmpty() -> Html.fromHtml(
                speakerCocoinRecharge.first().content
            )
            pageType == PageType.SPEAKER_BUY && speakerBuy.isNotEmpty() -> Html.fromHtml(
                speakerBuy.first().content
            )
            else -> null
        }
    }

    companion object
}
