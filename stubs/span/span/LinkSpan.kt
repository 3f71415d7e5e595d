package span

import android.content.Context
import android.text.style.ClickableSpan

/**
 * Stand-in for the UI library's link span: a platform ClickableSpan, drawn in the text's link
 * colour and underlined until a subclass's updateDrawState changes that. Subclasses handle the
 * click.
 */
abstract class LinkSpan(context: Context) : ClickableSpan()
