/*
 * Builds a form for a recognised card: the bank and card type come from the shared view model,
 * followed by rows for holder details, plus two more rows for a credit card. The next button and
 * the showNextStep signal both go through updateEditMode to onModeTwoSelected. That method
 * validates every row, writes the card and real-name data into the order, and starts
 * verifyBankAccount. PayResultCallback repeats that call with a returned prePayToken as ticket, or
 * records a failure trace. Taps on the agreement text reach the view model, and PactInfoObserver
 * opens the agreement page.
 */
package com.oplus.pay.bank.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.widget.DebouncedClickListener
import bank.channel.adapter.BankChannelAdapter
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.bank.model.request.BankInfoItem
import com.oplus.pay.bank.viewmodel.BankChannelViewModel
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.order.model.request.BankCardInfo
import com.oplus.pay.order.model.request.UserRealNameInfo
import pay.bank.binding.BankInfoVerifyBinding
import app.analytics.PayTrackingEvents
import app.widget.ClickableSpanWithColors
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.CertType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.subscription.ResultCallback
import com.oplus.pay.ui.WebPageShowActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.log.logEvent
import pay.trace5.DradaRelUtils

/**
 * The card info step of /Bank/operator: the bank the card number was recognised as, then the holder's name,
 * ID number and phone (and, for a credit card, valid-thru and security code); "next" checks them and pays
 * the order with the card (its bankCardInfo), which binds it.
 */
class BankInfoVerfiyFragment : BankBaseFragment() {

    private lateinit var binding: BankInfoVerifyBinding
    /**
     * Scoped to the activity, so every fragment of the flow that asks the same provider shares
     * this instance and its LiveData, such as the card BIN and the order.
     */
    private val model: BankChannelViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BankChannelViewModel::class.java)
    }
    private val adapter by lazy { BankChannelAdapter(model) }

    fun getBankChannelViewModel() = model

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BankInfoVerifyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun getTitle() = getString(R.string.title_bank)

    /**
     * Returning 2 makes updateEditMode run onModeTwoSelected, the validate-and-pay step.
     */
    override fun getMode() = 2

    override fun onBackClicked() {
        findNavController().popBackStack()
    }

    /**
     * Null until onCreateView has returned, so it is only usable from onActivityCreated on.
     */
    override fun getToolBar(): COUIToolbar? = view?.findViewById(R.id.toolbar)

    private fun item(type: Int, title: Int, hint: Int, inputType: Int) = BankInfoItem(type).apply {
        setTitle(getString(title))
        setHint(getString(hint))
        setInputType(inputType)
    }

    override fun initViews() {
        val vm = model
        val bin = vm.cardBinLiveData.value?.data
        binding.titleBankName.text = bin?.bankName
        // Only cardType "1" shows the credit label; any other value, including a missing BIN,
        // shows deposit.
        binding.titleBankType.setText(if (bin?.cardType == "1") R.string.bank_credit else R.string.bank_deposit)
        binding.titleBankNum.text = vm.bankNameLiveData.value
        val items = mutableListOf(
            item(BankInfoItem.TYPE_NAME, R.string.user_name, R.string.plese_input_name, InputType.TYPE_CLASS_TEXT),
            item(BankInfoItem.TYPE_IDENTIFY, R.string.identify, R.string.bank_input_idcard, InputType.TYPE_CLASS_TEXT),
            item(BankInfoItem.TYPE_PHONE, R.string.left_phone_num, R.string.bank_input_phonenumber, InputType.TYPE_CLASS_PHONE)
        )
        // The same submitEnabledLiveData flag later decides, in onModeTwoSelected, whether
        // valid-thru and CVV2 are checked and sent, so the rows and the checks stay matched only
        // if the flag keeps its value.
        if (vm.submitEnabledLiveData.value == true) {
            items += item(BankInfoItem.TYPE_VALID_TIME, R.string.bank_valid_thru, R.string.bank_valid_thru_hint, InputType.TYPE_CLASS_NUMBER)
            items += item(BankInfoItem.TYPE_CVV2, R.string.bank_cvv2, R.string.bank_cvv2_hint, InputType.TYPE_CLASS_NUMBER)
        }
        // The view model gets the list before the adapter does; onModeTwoSelected reads the rows
        // back through bankInfoListLiveData and stops if that is null.
        vm.setBankInfoList(items)
        binding.bankList.layoutManager = LinearLayoutManager(requireContext())
        binding.bankList.adapter = adapter
        adapter.submitList(items)
        val pact = getString(R.string.bank_pay_pact)
        // One span covers the whole agreement string, from 0 to pact.length, so any tap on it
        // counts as a click on the agreement.
        binding.protocol.protocolText.text = SpannableString(pact).apply {
            setSpan(LinkClickSpan(requireContext(), 0xFF2660F5.toInt(), 0xFF1A44B0.toInt()), 0, pact.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.protocol.protocolText.movementMethod = LinkMovementMethod.getInstance()
        // Null when the order, its processToken, the biz config or its URL is missing;
        // PactInfoObserver then ignores clicks.
        val pactUrl = vm.orderInfoLiveData.value?.bizExt?.processToken?.let {
            ConfigHelper.getBizConfig(it)?.channelConfigInfo?.lianlianPactInfoUrl
        }
        val pactObserver = PactInfoObserver(pactUrl)
        vm.pactInfoClicked.observe(viewLifecycleOwner) { pactObserver(it) }
        // A true showNextStep runs the same validation as the next button.
        vm.showNextStep.observe(viewLifecycleOwner) { if (it) updateEditMode() }
        binding.nextButton.setOnClickListener(DebouncedClickListener(500L) { updateEditMode() })
    }

    /** Checks each field (its error shown on its row) and, all valid, pays the order with the card. */
    override fun onModeTwoSelected() {
        val vm = model
        val list = vm.bankInfoListLiveData.value ?: return
        fun text(type: Int) = list.firstOrNull { it.type == type }?.inputText
        val errors = mutableMapOf<Int, String>()
        val name = text(BankInfoItem.TYPE_NAME)
        // Spaces are stripped before the check, so "1101 0119" is checked as "11010119".
        val id = text(BankInfoItem.TYPE_IDENTIFY)?.replace(" ", "")
        val phone = text(BankInfoItem.TYPE_PHONE)
        val credit = vm.submitEnabledLiveData.value == true
        // Each check is called before && ok, so a failure does not skip the later checks. If the
        // name fails, ok becomes false, yet checkIdCard and checkPhone still run and add their own
        // messages to errors.
        var ok = vm.checkUserName(name, errors, BankInfoItem.TYPE_NAME)
        ok = vm.checkIdCard(id, errors, BankInfoItem.TYPE_IDENTIFY) && ok
        ok = vm.checkPhone(phone, errors, BankInfoItem.TYPE_PHONE) && ok
        if (credit) {
            ok = vm.checkValidDate(text(BankInfoItem.TYPE_VALID_TIME), errors, BankInfoItem.TYPE_VALID_TIME) && ok
            ok = vm.checkCvv2(text(BankInfoItem.TYPE_CVV2), errors, BankInfoItem.TYPE_CVV2) && ok
        }
        if (!ok) {
            // Messages reach only rows the layout manager currently holds; findViewByPosition
            // returns null for a row that is off screen, so that row gets nothing.
            list.forEachIndexed { i, item ->
                errors[item.type]?.let { (binding.bankList.layoutManager?.findViewByPosition(i) as? com.oplus.pay.ui.widget.PayCOUIInputView)?.F(it) }
            }
            return
        }
        val orderInfo = vm.orderInfoLiveData.value ?: return
        val bin = vm.cardBinLiveData.value?.data
        val validThru = vm.validDate.value
        // The card number is bankNameLiveData without spaces. A missing cardType becomes "". CVV2
        // and validDate, which comes from the view model and not from the row text, are sent only
        // for a credit card.
        orderInfo.bankCardInfo = BankCardInfo(
            bin?.bankCode, bin?.bankName, bin?.cardType ?: "",
            vm.bankNameLiveData.value?.replace(" ", "") ?: "", name, phone?.replace(" ", ""),
            if (credit) text(BankInfoItem.TYPE_CVV2) else null, if (credit) validThru else null
        )
        orderInfo.userRealNameInfo = UserRealNameInfo(phone?.replace(" ", ""), id, CertType.ID_CARD.value, name)
        // The first attempt carries no ticket; PayResultCallback can retry with one.
        payWithTicketEntry(null)
    }

    fun payWithTicketEntry(ticket: String?) {
        val orderInfo = model.orderInfoLiveData.value ?: return
        // A null ticket leaves any ticketNo already on the order in place.
        ticket?.let { orderInfo.ticketNo = it }
        model.verifyBankAccount(requireActivity(), orderInfo).observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {} // the card's pay asks for its SMS code on this screen (BankChannelHandler.pay)
                // Only the error case shows a toast here; success and every other status change
                // nothing on this screen.
                Status.ERROR -> ToastUtil.show(it.message)
                else -> {}
            }
        }
    }

    inner class LinkClickSpan(context: Context, normalColor: Int, pressedColor: Int) :
            ClickableSpanWithColors(context, normalColor, pressedColor) {

        override fun onClick(widget: View) {
            getBankChannelViewModel().onPactInfoClick()
        }
    }

    /**
     * Handles a pay result by uploading a tracking event for this screen and then either retrying
     * with the returned prePayToken or reporting a channel-confirmation error. The order fields
     * for tracking come from the view model, but the failure trace uses the orderInfo passed in.
     */
    class PayResultCallback(private val fragment: BankInfoVerfiyFragment, private val orderInfo: OrderInfo?) : ResultCallback {

        override fun onResult(code: String, msg: String, prePayToken: String, cardToken: String?) {
            val trace = AutoTrace.get()
            val tokenText = prePayToken.toString()
            val codeText = code.toString()
            val msgText = msg.toString()
            // Each read uses !!, so an empty orderInfoLiveData throws NullPointerException before
            // any upload.
            val appId = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.appId ?: ""
            val partnerOrder = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.bizExt.partnerOrder
            val processToken = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.bizExt.processToken
            val source = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.source ?: ""
            val type = ScreenType.FULLSCREEN.type
            val payType = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.payType
            val currencyCode = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.currencyCode ?: ""
            val amount = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.amount.toString()
            val appPackage = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.appPackage
            val productName = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.productName
            val appVersion = fragment.getBankChannelViewModel().orderInfoLiveData.value!!.appVersion ?: ""
            trace.upload(PayTrackingEvents.childAccountValidateParams(
                    tokenText,
                    codeText,
                    msgText,
                    appId,
                    partnerOrder,
                    processToken,
                    source,
                    type,
                    payType,
                    "bankInfoVerfiy",
                    currencyCode,
                    amount,
                    appPackage,
                    productName,
                    appVersion
            ))
            // A non-empty prePayToken restarts verification with it as ticketNo. An empty one ends
            // the attempt as an error trace.
            if (!TextUtils.isEmpty(prePayToken)) {
                fragment.payWithTicketEntry(prePayToken)
            } else {
                val dradaRel = DradaRelUtils
                val token = orderInfo?.bizExt?.processToken ?: ""
                val order = orderInfo?.bizExt?.partnerOrder ?: ""
                val prePay = orderInfo?.bizExt?.prePayToken ?: ""
                val node = BizNode.CHANNEL_CONFIRMATION.value
                val contractType = orderInfo?.bizExt?.contractType
                val scene = dradaRel.mapOrderTypeToScene(contractType)
                val result = BizResult.ERROR.value
                val statusCode = ChannelResultStatusCodes.CODE_04_000_0008.statusCode
                // Joins code and message, so code "500" with msg "fail" gives "500--fail"; a null
                // orderInfo makes the order, token and pre-pay fields "".
                val message = "$code--$msg"
                val path = dradaRel.buildPathFromOrder(orderInfo)
                val map = DradaRelUtils.buildTraceParams(
                    order = order,
                    prePayToken = prePay,
                    processToken = token,
                    payType = path,
                    bizNode = node,
                    payBizScene = scene,
                    bizResult = result,
                    bizCode = statusCode,
                    bizErrorMsg = message
                )

                PayLogUtil.logEvent("BankInfoVerfiyFragment", map)
                dradaRel.uploadChannelPayEnd(map)
            }
        }
    }

    /**
     * Acts only on true with a non-empty URL. It opens the agreement in WebPageShowActivity with a
     * localised title and then uploads a protocol-check event if bizExt is set.
     */
    inner class PactInfoObserver(private val pactInfoUrl : String?) : Function1<Boolean, Unit> {
        override fun invoke(t: Boolean) {
            if (t && !TextUtils.isEmpty(pactInfoUrl)) {
                val intent = Intent(activity, WebPageShowActivity::class.java)
                intent.putExtra("web_page_url", pactInfoUrl)
                intent.putExtra("web_page_title", AppContext.getAppContext().resources.getString(R.string.accepti_conditon))
                startActivity(intent)
                // Resetting to false matters because LiveData hands its latest value to each new
                // observer, so a view rebuilt while the value is still true would open the page
                // again.
                getBankChannelViewModel().pactInfoClicked.value = false
                getBankChannelViewModel().bizExtLiveData.value?.let {
                    AutoTrace.get().upload(PayTrackingEvents.cardInfoCheckProtocolParams(
                            it.countryCode,
                            it.source,
                            it.partnerOrder,
                            it.processToken,
                            it.partnerCode
                    ))
                }
            }
        }
    }


}
