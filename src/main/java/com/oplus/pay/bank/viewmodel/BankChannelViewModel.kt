/*
 * Holds the state of the bank card payment screens as LiveData and passes their actions on to
 * BankPayUseCase, BankManagerAccess, PayOrderFacade and ConfigHelper. Input is checked by the
 * check* methods: each writes an error string into a caller-supplied map under the field's key and
 * returns false, and leaves the map untouched on success. sendSmsCode and confirmPay read the
 * order, bizExt, phone and SMS fields with !!, so those must be filled before either is called.
 * loadPhoneNumber and loadSpeakerInfo return private MediatorLiveData objects that derive a masked
 * phone number and a speaker banner from other sources.
 */
package com.oplus.pay.bank.viewmodel

import android.app.Activity
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.request.CardPayRequest
import bank.provider.BankManagerAccess
import com.oplus.pay.R
import com.oplus.pay.bank.model.request.BankInfoItem
import com.oplus.pay.bank.model.request.SendPayValidateSmsParam
import com.oplus.pay.bank.model.response.BankCardBinInfo
import com.oplus.pay.bank.usecase.BankPayUseCase
import com.oplus.pay.bank.util.IdCardUtils
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.Speaker
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.ConfirmPayParamV2
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.ConfirmPayInfo
import java.text.ParseException
import ui.util.CardNumberFormat
import unnamed.isWithinTimeRange

/**
 * showNextStep, showInputPanelLive, showSpeaker, pactInfoClicked and the two alert flags are only
 * ever set to true in this class, never back to false.
 */
@Suppress("LongMethod")
class BankChannelViewModel : ViewModel() {

    /**
     * Starts true, so the loading state is on before any data arrives; nothing in this class
     * changes it.
     */
    val showLoading = MutableLiveData(true)

    val bizExtLiveData = MutableLiveData<BizExt>()

    val orderInfoLiveData = MutableLiveData<OrderInfo>()

    val cardNumberLiveData = MutableLiveData<String>()

    val phoneLiveData = MutableLiveData<String>()

    val idCardNumberLiveData = MutableLiveData<String>()

    val userNameLiveData = MutableLiveData<String>()

    /**
     * Written only by checkValidDate: the two parts around "/" swapped, e.g. "12/25" becomes
     * "2512", or "" when the input is rejected.
     */
    val validDate = MutableLiveData<String>()

    val submitEnabledLiveData = MutableLiveData(false)

    val phoneInputLiveData = MutableLiveData("")

    val smsCodeLiveData = MutableLiveData("")

    val cvv2LiveData = MutableLiveData("")

    /**
     * Fallback route id for confirmPay when the order has no channelRouteInfo.
     */
    val channelRouteIdLivedata = MutableLiveData("")

    val agreementChecked = MutableLiveData(true)

    /** The agreement link was tapped; the card info page opens the agreement and sets it back. */
    val pactInfoClicked = MutableLiveData(false)

    fun onPactInfoClick() {
        pactInfoClicked.value = true
    }

    private val _bankInfoListLiveData = MutableLiveData<List<BankInfoItem>>()

    val bankInfoListLiveData: LiveData<List<BankInfoItem>> = _bankInfoListLiveData

    val bankNameLiveData = MutableLiveData("")

    val cardNoLiveData = MutableLiveData("")

    private val bindingInProgress = MutableLiveData<Boolean>()

    val showInputPanelLive = MutableLiveData(false)

    val keyboardVisibleLiveData = MutableLiveData(false)

    val cardBinLiveData = MutableLiveData<Resource<BankCardBinInfo>>()

    private val smsCodeMerge = MediatorLiveData<String>()

    /**
     * Public view of smsCodeMerge; sendSmsCode and confirmPay read its value with !!, so it must
     * hold a value before either runs.
     */
    val smsCodeLiveDataMerge: MediatorLiveData<String> = smsCodeMerge

    val cardTypeAlertLiveData = MutableLiveData(false)

    val bindCardAlertLiveData = MutableLiveData(false)

    /**
     * Backing mediator for the masked number returned by loadPhoneNumber.
     */
    private val phoneMerge = MediatorLiveData<String>()

    val showNextStep = MutableLiveData(false)

    val showSpeaker = MutableLiveData(false)

    /**
     * Backing mediator returned by loadSpeakerInfo; it gets a value only after a successful fetch.
     */
    private val speakerLiveData = MediatorLiveData<Resource<SpeakerInfo>>()

    val speakerInfoLiveData = MutableLiveData<Speaker>()

    /**
     * 将手机号进行脱敏处理
     */
    fun loadPhoneNumber(): LiveData<String> {
        // MediatorLiveData.addSource throws if the same source is added again with a new observer,
        // so removing it first makes repeated calls safe to make.
        phoneMerge.removeSource(phoneLiveData)
        phoneMerge.addSource(phoneLiveData) {
            it?.let {
                val sb = StringBuilder()
                // Keeps characters 0–2 and 7–10 and masks the middle, e.g. "13812345678" becomes
                // "138****5678"; the value must have at least 11 characters.
                sb.append(it.subSequence(0, 3))
                sb.append("****")
                sb.append(it.subSequence(7, 11))
                phoneMerge.value = sb.toString()
            }
        }
        return phoneMerge
    }

    fun loadSpeakerInfo(param: SpeakerParam): LiveData<Resource<SpeakerInfo>> {
        val ret = ConfigHelper.fetchSpeakers(param)
        // Statuses other than SUCCESS are ignored, so the mediator keeps waiting through loading
        // and error results.
        speakerLiveData.addSource(ret) { speakerInforesource ->
            when (speakerInforesource.status) {
                Status.SUCCESS -> {
                    speakerInforesource.data?.speakerList?.let {
                        for (i in it.indices) {
                            // Every entry for page "speaker_bank" that is inside its time range
                            // overwrites speakerInfoLiveData, so the last match in the list is the
                            // one shown.
                            if ("speaker_bank" == it[i].page &&
                                isWithinTimeRange(it[i].fromTime, it[i].toTime)
                            ) {
                                showSpeaker.value = true
                                speakerInfoLiveData.value = it[i]
                            }
                        }
                    }
                    speakerLiveData.value = speakerInforesource
                    // Dropping the source after the first success stops later emissions from ret
                    // from reaching the mediator.
                    speakerLiveData.removeSource(ret)
                }
                else -> {
                }
            }
        }
        return speakerLiveData
    }

    fun verifyBankAccount(activity: Activity, orderInfo: OrderInfo) = BankPayUseCase.getBankContract(activity, orderInfo)

    fun showInputPanel() {
        showInputPanelLive.value = true
    }

    /**
     * 查询卡宾
     */
    fun queryCardBin(param: CardPayRequest) = BankManagerAccess.getBankCardBin(param)

    fun sendSmsCode(): LiveData<Resource<Any>> {
        // The order's bizExt wins; bizExtLiveData is used only when no order is set, and the !!
        // below requires one of them to be present.
        val bizExt = if (orderInfoLiveData.value != null) orderInfoLiveData.value!!.bizExt else bizExtLiveData.value
        return BankManagerAccess.sendPayValidateSms(
            SendPayValidateSmsParam(
                smsCodeLiveDataMerge.value!!,
                smsCodeLiveData.value!!,
                bizExt!!
            )
        )
    }

    fun setBankInfoList(lists: List<BankInfoItem>) {
        _bankInfoListLiveData.value = lists
    }

    fun handleBankItemClick(item: BankInfoItem) {
        when (item.type) {
            // Type 5 raises the bind-card alert and type 6 the card-type alert; any other type
            // does nothing.
            5 -> {
                bindCardAlertLiveData.value = true
            }
            6 -> {
                cardTypeAlertLiveData.value = true
            }
        }
    }

    fun showStepTwo() {
        showNextStep.value = true
    }

    fun checkCvv2(
        cvv2: String?,
        map: MutableMap<Int, String>,
        item: Int
    ): Boolean {
        var check = true
        // Accepts only exactly 3 characters; content is not checked, so "abc" passes.
        if (TextUtils.isEmpty(cvv2) || cvv2!!.length != 3) {
            map[item] = AppRuntime.getAppContext().getString(R.string.check_cvv2)
            check = false
        }
        return check
    }

    fun checkIdCard(
        identify: String?,
        map: MutableMap<Int, String>,
        item: Int
    ): Boolean {
        var isCheck = true
        if (TextUtils.isEmpty(identify)) {
            map[item] = AppRuntime.getAppContext().getString(R.string.bank_input_idcard)
            isCheck = false
        } else {
            // validate returns an error message, and an empty result means the number is valid.
            var err: String? = ""
            try {
                err = IdCardUtils.validate(
                    AppRuntime.getAppContext(), identify
                )
            } catch (e: ParseException) {
                // A ParseException becomes the generic identity error instead of being thrown.
                err = AppRuntime.getAppContext().getString(R.string.check_identify)
            }
            if (!TextUtils.isEmpty(err)) {
                map[item] = err!!
                isCheck = false
            }
        }
        return isCheck
    }

    fun checkUserName(
        userName: String?,
        map: MutableMap<Int, String>,
        item: Int
    ): Boolean {
        var isCheck = true
        if (TextUtils.isEmpty(userName)) {
            map[item] = AppRuntime.getAppContext().getString(R.string.plese_input_name)
            isCheck = false
        }
        return isCheck
    }

    fun bindBankCard(
        activity: ComponentActivity,
        bank_iden: String?,
        platformCodeS: String?,
        orderInfo: OrderInfo?,
        cardType: String? = null,
        isProtocol: Boolean = false
    ): Boolean {
        return BankPayUseCase.pay(activity, bank_iden, platformCodeS, orderInfo, cardType, isProtocol)
    }

    fun checkPhone(phone: String?, map: MutableMap<Int, String>, item: Int): Boolean {
        var isCheck = true
        if (TextUtils.isEmpty(phone)) {
            map[item] = AppRuntime.getAppContext().getString(R.string.bank_input_phonenumber)
            isCheck = false
        } else {
            // 去掉分隔符后应为 11 位
            val phoneTemp = phone?.replace("" + CardNumberFormat.SEPARATOR, "")
            // Every CardNumberFormat.SEPARATOR is removed first, so a formatted number passes as
            // long as 11 characters remain.
            if (phoneTemp?.length != 11) {
                map[item] = AppRuntime.getAppContext().getString(R.string.check_tele)
                isCheck = false
            }
        }
        return isCheck
    }

    fun checkValidDate(
        validDate: String?,
        map: MutableMap<Int, String>,
        item: Int
    ): Boolean {
        var isCheck = true
        if (TextUtils.isEmpty(validDate)) {
            map[item] = AppRuntime.getAppContext().getString(R.string.check_time)
            this.validDate.value = ""
            isCheck = false
        } else if (validDate != null && validDate.length == 5 && validDate.contains("/")) {
            // A leading "00" is rejected, e.g. "00/25".
            if (validDate.startsWith("00")) {
                map[item] = AppRuntime.getAppContext().getString(R.string.please_input_right_validate)
                this.validDate.value = ""
                isCheck = false
            } else {
                val dateTime = validDate.split("/")
                // dateTime[1] is the part after "/", so "12/25" is stored as "2512".
                this.validDate.value = dateTime[1] + dateTime[0]
            }
        } else {
            map[item] = AppRuntime.getAppContext().getString(R.string.please_input_right_validate)
            this.validDate.value = ""
            isCheck = false
        }
        return isCheck
    }

    fun confirmPay(): LiveData<Resource<ConfirmPayInfo>> {
        // Same bizExt choice as sendSmsCode; a missing processToken, SMS merge value or phone
        // input throws at the !! calls.
        val bizExt = if (orderInfoLiveData.value != null) orderInfoLiveData.value!!.bizExt else bizExtLiveData.value
        return PayOrderFacade.confirmPay(
            ConfirmPayParamV2(
                bizExt?.processToken!!,
                smsCodeLiveDataMerge.value!!,
                phoneInputLiveData.value!!,
                smsCodeLiveData.value,
                orderInfoLiveData.value?.channelRouteInfo?.channelRouteId
                    ?: channelRouteIdLivedata.value,
                bizExt
            )
        )
    }

}
