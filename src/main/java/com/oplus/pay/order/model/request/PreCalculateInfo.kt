package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * 请求计算的基础实体类
 *
 * @property virtualAssets 虚拟货币基本信息
 * @property userToken 用户Token
 */
@Keep
class PreCalculateInfo(
    /**
     * 是否有合单
     */
    val hasCombineOrder : String?,

    /**
     * 支付类型
     */
    val paymentCode : String?,

    /**
     * 应用包名
     */
    val appPackage : String?,

    val appSubPackage : String?,

    /**
     * 可可充值币值
     */
    val cocoinRechargeAmount : Int?,

    /**
     * 整转模式
     */
    val cashierShowType : String?,

    val virtualAssets: VirtualAssets?,

    val userToken: String?,

    val paymentProductCode:String?=null,
    val paymentScene:String?=null,
    val paymentType:String?=null,
    val tradeType:String?=null,
    val platform:String?=null,
    val channelCodeList:List<String>?=null,

    bizExt: BizExt,
) : BaseBizParam(bizExt)
