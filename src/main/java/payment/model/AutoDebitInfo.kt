/*
 * Carries auto-debit signing data. Every field is nullable, and only mToken can be changed after
 * construction.
 */
package payment.model

data class AutoDebitInfo(
    val processToken:String?,
    val payType:String?,
    val country:String?,
    val currency:String?,
    val schemeUrl:String?,
    var mToken:String?,
    val ticket:String?,
    val bankCardFrontUrl:String?,
    val needShowSignDoneTips:Boolean?

)
