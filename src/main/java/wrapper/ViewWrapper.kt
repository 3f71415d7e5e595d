package wrapper

import android.view.View
import android.view.ViewGroup

/**
 * A view that the dynamic-UI engine loaded (null when loading failed), with the layout params it
 * takes in its parent container, as handed to the load callbacks.
 */
class ViewWrapper(
    val view: View?,
    val name: String?,
    val layoutParams: ViewGroup.LayoutParams?,
    val data: Any?,
    val source: Any?
)
