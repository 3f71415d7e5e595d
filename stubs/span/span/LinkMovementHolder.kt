package span

import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod

/**
 * Stand-in for the UI library's shared link movement method: the platform one, which hands taps on
 * a clickable span to that span.
 */
object LinkMovementHolder {
    val movementMethod: MovementMethod
        get() = LinkMovementMethod.getInstance()
}
