/*
 * Maps a bind-info category string to what the settings screens show for free-pay wallets, bank
 * cards and operator payments: texts, icons, records and the account field. It also sends the
 * local broadcast that starts a bank unbind. Every public method first offers the call to the
 * Robust patch hook in changeQuickRedirect, and returns the patch's result when that result
 * reports isSupported. Otherwise the method compares the category against
 * BindInfoType.PAY_FREE_PAY, BANK and OPERATOR, in that order, and the first match wins. A
 * category matching none of the three gets an empty fallback: blank strings, a null icon, a null
 * list or a null account. The object holds no state but the hook field, so its methods may be
 * called in any order.
 */
package app.bindinfo

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.settings.data.BindInfoType
import com.oplus.pay.settings.net.model.BindInfo
import com.oplus.pay.settings.net.model.UserBindPayInfo

object BindInfoHelper {
    /**
     * Robust patch hook read at the start of every method here. Each method passes its own id to
     * PatchProxy.proxy, so a patch can replace methods one at a time.
     */
    @JvmField var changeQuickRedirect: ChangeQuickRedirect?
    fun getEmptyStateHint(bindInfoType: String?): Pair<String, Int?> {
        // Returns the hint text and the drawable id shown when a category has nothing bound.
        // Free-pay and operator share one drawable, while bank has its own. The strings are looked
        // up through AppContext.getRequiredContext() on each call, not cached.
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(bindInfoType), this, patch, false, 11106, arrayOf(
                    String::class.java), Pair::class.java)
            if (result.isSupported) {
                return result.result as Pair<String, Int?>
            }
        }
        if (bindInfoType == BindInfoType.PAY_FREE_PAY.value) {
            return Pair(AppContext.getRequiredContext().getString(R.string.setting_manager_not_open_free_pass),
                R.drawable.opay_ft_pay_subscription_opay_paysub_no_content_detail)
        }
        if (bindInfoType == BindInfoType.BANK.value) {
            return Pair(AppContext.getRequiredContext().getString(R.string.setting_manager_not_bind_bank), R.drawable.opay_channel_bank_icon_no_content)
        }
        if (bindInfoType == BindInfoType.OPERATOR.value) {
            return Pair(AppContext.getRequiredContext().getString(R.string.setting_manager_not_bind_operator),
                R.drawable.opay_ft_pay_subscription_opay_paysub_no_content_detail)
        }
        // For an unknown category the hint is blank and the icon id is null, so a caller must
        // check the icon for null before using it as a resource.
        return Pair("", null as Int?)
    }
    fun getBindHints(bindInfoType: String?): Pair<String, String> {
        // Returns two texts for the bind screen. The first comes from renew_protocol_hint1 for
        // free-pay, and from the settings item name for bank and operator. The second is always
        // that category's bind-tips string.
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(bindInfoType), this, patch, false, 11107, arrayOf(
                    String::class.java), Pair::class.java)
            if (result.isSupported) {
                return result.result as Pair<String, String>
            }
        }
        if (bindInfoType == BindInfoType.PAY_FREE_PAY.value) {
            return Pair(AppContext.getRequiredContext().getString(R.string.renew_protocol_hint1),
                AppContext.getRequiredContext().getString(R.string.setting_manager_bind_wallet_tips))
        }
        if (bindInfoType == BindInfoType.BANK.value) {
            return Pair(AppContext.getRequiredContext().getString(R.string.setting_item_bank),
                AppContext.getRequiredContext().getString(R.string.setting_manager_bind_bank_tips))
        }
        if (bindInfoType == BindInfoType.OPERATOR.value) {
            return Pair(AppContext.getRequiredContext().getString(R.string.setting_item_operator),
                AppContext.getRequiredContext().getString(R.string.setting_manager_bind_operator_tips))
        }
        // An unknown category yields two empty strings rather than null, so the pair can be shown
        // without null checks.
        return Pair("", "")
    }
    fun getBindInfos(
        bindInfoType: String?,
        userBindPayInfo: UserBindPayInfo?,
    ): List<BindInfo>? {
        // Picks the record list out of userBindPayInfo that belongs to the category: walletInfos
        // for free-pay, bankCardInfos for bank and operatorPayInfos for operator. A null
        // userBindPayInfo returns null for a known category, just as an unknown category does, so
        // the result alone cannot tell the two cases apart.
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(bindInfoType, userBindPayInfo), this, patch, false, 11103, arrayOf(
                    String::class.java, UserBindPayInfo::class.java), List::class.java)
            if (result.isSupported) {
                return result.result as List<BindInfo>?
            }
        }
        if (bindInfoType == BindInfoType.PAY_FREE_PAY.value) {
            var list: List<BindInfo>? = null
            if(userBindPayInfo != null){
             list = userBindPayInfo.walletInfos
            }
            return list
        }
        if (bindInfoType == BindInfoType.BANK.value) {
            var list: List<BindInfo>? = null
            if(userBindPayInfo != null){
                list = userBindPayInfo.bankCardInfos
            }
            return list
        }
        if (bindInfoType == BindInfoType.OPERATOR.value) {
            var list: List<BindInfo>? = null
            if(userBindPayInfo != null){
                list = userBindPayInfo.operatorPayInfos
            }
            return list
        }
        return null as List<BindInfo>?
    }
    fun getBindAccount(
        bindInfoType: String?,
        bindInfo: BindInfo?,
    ): String? {
        // Reads the field that identifies the account on one bound record, chosen by category:
        // userLoginId for free-pay, cardNo for bank and phoneNum for operator. The value is
        // returned as stored, with no masking or formatting here. A null bindInfo or an unknown
        // category gives null.
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(bindInfoType, bindInfo), this, patch, false, 11105, arrayOf(
                    String::class.java, BindInfo::class.java), String::class.java)
            if (result.isSupported) {
                return result.result as String?
            }
        }
        if (bindInfoType == BindInfoType.PAY_FREE_PAY.value) {
            var userLoginId: String? = null
            if(bindInfo != null){
                userLoginId = bindInfo.userLoginId
            }
            return userLoginId
        }
        if (bindInfoType == BindInfoType.BANK.value) {
            var cardNo: String? = null
            if(bindInfo != null){
                cardNo = bindInfo.cardNo
            }
            return cardNo
        }
        if (bindInfoType == BindInfoType.OPERATOR.value) {
            var phoneNum: String? = null
            if(bindInfo != null){
                phoneNum = bindInfo.phoneNum
            }
            return phoneNum
        }
        return null as String?
    }
    fun getUnbindTexts(bindInfoType: String?): Triple<String, String, String> {
        // Returns three strings for unbinding a category, in this order: its name, its unbind (or
        // close) action text and its tips. Free-pay uses the close-free-pass strings together with
        // the generic unbind-paytype tips.
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(bindInfoType), this, patch, false, 11108, arrayOf(
                    String::class.java), Triple::class.java)
            if (result.isSupported) {
                return result.result as Triple<String, String, String>
            }
        }
        if (bindInfoType == BindInfoType.PAY_FREE_PAY.value) {
            return Triple(AppContext.getRequiredContext().getString(R.string.setting_manager_free_pass),
                AppContext.getRequiredContext().getString(R.string.setting_manager_close_free_pass),
                AppContext.getRequiredContext().getString(R.string.setting_unbind_paytype_tips))
        }
        if (bindInfoType == BindInfoType.BANK.value) {
            return Triple(AppContext.getRequiredContext().getString(R.string.setting_manager_bank),
                AppContext.getRequiredContext().getString(R.string.setting_manager_unbind_bank),
                AppContext.getRequiredContext().getString(R.string.setting_manager_unbind_bank_tips))
        }
        if (bindInfoType == BindInfoType.OPERATOR.value) {
            return Triple(AppContext.getRequiredContext().getString(R.string.setting_manager_operator),
                AppContext.getRequiredContext().getString(R.string.setting_manager_unbind_operator),
                AppContext.getRequiredContext().getString(R.string.setting_manager_unbind_operator_tips))
        }
        // An unknown category gets three empty strings, so the Triple and its parts are never
        // null.
        return Triple("", "", "")
    }
    fun startUnbindBank(activity: Activity) {
        // Sends the unbind-bank action as an in-process broadcast. Only receivers registered with
        // LocalBroadcastManager in this app process get it, and the Boolean that sendBroadcast
        // returns is ignored. The activity only supplies its application context.
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(activity), this, patch, false, 11104, arrayOf(
                    Activity::class.java), Void.TYPE)
            if (result.isSupported) {
                return
            }
        }
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext())
        val data = Intent()
        data.setAction("com.oplus.pay.action.unbindBank")
        localBroadcastManager.sendBroadcast(data)
        return
    }

    init {
        // Starts the hook as null, so each method runs its own body until the field is assigned.
        changeQuickRedirect = null
    }
}
