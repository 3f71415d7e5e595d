package span

import android.content.Context
import android.text.style.ClickableSpan
import android.view.View

/**
 * Stand-in for the UI library's link span: a platform ClickableSpan, drawn in the text's link
 * colour and underlined until a subclass's updateDrawState changes that. A click runs the action
 * set with setOnClickAction, unless a subclass handles the click itself.
 */
abstract class LinkSpan(context: Context) : ClickableSpan() {
    private var onClickAction: (() -> Unit)? = null

    fun setOnClickAction(action: () -> Unit) {
        onClickAction = action
    }

    override fun onClick(widget: View) {
        onClickAction?.invoke()
    }
}
