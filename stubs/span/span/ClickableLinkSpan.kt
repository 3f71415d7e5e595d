package span

import android.content.Context
import android.view.View

/**
 * Stand-in for the UI library's clickable link span: a [LinkSpan] whose own click does nothing, so
 * subclasses call super.onClick and then act.
 */
open class ClickableLinkSpan(context: Context) : LinkSpan(context) {
    override fun onClick(widget: View) {
    }
}
