/*
 * Implements IQRView by driving a single QRViewFragment and forwarding QR payment results into the
 * activity's DradaRelViewModel. showQrPayment must run first: it creates the fragment that
 * showLoading and hideLoading act on, and before that those calls do nothing. updateQrCode writes
 * the result into the view model's payResult.
 */
package com.oplus.pay.channel.install

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.callback3.StepListener
import app.dradarel.DradaRelViewModel
import qrcode.PayResultData
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.provider.IQRView
import com.oplus.pay.channel.ui.QRViewFragment
import java.lang.ref.SoftReference

class QRViewObserver(
    private val activityRef:SoftReference<FragmentActivity>
) : IQRView {

    /**
     * Resolved on first access with no synchronization. If the activity is already gone by then,
     * the cached null remains, and updateQrCode does nothing from that point on.
     */
    private val viewModel: DradaRelViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let { activity ->
            ViewModelProvider(activity).get(DradaRelViewModel::class.java)
        }
    }

    private var fragment: QRViewFragment? = null

    override fun showQrPayment(
        activity: FragmentActivity,
        weakLoading: SoftReference<() -> Unit>?,
        listener: StepListener
    ){
        // The fragment is created once and reused on later calls
        activityRef.get()?.let {
            fragment = fragment ?: QRViewFragment()
            fragment?.showDialogFragment(it, weakLoading)
            fragment?.setCallback(listener)
        }
    }

    override fun updateQrCode(resource: Resource<PayResultData>?) {
        // Writes with setValue, so this must be called on the main thread.
        viewModel?.payResult?.value = resource
    }

    override fun showLoading() {
        fragment?.showLoadingView()
    }
    override fun hideLoading() {
        fragment?.hideLoadingView()
    }

    override fun init(context: Context) {}
}
