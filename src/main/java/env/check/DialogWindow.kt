package env.check

import android.app.Dialog
import android.view.ViewGroup

/** Lays a shown dialog's window out at the screen's width, its height as its content needs. */
fun Dialog.adjustDialogWindow() {
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
