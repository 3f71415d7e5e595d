/*
 * Holds the bank form's UI state as LiveData and hands every operation to BankRepository. Form
 * items, loading, button state and error tips are plain LiveData fields that the UI observes and
 * updates. Validation writes tips directly into the map held by errorTips, so that map is shared
 * with BankRepository's checks.
 */
package com.oplus.pay.bank.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.request.UserInfoItem
import com.oplus.pay.R
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.BankCardInfo
import com.oplus.pay.order.model.request.UserRealNameInfo
import com.oplus.pay.order.model.response.FreePwdSignInfo
import payment.model.AutoDebitInfo

internal class BankViewModel : ViewModel() {
    val uiState = MutableLiveData<AutoDebitInfo>()
    val formItems = MutableLiveData<List<UserInfoItem>>()
    val loading = MutableLiveData(false)
    val buttonEnabled = MutableLiveData(false)
    /**
     * Starts with an empty tip for each of the three keys that validation writes, so the value is
     * never null when validateInput reads it.
     */
    val errorTips = MutableLiveData<MutableMap<Int, String>>(mutableMapOf(R.string.user_name to "", R.string.identify to "", R.string.left_phone_num to ""))

    fun initFormItems(context: Context) {
        val list = mutableListOf<UserInfoItem>()
        // Builds four items with ids 1 to 4. The certificate-type item passes no inputType and
        // takes the default, while the others use input types 1, 2 and 3.
        list.add(UserInfoItem(1, context.getString(R.string.user_name), context.getString(R.string.bank_account_name), inputType = 1))
        list.add(UserInfoItem(2, context.getString(R.string.quick_add_bank_card_cert_type), context.getString(R.string.quick_add_bank_card_cert_type_hint)))
        list.add(UserInfoItem(3, context.getString(R.string.quick_add_bank_card_cert_num), context.getString(R.string.quick_add_bank_card_cert_num_hint), inputType = 2))
        list.add(UserInfoItem(4, context.getString(R.string.quick_add_bank_card_phone_num), context.getString(R.string.quick_add_bank_card_phone_num_hint), inputType = 3))
        formItems.value = list
    }

    fun loadUserInfo(appId: String, oauthCode: String, countryCode: String): LiveData<Resource<UserInfoResponse>> = BankRepository.fetchUserInfo(appId, oauthCode, countryCode)

    fun openWebPage(context: Context, url: String?, title: String? = null, isShowTitle: Boolean = true, actionUrl: String? = null, frontUrl: String? = null, processToken: String? = null) =
            BankRepository.openWebPage(context, url, title, isShowTitle, actionUrl, frontUrl, processToken)

    /**
     * channelRouteId is not forwarded, so signing always uses its default empty value.
     */
    fun signFreePwd(
            activity: Activity,
            subscriberUniqueIdentifier: String?,
            country: String,
            currency: String,
            schemeUrl: String,
            processToken: String,
            userRealNameInfo: UserRealNameInfo,
            accountCardInfo: BankCardInfo?,
            ticket: String
    ): LiveData<Resource<FreePwdSignInfo>>? = BankRepository.startFreePwdSign(activity, subscriberUniqueIdentifier, country, currency, schemeUrl, processToken, userRealNameInfo, accountCardInfo, ticket)

    fun cancelPayProcess(
            isNeedSendCancelBroadcast: Boolean,
            processToken: String
    ) = BankRepository.sendCancelBroadcast(isNeedSendCancelBroadcast, processToken)

    fun trackResult(result: String, code: String, message: String) = BankRepository.uploadResultEvent(result, code, message)

    fun trackRequest(reqpkg: String, paytype: String, token: String) = BankRepository.uploadRequestEvent(reqpkg, paytype, token)

    fun trackAction(reqpkg: String, paytype: String, token: String) = BankRepository.uploadActionEvent(reqpkg, paytype, token)

    /**
     * The map is changed in place and never reassigned, so this call does not notify observers of
     * errorTips. The caller has to read the map or set the value again itself.
     */
    fun validateInput(name: String?, cardNum: String?, mobile: String?) = BankRepository.validateForm(errorTips.value!!, name, cardNum, mobile)
}
