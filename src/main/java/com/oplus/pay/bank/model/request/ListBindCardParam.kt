/*
 * Business parameter with no fields of its own; its BizExt is handed to BaseBizParam.
 */
package com.oplus.pay.bank.model.request

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

class ListBindCardParam(bizExt: BizExt) : BaseBizParam(bizExt) {

}
