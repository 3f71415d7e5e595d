/*
 * Collects a bank card number, keeps it in a view model scoped to the host activity, and asks that
 * view model for card bin data when the mode-one step is entered. onActivityCreated calls initView
 * and then initData, so the text watcher is attached before any saved number is put back into the
 * field. Each edit copies the field text into bankNameLiveData and turns the next button on or
 * off. In onModeOneEntered, a successful bin query stores the result and moves to the verification
 * screen, while an error logs and uploads a channel-routing trace and shows a message. Speaker
 * tips are requested in loadSpeakInfo and shown or hidden through the observers set up in
 * initViews.
 */
package com.oplus.pay.bank.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController

import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.bank.util.BankInputWatcherBase
import com.oplus.pay.bank.util.KeyboardUtils
import com.oplus.pay.bank.viewmodel.BankChannelViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.Speaker
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.platform.usercenter.trace.rumtime.AutoTrace

import pay.bank.binding.BankNoInputBinding
import app.request.CardPayRequest
import app.log.logEvent
import app.bankcard.RetryErrorCodes
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import app.analytics.PayTrackingEvents
import button.ButtonHelper
import pay.trace5.DradaRelUtils
import ui.util.CardNumberFormat
import json.GsonHolder

/**
 * Fragment for inputting bank card number and handling card bin validation
 */
class InputBankNoFragment : BankBaseFragment() {

    /**
     * Assigned in onCreateView, so any use before that throws because the property is lateinit.
     */
    private lateinit var viewDataBinding: BankNoInputBinding
    /**
     * Scoped to the activity rather than the fragment, so other fragments in the same activity see
     * the same card number, order info and bin result. The first access needs an attached
     * activity.
     */
    private val bankChannelViewModel: BankChannelViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BankChannelViewModel::class.java)
    }

    /**
     * Uses viewDataBinding and viewLifecycleOwner, so it must run after onCreateView. The lint
     * suppression covers the touch listener below, which calls performClick itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        setupNextButtonDebounce()

        // Track analytics
        bankChannelViewModel.bizExtLiveData.value?.let { ext ->
            AutoTrace.get().upload(
                PayTrackingEvents.cardNumInputParams(
                    ext.countryCode,
                    ext.source,
                    ext.partnerOrder,
                    ext.processToken,
                    ext.partnerCode
                )
            )
        }

        // Configure input field
        viewDataBinding.bankNumInput.editText?.setFastDeletable(true)
        // Numeric keyboard, a done key and a single line, so the done key raises IME_ACTION_DONE
        // instead of inserting a newline.
        viewDataBinding.bankNumInput.editText.inputType = InputType.TYPE_CLASS_NUMBER
        viewDataBinding.bankNumInput.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        viewDataBinding.bankNumInput.editText.setSingleLine(true)

        // Handle keyboard done action
        viewDataBinding.bankNumInput.editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The done key goes down the same updateEditMode path as the next button.
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                updateEditMode()
            }
            false
        }

        // Limit input length
        viewDataBinding.bankNumInput.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(23))

        // Returning false lets the touch continue to normal handling after the keyboard is
        // requested.
        viewDataBinding.bankNumInput.setOnTouchListener { v, _ ->
            v.performClick()
            showKeyboard(viewDataBinding.bankNumInput.editText)
            false
        }

        // Handle text changes
        viewDataBinding.bankNumInput.editText.addTextChangedListener(object :
            BankInputWatcherBase(viewDataBinding.bankNumInput.editText) {
            // super runs first so the base watcher processes the text before it is copied to the
            // view model.
            override fun afterTextChanged(s: Editable) {
                // The stored value is the whole field text, including any non-digit characters.
                // onModeOneEntered removes those before the request.
                super.afterTextChanged(s)

                // Clear any previous error
                viewDataBinding.bankNumInput.F("")

                // Update card number in viewModel
                bankChannelViewModel.bankNameLiveData.value = viewDataBinding.bankNumInput.editText.text.toString()

                // Enable/disable next button based on input length
                viewDataBinding.nextButton.isEnabled = s.length > 13
            }
        })

        // Handle focus changes
        viewDataBinding.bankNumInput.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (view.id == R.id.et_bank_num && hasFocus) {
                // The listener is on the input container, but the keyboard only opens when the
                // focused view has the id et_bank_num.
                showKeyboard(viewDataBinding.bankNumInput)
            }
        }

        // Handle next button click
        viewDataBinding.nextButton.setOnClickListener(
            DebouncedClickListener(500L) { updateEditMode() }
        )

        // Configure toolbar
        getToolBar()?.apply {
            // Hide back button
            navigationIcon = null

            // Set title
            title = getString(R.string.cancel)

            // Handle cancel click
            setOnClickListener {
                // A click anywhere on the toolbar counts as cancel: it uploads the cancel event
                // and closes the activity.
                onBackClicked()
            }
        }

        // Handle back button
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // System back closes the activity directly, without the cancel event that
                // onBackClicked uploads. The callback is tied to viewLifecycleOwner, so it is
                // removed when the view is destroyed.
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            }
        )

        // Configure top tips view
        viewDataBinding.topTips.apply {
            setCloseDrawable(
                ContextCompat.getDrawable(requireActivity(), R.drawable.coui_ic_toptips_close)
            )
            setStartIcon(
                ContextCompat.getDrawable(requireActivity(), R.drawable.opay_lib_ui_ic_detail_floating_layer)
            )
        }
    }

    /**
     * Must run after initView: setText fires the watcher, which writes the same text back to
     * bankNameLiveData and sets the next button state for the restored number.
     */
    private fun initData() {
        // Restore previously input bank card number if exists
        bankChannelViewModel.bankNameLiveData.value?.let { cardNumber ->
            viewDataBinding.bankNumInput.editText.setText(cardNumber)
        }

        // Load speaker information
        loadSpeakInfo()
    }

    /**
     * Requests speaker information for the current order
     */
    private fun loadSpeakInfo() {
        // Nothing is requested unless both the order info and its bizExt are present. The empty
        // observer only subscribes to the returned LiveData for the view's lifetime, and its
        // values are not used here.
        bankChannelViewModel.orderInfoLiveData.value?.let { orderInfo ->
            orderInfo.bizExt?.let { bizExt ->
                bankChannelViewModel.loadSpeakerInfo(
                    SpeakerParam(null, bizExt)
                ).observe(viewLifecycleOwner) { }
            }
        }
    }


    /**
     * Wraps the next button with the button helper
     */
    private fun setupNextButtonDebounce() {
        // The helper instance is not kept. It is built once per initView call, before the click
        // listener is set on the same button.
        ButtonHelper(
            viewDataBinding.nextButton,
            6
        )
    }

    /**
     * A null view is ignored, so callers can pass a binding child that may be null.
     */
    private fun showKeyboard(view: View?) {
        view?.let {
            KeyboardUtils.showKeyboard(it)
        }
    }

    /**
     * Show speaker tips
     */
    private fun showSpeakerTips(speaker: Speaker) {
        // Html.fromHtml parses the speaker content, so markup in it is rendered rather than shown
        // as text.
        viewDataBinding.topTips.apply {
            visibility = View.VISIBLE
            setTipsText(Html.fromHtml(speaker.content))
            g()
        }
    }

    /**
     * The event is uploaded only when bizExt is present. activity?.finish does nothing if the
     * fragment is already detached.
     */
    override fun onBackClicked() {
        // Track analytics
        bankChannelViewModel.bizExtLiveData.value?.let { ext ->
            AutoTrace.get().upload(
                PayTrackingEvents.cardAddCancelParams(
                    ext.countryCode,
                    ext.source,
                    ext.partnerOrder,
                    ext.processToken,
                    ext.partnerCode
                )
            )
        }

        activity?.finish()
    }

    override fun getTitle() = getString(R.string.title_bank)

    /**
     * Reads the number from the view model rather than the field, so it sees whatever the watcher
     * last stored.
     */
    override fun onModeOneEntered() {
        // Validate input
        val cardNumber = if (TextUtils.isEmpty(bankChannelViewModel.bankNameLiveData.value)) {
            ""
        } else {
            bankChannelViewModel.bankNameLiveData.value?.replace("" + CardNumberFormat.NON_DIGIT_PATTERN, "")
        }

        // An empty or null number returns with no request and no error shown.
        if (cardNumber.isNullOrEmpty()) {
            return
        }

        // Validate card bin
        val orderInfo = bankChannelViewModel.orderInfoLiveData.value!!
        // Throws if order info or its channelRouteId is null. Each call starts a new query and
        // adds a new observer for the view's lifetime.
        bankChannelViewModel.queryCardBin(
            CardPayRequest(
                orderInfo.bizExt.processToken,
                cardNumber,
                orderInfo.channelRouteInfo?.channelRouteId!!,
                orderInfo.bizExt.countryCode
            )
        ).observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    bankChannelViewModel.cardBinLiveData.value = resource
                    // Submit is allowed only for the card type "1". Any other value, or missing
                    // data, stores false.
                    bankChannelViewModel.submitEnabledLiveData.value = resource.data?.cardType == "1"
                    // The bin result is stored before navigating, so the verification fragment can
                    // read it from the shared view model.
                    requireActivity().findNavController(R.id.nav_host_fragment)
                        .navigate(
                            R.id.bankInfoVerfiyFragment,
                            Bundle(), getNavOptions()
                        )
                }

                // Records a WARN result with a fixed routing status code, logs it, uploads it, and
                // then shows a message built from the response code, the response message and the
                // retry error codes.
                Status.ERROR -> {
                    val traceUtils = DradaRelUtils
                    val partnerOrder = orderInfo.bizExt.partnerOrder
                    val prepayId = orderInfo.bizExt.prePayToken ?: ""
                    val processToken = orderInfo.bizExt.processToken
                    val pathNode = BizNode.CHANNEL_ROUTING.value
                    val businessResult = BizResult.WARN.value
                    val businessScene =
                        traceUtils.mapOrderTypeToScene(orderInfo?.bizExt?.contractType)
                    val errorCode = ChannelRoutingStatusCodes.CODE_03_000_0008.statusCode
                    // For example, code 500 with message "busy" gives "500--busy".
                    val errorDetail = "${resource.code}--${resource.message}"
                    val pagePath = traceUtils.buildPathFromOrder(orderInfo)

                    // Insertion order is kept, so the JSON output lists keys in the order they are
                    // put in.
                    val customInfo = LinkedHashMap<String, Any?>()
                    customInfo["partnerCode"] = orderInfo.bizExt.partnerCode
                    val customInfoJson = GsonHolder.toJson(customInfo)

                    val data = traceUtils.buildTraceParams(
                        order = partnerOrder,
                        prePayToken = prepayId,
                        processToken = processToken,
                        outputResult = customInfoJson,
                        payType = pagePath,
                        bizNode = pathNode,
                        payBizScene = businessScene,
                        bizResult = businessResult,
                        bizCode = errorCode,
                        bizErrorMsg = errorDetail
                    )
                    // The same parameter object is both logged locally and uploaded as the
                    // channel-routing end event.
                    PayLogUtil.logEvent(
                        "InputBankNoFragment",
                        data
                    )
                    traceUtils.uploadChannelRoutingEnd(
                        data
                    )

                    // Show error message
                    val errorMessage = ErrorMessageHelper.getErrorMessage(
                        resource.code, resource.message,
                        RetryErrorCodes.getRetryErrorCodes()
                    )
                    viewDataBinding.bankNumInput.F(errorMessage)
                }

                else -> {}
            }
        }
    }

    /**
     * Pairs with the onModeOneEntered and onModeOneExited overrides in this class.
     */
    override fun getMode() = 1

    /**
     * Hides the tips now and also stores false, so the showSpeaker observer keeps them hidden
     * later.
     */
    private fun onSpeakerCloseClick(view: View) {
        viewDataBinding.topTips.visibility = View.GONE
        bankChannelViewModel.showSpeaker.value = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the fragment framework adds the returned root.
        viewDataBinding = BankNoInputBinding.inflate(inflater, container, false)
        return viewDataBinding.root
    }

    /**
     * Hides the keyboard for the whole window whenever the fragment pauses, whichever view holds
     * focus.
     */
    override fun onPause() {
        super.onPause()
        activity?.let {
            KeyboardUtils.hideKeyboardForWindow(it.window)
        }
    }

    override fun initViews() {
        // Whenever speaker info arrives, the tips are made visible, even if they were closed
        // before.
        bankChannelViewModel.speakerInfoLiveData.observe(viewLifecycleOwner) { speaker ->
            speaker?.let { showSpeakerTips(it) }
        }
        viewDataBinding.topTips.setCloseBtnListener {
            onSpeakerCloseClick(
                it
            )
        }
        // A null value throws here because of the non-null assertion. Whichever of the two
        // observers fires last decides visibility.
        bankChannelViewModel.showSpeaker.observe(viewLifecycleOwner) { visible ->
            viewDataBinding.topTips.visibility =
                if (visible!!) View.VISIBLE else View.GONE
        }
    }

    /**
     * The order matters: listeners are set in initView before initData restores the text. The
     * input-page event is uploaded after both.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        bankChannelViewModel.bizExtLiveData.value?.let { params ->
            AutoTrace.get()
                .upload(
                    PayTrackingEvents.cardInfoInputParams(
                        params.countryCode,
                        params.source,
                        params.partnerOrder,
                        params.processToken,
                        params.partnerCode
                    )
                )
        }
    }

    override fun onModeOneExited() {
        // The base handling runs first, then the next-step event is uploaded if bizExt is present.
        super.onModeOneExited()

        // Track analytics
        bankChannelViewModel.bizExtLiveData.value?.let { ext ->
            AutoTrace.get().upload(
                PayTrackingEvents.cardAddNextParams(
                    ext.countryCode,
                    ext.source,
                    ext.partnerOrder,
                    ext.processToken,
                    ext.partnerCode
                )
            )
        }
    }

    override fun getToolBar(): COUIToolbar? {
        // Returns null before the view exists, in which case the toolbar setup in initView is
        // skipped.
        return view?.findViewById(R.id.toolbar)
    }
}
