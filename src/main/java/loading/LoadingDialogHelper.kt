package loading

import android.app.Dialog
import android.content.Context

object LoadingDialogHelper {
    /** A dialog of the given theme showing [layoutResId] over the [backgroundResId] window background. */
    fun createLoadingDialog(context: Context, themeResId: Int, layoutResId: Int, backgroundResId: Int, animationViewId: Int): Dialog =
        Dialog(context, themeResId).apply {
            setContentView(layoutResId)
            window?.setBackgroundDrawableResource(backgroundResId)
        }
}
