/*
 * Starts a screen that takes an OpenFingerPayExtra from its intent, puts it in
 * OpenFingerPayViewModel and hands control to OpenFingerPayObserver through the activity
 * lifecycle. start writes the extra under a key that onCreate reads back, so the two keys must
 * stay equal. start, the viewModel getter and onCreate each ask PatchProxy first and skip their
 * own body when the result is supported. onCreate sets the extra in the view model before it adds
 * the observer.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.ui.quickpay.observer.OpenFingerPayObserver
import com.oplus.pay.subscription.viewmodel.OpenFingerPayViewModel
import com.oplus.pay.ui.BaseActivity
import java.lang.ref.SoftReference

class OpenFingerPayActivity : BaseActivity() {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun start(context: Activity, extra: OpenFingerPayExtra?) {
            // When the proxy result is supported, start ends here and no activity is launched.
            if (PatchProxy.proxy(
                    arrayOf(context, extra),
                    this,
                    changeQuickRedirect,
                    false,
                    13773,
                    arrayOf(Activity::class.java, OpenFingerPayExtra::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            val bundle = Bundle()
            // A null extra is stored as a null entry, and onCreate then reads it back as null.
            bundle.putSerializable("extra_open_finger_quick_pay_params", extra)
            val intent = Intent(context, OpenFingerPayActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
    /**
     * viewModels() is lazy, so the view model is created on the first read of value and is scoped
     * to this activity.
     */
    private val viewModelLazy = viewModels<OpenFingerPayViewModel>()
    private val viewModel: OpenFingerPayViewModel
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                13771,
                emptyArray<Class<*>>(),
                OpenFingerPayViewModel::class.java
            )
            // A supported proxy result is used in place of the lazily created view model.
            return if (result.isSupported) {
                result.result as OpenFingerPayViewModel
            } else {
                this.viewModelLazy.value
            }
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(savedInstanceState),
                this,
                changeQuickRedirect,
                false,
                13772,
                arrayOf<Class<*>>(Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onCreate(savedInstanceState)
        // A recreated instance is not restored; it simply closes.
        if (savedInstanceState != null) {
            finish()
            return
        }
        // The nullable cast turns a missing extra into null instead of throwing.
        val extra = getIntent().getSerializableExtra("extra_open_finger_quick_pay_params") as OpenFingerPayExtra?
        viewModel.getExtraLiveData().value = extra
        // The observer reaches the activity only through a SoftReference; it is added after the
        // extra is set.
        lifecycle.addObserver(OpenFingerPayObserver(SoftReference(this), viewModel))
    }
}
