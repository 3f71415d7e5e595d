package app.widget

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import ui.util.showProgressWithTips
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import java.lang.ref.WeakReference

/**
 * 加载对话框工具类
 * 提供全局统一的加载对话框显示和管理方法
 */
object LoadingDialogHelper {
    /**
     * A single shared dialog, bound to the Activity that first created it, until dismissLoading
     * clears it or showLoading finds it hidden.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * 显示加载对话框
     * @param cancelable 是否可取消
     * @param msgId 加载提示消息资源ID
     * @param dismissListener 对话框取消监听器
     */
    @JvmStatic
    fun showLoading(activity: Activity, cancelable: Boolean = false, msgId: Int = R.string.in_loading, dismissListener: DialogInterface.OnCancelListener? = null) {
        if (PatchProxy.proxy(arrayOf<Any?>(activity, (if (cancelable) 1 else 0).toByte(), msgId, dismissListener), null, changeQuickRedirect, true, 19794, arrayOf<Class<*>>(Activity::class.java, java.lang.Boolean.TYPE, Integer.TYPE, DialogInterface.OnCancelListener::class.java), Void.TYPE).isSupported) {
            return
        }
        var builder: COUIAlertDialogBuilder? = null
        // A cached dialog that is no longer showing is dropped and created again. A dialog that
        // is still showing is reused even when a different Activity is passed.
        if (loadingDialog?.isShowing == false) {
            loadingDialog = null
        }
        if (loadingDialog == null) {
            val weakReferenceDialog = WeakReference(activity)
            weakReferenceDialog.get()?.let {
                builder = COUIAlertDialogBuilder(it, R.style.COUIAlertDialog_Rotating)
                loadingDialog = builder!!.create()
            }
        }

        // Returns without showing anything if no dialog could be created.
        val dialog = loadingDialog ?: return
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)

        // A null listener keeps any cancel listener set by an earlier call.
        if (dismissListener != null) {
            dialog.setOnCancelListener(dismissListener)
        }

        // A dialog that is already showing is dismissed and shown again, so the new message and
        // flags take effect.
        if (!activity.isFinishing && dialog.isShowing) {
            dialog.dismiss()
        }

        if (!activity.isFinishing && !dialog.isShowing) {
            // A BadTokenException is swallowed, so showing against a window that is gone leaves
            // the dialog hidden instead of throwing.
            try {
                dialog.show()
                // builder is non-null only on the call that created the dialog, so onDialogShown
                // runs only on the first show.
                builder?.onDialogShown()
                dialog.showProgressWithTips(dialog.context.resources.getString(msgId))
            } catch (e: WindowManager.BadTokenException) {
            }
        }
    }

    /**
     * 关闭加载对话框
     */
    @JvmStatic
    fun dismissLoading() {
        if (PatchProxy.proxy(arrayOf<Any>(), null, changeQuickRedirect, true, 19796, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // The reference is cleared whether or not the dialog is showing. finally clears it even
        // if dismiss throws.
        loadingDialog?.let {
            try {
                if (it.isShowing) {
                    it.dismiss()
                }
            } finally {
                loadingDialog = null
            }
        }
    }

    /**
     * 延迟关闭加载对话框
     * @param isShowingLiveData 可选的LiveData，用于更新显示状态
     */
    fun postHideLoading(isShowingLiveData: MutableLiveData<Boolean?>?) {
        if (PatchProxy.proxy(arrayOf<Any?>(isShowingLiveData), this, changeQuickRedirect, false, 19793, arrayOf<Class<*>>(MutableLiveData::class.java), Void.TYPE).isSupported) {
            return
        }
        // Handler() binds to the calling thread's Looper, so the caller needs one. The LiveData
        // turns false 300 ms later.
        Handler().postDelayed({ setLoadingValueFalse(isShowingLiveData)}, 300)
    }

    /**
     * 设置加载状态为true
     */
    fun markLoadingTrue(isShowingLiveData: MutableLiveData<Boolean?>?) {
        if (PatchProxy.proxy(arrayOf<Any?>(isShowingLiveData), this, changeQuickRedirect, false, 19792, arrayOf<Class<*>>(MutableLiveData::class.java), Void.TYPE).isSupported) {
            return
        }
        // setValue must be called on the main thread. A null LiveData is ignored.
        isShowingLiveData?.value = true
    }

    /**
     * 设置加载状态为false
     */
    @JvmStatic
    private fun setLoadingValueFalse(isShowingLiveData: MutableLiveData<Boolean?>?) {
        if (PatchProxy.proxy(arrayOf<Any?>(isShowingLiveData), null, changeQuickRedirect, true, 19797, arrayOf<Class<*>>(MutableLiveData::class.java), Void.TYPE).isSupported) {
            return
        }
        isShowingLiveData?.value = false
    }

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

}
