/*
 * The sheet draws itself from the shared DradaRelViewModel's payResult, so every new result
 * redraws the text, the error group and the code. setCallback has to be called before any button
 * is tapped, or the taps only report and do nothing else. An error result sets up the two error
 * buttons and returns early. Any other result with data shows the expiry and then builds the QR
 * bitmap off the code's URL.
 */
package com.oplus.pay.channel.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.callback3.StepListener
import app.dradarel.DradaRelViewModel
import com.oplus.pay.R
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.util.QrCodeHelper
import java.lang.ref.SoftReference

/**
 * The QR pay sheet of QRViewObserver: shows the order's code to scan from the activity's
 * DradaRelViewModel.payResult. Back hands the cancel to the channel (step one); after an error,
 * "order again" leaves (step two) and "refresh" pays again (step three).
 */
class QRViewFragment : DialogFragment() {

    private var listener: StepListener? = null
    /**
     * Held softly, so the caller's lambda may be gone by the time it would run. It runs once the
     * view is created, or at once if the sheet is already added.
     */
    private var onShown: SoftReference<() -> Unit>? = null
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(DradaRelViewModel::class.java) }

    fun showDialogFragment(activity: FragmentActivity, onShown: SoftReference<() -> Unit>?) {
        this.onShown = onShown
        // When the sheet is already added, it is not shown a second time; the onShown hook just
        // runs again.
        if (isAdded) onShown?.get()?.invoke() else show(activity.supportFragmentManager, "QRViewFragment")
    }

    fun setCallback(listener: StepListener) {
        this.listener = listener
    }

    fun showLoadingView() = setVisible(R.id.qr_loading, true)

    fun hideLoadingView() = setVisible(R.id.qr_loading, false)

    private fun setVisible(id: Int, visible: Boolean) {
        // Before the view exists or after it is destroyed, view is null and nothing happens.
        view?.findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_qr_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Because the sheet cannot be cancelled, back presses and outside taps leave it open. The
        // qr_back button is the only exit wired here.
        isCancelable = false
        viewModel.payResult.observe(viewLifecycleOwner) { result ->
            val data = result?.data ?: return@observe
            val token = data.channelToken ?: ""
            val payType = data.amountSeries ?: ""
            view.findViewById<TextView>(R.id.qr_channel).text = data.payType
            view.findViewById<TextView>(R.id.qr_product).text = data.productName
            view.findViewById<TextView>(R.id.qr_amount).text = data.amount
            // Only ERROR shows the error group. Every other status hides it and goes on to the
            // expiry and the code.
            val error = result.status == Status.ERROR
            setVisible(R.id.qr_error_group, error)
            if (error) {
                view.findViewById<TextView>(R.id.qr_error).text = result.message
                viewModel.reportPayFailure(token, payType, result.message ?: "")
                // The listeners are set again on each error result, replacing the earlier ones.
                view.findViewById<View>(R.id.qr_refresh).setOnClickListener {
                    viewModel.reportPayCancel(token, payType)
                    listener?.onThird()
                }
                view.findViewById<View>(R.id.qr_reorder).setOnClickListener {
                    viewModel.reportPayRetry(token, payType)
                    listener?.onSecond()
                }
                // An error result returns before the expiry and the code image, so both keep what
                // they showed last.
                return@observe
            }
            view.findViewById<TextView>(R.id.qr_expire).text =
                data.payOrderExpireTime?.toLongOrNull()?.let { viewModel.formatTime(it) } ?: ""
            val code = data.qrCodeUrl ?: return@observe
            // Width and height both use this one dimension, so the bitmap is square. The failure
            // callback is empty, so a failed build leaves the image unchanged.
            val size = resources.getDimensionPixelSize(R.dimen.qr_code_size)
            QrCodeHelper.generateQRCodeWithLogo(requireContext(), code, data.amountLogo ?: "", size, size, {
                view.findViewById<ImageView>(R.id.qr_code).setImageBitmap(it)
            }, {})
        }
        view.findViewById<View>(R.id.qr_back).setOnClickListener {
            // Reads the current result, so both values are blank if no result has arrived yet.
            viewModel.reportPayStart(viewModel.payResult.value?.data?.channelToken ?: "", viewModel.payResult.value?.data?.amountSeries ?: "")
            listener?.onFirst()
            // Allowing state loss keeps a tap that arrives after the state is saved from throwing.
            dismissAllowingStateLoss()
        }
        // Runs after the observer and the back button are in place.
        onShown?.get()?.invoke()
    }
}
