/*
 * Turns a PreCalculateInfo into a signed pre-calculate request. The init block copies each input
 * field, takes processToken from the business extension, clears the factor on the virtual assets,
 * and only then calls sign, so the signature covers the final field values.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned as SignField
import signing.SignedRequest

/**
 * Pre calculate request V2
 *
 * @property processToken 预计算接口获取的唯一标识
 * @property userToken 用户Token
 * @property virtualAssets 虚拟货币基本信息
 * @property cocoinRechargeAmount 可可充值币值
 * @property paymentCode 支付类型
 * @property appPackage 应用包名
 * @property appSubPackage 子包名
 * @property cashierShowType 整转模式
 */
@Keep
class PreCalculateRequestV2(calculateInfo:PreCalculateInfo) : SignedRequest<PreCalculateRequestV2>() {

    /**
     * Filled from calculateInfo.bizExt, not from a PreCalculateInfo property of its own.
     */
    var processToken: String
    val userToken: String?
    @field:SignField
    var virtualAssets: VirtualAssets?
    var hasCombineOrder:String?
    var paymentCode:String?
    var appPackage:String?
    var appSubPackage:String?
    var cashierShowType:String?
    var cocoinRechargeAmount:Int?
    val paymentProductCode:String?
    val paymentScene:String?
    val paymentType:String?
    val tradeType:String?
    val channelCodeList:List<String>?
    val platform: String?

    init {
        processToken = calculateInfo.bizExt.processToken
        userToken = calculateInfo.userToken
        // This assigns the same VirtualAssets reference, so clearing factor below also clears it
        // on the caller's calculateInfo.virtualAssets; when this is null, nothing is cleared.
        virtualAssets = calculateInfo.virtualAssets
        hasCombineOrder = calculateInfo.hasCombineOrder
        paymentCode = calculateInfo.paymentCode
        appPackage = calculateInfo.appPackage
        appSubPackage = calculateInfo.appSubPackage
        cashierShowType = calculateInfo.cashierShowType
        cocoinRechargeAmount = calculateInfo.cocoinRechargeAmount
        paymentProductCode = calculateInfo.paymentProductCode
        paymentScene = calculateInfo.paymentScene
        paymentType = calculateInfo.paymentType
        tradeType = calculateInfo.tradeType
        channelCodeList = calculateInfo.channelCodeList
        platform = calculateInfo.platform

        //不传factor
        virtualAssets?.factor = null
        // Must stay last: signing any earlier would run before some fields are assigned or before
        // factor is cleared.
        sign(this)
    }
}
