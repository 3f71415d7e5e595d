/*
 * Centers a chip's label once after layout: the listener removes itself, then splits any spare
 * width (chip width minus measured text width) evenly into start and end padding.
 */
package com.oplus.pay.trade.ui.cocoin.adapter

import android.view.ViewTreeObserver
import com.coui.appcompat.chip.COUIChip

class ChipPaddingListener(val chip: COUIChip, val textWidth: Float) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        chip.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (chip.width > textWidth) {
            chip.setChipStartPadding((chip.width - textWidth) / 2)
            chip.setChipEndPadding((chip.width - textWidth) / 2)
        }
    }
}
