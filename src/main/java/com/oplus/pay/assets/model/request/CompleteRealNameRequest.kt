/*
 * A signed request that carries a real name, an ID number and a security token, and signs itself
 * on construction.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * @Description 实名制接口
 */
@Keep
class CompleteRealNameRequest(//姓名
        val realname:String,
                               //身份证号
        val idNumber:String,
                               //安全令牌
        val token:String):SignedRequest<CompleteRealNameRequest>(){

    /**
     * Constructor properties are assigned before this block runs.
     */
    init{
        sign(this)
    }

}
