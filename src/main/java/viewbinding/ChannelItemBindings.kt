/*
 * Defines minimal view bindings for the channel list rows. Each class holds only the inflated root
 * view and is built by a static inflate that goes through inflateRow. inflateRow inflates against
 * the parent to get its layout params without attaching, then adds the view to the parent only
 * when attach is true. The card and list variants of the channel row and of the more row inflate
 * the same layouts, so they differ only in type.
 */
package viewbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oplus.pay.R

/** View bindings of ChannelAdapter's rows (card and list style share a layout). */
private fun inflateRow(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attach: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attach) parent?.addView(it) }

/**
 * Wraps the spacer row layout.
 */
class SpacerItemBinding private constructor(val root: View) {
    /**
     * The constructor is private, so a binding can only come from inflate.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            SpacerItemBinding(inflateRow(inflater, R.layout.opay_ft_trade_center_item_channel_spacer, parent, attach))
    }
}

/**
 * Uses the same more-row layout as ListMoreItemBinding.
 */
class CardMoreItemBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            CardMoreItemBinding(inflateRow(inflater, R.layout.opay_ft_trade_center_item_channel_more, parent, attach))
    }
}

class ListMoreItemBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ListMoreItemBinding(inflateRow(inflater, R.layout.opay_ft_trade_center_item_channel_more, parent, attach))
    }
}

/**
 * Shares the channel row layout with CardChannelItemBinding.
 */
class ListChannelItemBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ListChannelItemBinding(inflateRow(inflater, R.layout.opay_ft_trade_center_item_channel, parent, attach))
    }
}

class CardChannelItemBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            CardChannelItemBinding(inflateRow(inflater, R.layout.opay_ft_trade_center_item_channel, parent, attach))
    }
}

/**
 * Wraps the title row layout of the channel list.
 */
class ChannelTitleItemBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ChannelTitleItemBinding(inflateRow(inflater, R.layout.opay_ft_trade_center_item_channel_title, parent, attach))
    }
}
