/*
 * A signed request that carries a single token and is signed as soon as it is constructed.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * @Description token换取实名信息
 */
@Keep
class QueryRealNameRequest(val token:String):SignedRequest<QueryRealNameRequest>(){

    init{
        sign(this)
    }

}
