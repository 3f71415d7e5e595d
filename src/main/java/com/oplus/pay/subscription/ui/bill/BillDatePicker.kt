/*
 * Date picker that balances the year spinner's horizontal padding after each normal measure pass.
 */
package com.oplus.pay.subscription.ui.bill

import android.content.Context
import android.util.AttributeSet
import com.coui.appcompat.picker.COUIDatePicker

class BillDatePicker(context: Context, attrs: AttributeSet?) : COUIDatePicker(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Sets both sides to their average, so 10 and 30 both become 20. Integer division drops an
        // odd remainder, so 10 and 31 also give 20 each.
        val pad = (yearSpinner.numberPickerPaddingLeft + yearSpinner.numberPickerPaddingRight) / 2
        yearSpinner.numberPickerPaddingLeft = pad
        yearSpinner.numberPickerPaddingRight = pad
    }
}
