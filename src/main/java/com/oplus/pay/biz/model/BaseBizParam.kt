package com.oplus.pay.biz.model

/**
 * Base of the parameters that a business call takes: the pay's context (process token, country,
 * screen type ...) that every such call carries.
 */
open class BaseBizParam(val bizExt: BizExt) : java.io.Serializable
