/*
 * Turns marketing slot responses and single coupon or banner actions into analytics events and
 * uploads them through AutoTrace. The list path runs uploadBitEvents into dispatchBitEvents, which
 * picks one of four branches by the event type string. Each item's messageContent JSON is parsed
 * with Gson into a voucher or banner model, using the TypeToken subclasses declared below. The
 * single-item upload functions skip parsing and pass the IDs they are given straight to the same
 * PayResultTrackEvents builders. Nothing is stored between calls, so the functions may be called
 * in any order.
 */
package app.marketing

import app.analytics.PayResultTrackEvents
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.response.MarketingBitBanner
import com.oplus.pay.marketing.model.response.MarketingBitResponse
import com.oplus.pay.marketing.model.response.MarketingBitType
import com.oplus.pay.marketing.model.response.MarketingEventUploadType
import com.oplus.pay.marketing.model.response.MarketingVoucher
import com.platform.usercenter.trace.rumtime.AutoTrace
import json.GsonHolder

/**
 * A stateless singleton: every call reads only its arguments and uploads at once, so callers need
 * no setup or ordering.
 */
object MarketingTracker{
    /**
     * Public entry for a whole list of slot responses; it forwards every argument unchanged to
     * dispatchBitEvents.
     */
    fun uploadBitEvents(
        marketingList: List<MarketingBitResponse>,
        payType: String,resultId: String, couponDetailId: String,
        ext: BizExt?,
        type: String
    ) {
        dispatchBitEvents(marketingList,payType,resultId,couponDetailId,ext,type)
    }

    /**
     * Chooses a branch by matching type against the MarketingEventUploadType strings; a type that
     * matches none of the four uploads nothing. In every branch a null ext, or a null field in it,
     * is sent as "".
     */
    private fun dispatchBitEvents(
        marketingList: List<MarketingBitResponse>,
        payType: String,resultId: String, couponDetailId: String,
        ext: BizExt?,
        type: String
    ) {
        // With an empty list nothing is uploaded, not even the two exposure events that the
        // exposure branch would otherwise always send.
        if (marketingList.size <= 0) {
            return
        }
        if (type == MarketingEventUploadType.COUPON_EXPOSURE.type) {
            // 优惠券曝光
            var cpMessageIds = ""
            var bannerMessageIds = ""
            var vouCouponIds = ""
            var vouTrackIds = ""
            var bannerCouponIds = ""
            var bannerTrackIds = ""
            // An item whose styleId is neither VOU nor BANNER is skipped, so it adds to none of
            // the six lists.
            marketingList.iterator().run {
                while (hasNext()) {
                    val next = next()
                    if (next.styleId == MarketingBitType.VOU.styleId) {
                        var marketingVoucher: MarketingVoucher? = null
                        // If parsing throws, the error is only logged and the model stays null.
                        // The item's messageId is still collected below, so a message-ID list may
                        // hold more entries than its asset-ID or track-ID list.
                        try {
                            marketingVoucher =
                                GsonHolder.gson().fromJson<MarketingVoucher>(
                                    next.messageContent,
                                    VoucherExposureType().type
                                )
                        } catch (e: Exception) {
                            PayLogUtil.d(e.message)
                        }
                        if (!next.messageId.isNullOrEmpty()) {
                            cpMessageIds += next.messageId + ";"
                        }
                        // With a null voucher the safe call gives null, isNullOrEmpty is true, and
                        // nothing is appended; the same holds for a missing link or trackId.
                        if (!marketingVoucher?.assetId.isNullOrEmpty()) {
                            vouCouponIds += marketingVoucher?.assetId + ";"
                        }
                        if (!marketingVoucher?.link?.trackId.isNullOrEmpty()) {
                            vouTrackIds += marketingVoucher?.link?.trackId + ";"
                        }
                    } else if (next.styleId == MarketingBitType.BANNER.styleId) {
                        var marketingBitBanner: MarketingBitBanner? = null
                        try {
                            marketingBitBanner =
                                GsonHolder.gson().fromJson<MarketingBitBanner>(
                                    next.messageContent,
                                    BannerExposureType().type
                                )
                        } catch (e: Exception) {
                            PayLogUtil.d(e.message)
                        }
                        if (!next.messageId.isNullOrEmpty()) {
                            bannerMessageIds += next.messageId + ";"
                        }
                        // A banner ID and track ID are read from the nested banner object; a null
                        // banner or link at any level leaves both lists unchanged.
                        if (!marketingBitBanner?.banner?.id.isNullOrEmpty()) {
                            bannerCouponIds += marketingBitBanner?.banner?.id + ";"
                        }
                        if (!marketingBitBanner?.banner?.link?.trackId.isNullOrEmpty()) {
                            bannerTrackIds += marketingBitBanner?.banner?.link?.trackId + ";"
                        }
                    }
                }
            }
            // Every non-empty accumulator ends in ";" after an ID of at least one character, so
            // its length is at least 2 and this test only skips empty strings. For example,
            // "m1;m2;" becomes "m1;m2", while "" stays "".
            if (cpMessageIds.length > 1) { // 去除末尾;
                cpMessageIds = cpMessageIds.substring(0, cpMessageIds.length - 1)
            }
            if (bannerMessageIds.length > 1) { // 去除末尾;
                bannerMessageIds = bannerMessageIds.substring(0, bannerMessageIds.length - 1)
            }
            if (vouCouponIds.length > 1) { // 去除末尾;
                vouCouponIds = vouCouponIds.substring(0, vouCouponIds.length - 1)
            }
            if (vouTrackIds.length > 1) { // 去除末尾;
                vouTrackIds = vouTrackIds.substring(0, vouTrackIds.length - 1)
            }
            if (bannerCouponIds.length > 1) { // 去除末尾;
                bannerCouponIds = bannerCouponIds.substring(0, bannerCouponIds.length - 1)
            }
            if (bannerTrackIds.length > 1) { // 去除末尾;
                bannerTrackIds = bannerTrackIds.substring(0, bannerTrackIds.length - 1)
            }
            // Both the coupon and the banner exposure events are uploaded once per call, even when
            // one of them has only empty ID strings because the list held items of just one style.
            AutoTrace.get().upload(
                PayResultTrackEvents.buildPayResultCouponEvent(
                    vouCouponIds,
                    vouTrackIds,
                    ext?.screenType ?: "",
                    ext?.partnerCode ?: "",
                    cpMessageIds,
                    payType,
                    ext?.partnerOrder ?: ""
                )
            )
            AutoTrace.get().upload(
                PayResultTrackEvents.buildPayResultBannerEvent(
                    bannerCouponIds,
                    bannerTrackIds,
                    ext?.screenType ?: "",
                    ext?.partnerCode ?: "",
                    bannerMessageIds,
                    payType,
                    ext?.partnerOrder ?: ""
                )
            )
        } else if (type == MarketingEventUploadType.RECEVICE_COUPON_RESULT.type) {
            // 优惠券领取成功
            marketingList.forEach {
                // Every item is parsed as a voucher, whatever its styleId, and each parsed item
                // sends its own event. An item whose parsing throws is logged and sends nothing.
                var marketingVoucher: MarketingVoucher? = null
                try {
                    marketingVoucher = GsonHolder.gson().fromJson(
                        it.messageContent, VoucherResultType().type
                    )
                } catch (e: Exception) {
                    PayLogUtil.d(e.message)
                }
                // Inside run, assetId and link belong to the parsed voucher, while it still refers
                // to the list item, which supplies messageId. resultId and couponDetailId come
                // from the caller and are the same for every item.
                marketingVoucher?.run {
                    AutoTrace.get().upload(
                        PayResultTrackEvents.buildPayResultCouponGetEvent(
                            assetId,
                            link.trackId,
                            resultId,
                            ext?.screenType ?: "",
                            ext?.partnerCode ?: "",
                            couponDetailId,
                            it.messageId,
                            payType,
                            ext?.partnerOrder ?: ""
                        )
                    )
                }
            }
        } else if (type == MarketingEventUploadType.COUPON_CLICK.type) {
            // 优惠券使用
            marketingList.forEach {
                var marketingVoucher: MarketingVoucher? = null
                try {
                    // Every item is parsed as a voucher, whatever its styleId. The link URL sent
                    // is the first entry of linkDetail, or "" when linkDetail is empty.
                    marketingVoucher = GsonHolder.gson().fromJson(
                        it.messageContent, VoucherClickType().type
                    )
                } catch (e: Exception) {
                    PayLogUtil.d(e.message)
                }
                // Each parsed voucher sends one coupon-use event. couponDetailId and payType are
                // shared by all items; only assetId, trackId, the link URL and messageId change
                // from item to item.
                marketingVoucher?.run {
                    AutoTrace.get().upload(
                        PayResultTrackEvents.buildPayResultCouponUseEvent(
                            assetId,
                            link.trackId,
                            link.linkDetail.getOrNull(0)?.linkUrl ?: "",
                            ext?.screenType ?: "",
                            ext?.partnerCode ?: "",
                            couponDetailId,
                            it.messageId,
                            payType,
                            ext?.partnerOrder ?: ""
                        )
                    )
                }
            }
        } else if (type == MarketingEventUploadType.BANNER_CLICK.type) {
            // 点击banner跳转
            marketingList.forEach {
                // Every item is parsed as a banner, whatever its styleId; one button event is sent
                // for each item that parses.
                var marketingBitBanner: MarketingBitBanner? = null
                try {
                    marketingBitBanner =
                        GsonHolder.gson().fromJson(it.messageContent, BannerClickType().type)
                } catch (e: Exception) {
                    PayLogUtil.d(e.message)
                }
                // The builder takes the link URL as its last argument, unlike the coupon-use event
                // where it is third. It is the first linkDetail entry's URL, or "" when that list
                // is empty.
                marketingBitBanner?.run {
                    AutoTrace.get().upload(
                        PayResultTrackEvents.buildPayResultBannerButtonEvent(
                            banner.id,
                            banner.link.trackId,
                            ext?.screenType ?: "",
                            ext?.partnerCode ?: "",
                            it.messageId,
                            payType,
                            ext?.partnerOrder ?: "",
                            banner.link.linkDetail.getOrNull(0)?.linkUrl ?: ""
                        )
                    )
                }
            }
        }
    }

    /**
     * Each anonymous TypeToken subclass holds its full type for Gson's fromJson. Several of them
     * name the same model, so the branches differ only in which class they pass, not in the result
     * type.
     */
    class VoucherExposureType : TypeToken<MarketingVoucher>()
    class BannerExposureType : TypeToken<MarketingBitBanner>()
    class VoucherResultType : TypeToken<MarketingVoucher>()
    class VoucherClickType : TypeToken<MarketingVoucher>()
    class BannerClickType : TypeToken<MarketingBitBanner>()

    /**
     * Sends the coupon-get event for one voucher whose IDs are already known, as the result branch
     * does for each parsed item. The builder takes resultId third, not in this function's
     * parameter order.
     */
    fun uploadVoucherResult(
        vouCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,couponDetailId: String, resultId: String,
        ext: BizExt?
    ) {
        AutoTrace.get()
            .upload(
                PayResultTrackEvents.buildPayResultCouponGetEvent(
                    vouCouponId ,
                    trackId,
                    resultId,
                    ext?.screenType ?: "",
                    ext?.partnerCode ?: "",
                    couponDetailId,
                    messageId,
                    payType,
                    ext?.partnerOrder ?: ""
                )
            )
    }

    /**
     * Single-voucher form of the exposure event. Unlike the list branch, it sends no banner event
     * and joins no IDs, so vouCouponId and messageId go out exactly as given.
     */
    fun uploadVoucherExposure(
        vouCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        ext: BizExt?
    ) {
        AutoTrace.get()
            .upload(
                PayResultTrackEvents.buildPayResultCouponEvent(
                    vouCouponId,
                    trackId,
                    ext?.screenType ?: "",
                    ext?.partnerCode ?: "",
                    messageId,
                    payType,
                    ext?.partnerOrder ?: ""
                )
            )
    }

    /**
     * Single-banner form of the exposure event; it sends only the banner event, with the IDs
     * passed as given.
     */
    fun uploadBannerExposure(
        bannerCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        ext: BizExt?
    ) {
        AutoTrace.get()
            .upload(
                PayResultTrackEvents.buildPayResultBannerEvent(
                    bannerCouponId,
                    trackId,
                    ext?.screenType ?: "",
                    ext?.partnerCode ?: "",
                    messageId,
                    payType,
                    ext?.partnerOrder ?: ""
                )
            )
    }

    /**
     * Sends the empty-banner event, with token passed unchanged and no BizExt fields.
     */
    fun uploadBannerEmpty(token: String){
        AutoTrace.get().upload(PayResultTrackEvents.buildPayResultBannerEmptyEvent(token))
    }

    /**
     * Single-banner form of the click event. linkUrl is passed last, matching the builder's order
     * used in the BANNER_CLICK branch.
     */
    fun uploadBannerClick(
        bannerCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        linkUrl: String,
        ext: BizExt?
    ) {
        AutoTrace.get()
            .upload(
                PayResultTrackEvents.buildPayResultBannerButtonEvent(
                    bannerCouponId,
                    trackId,
                    ext?.screenType ?: "",
                    ext?.partnerCode ?: "",
                    messageId,
                    payType,
                    ext?.partnerOrder ?: "",
                    linkUrl
                )
            )
    }
}
