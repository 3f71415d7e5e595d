/*
 * Mutable status holder; every field is nullable and starts as null until assigned.
 */
package pay.router

data class FingerAndPassStatusResult(
    var supportFinger:Boolean? = null,
    var supportPass:Boolean? = null,
    var paymentPassValidateStatus :String? = null,
    var fingerprintStatus:String? = null,
    var pwdStatus:String? = null // 是否已设置支付密码
){
}
