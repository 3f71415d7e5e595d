// Stand-in for the COUI widget library's single-line card input (com.coui.appcompat.edittext.COUICardSingleInputView;
// not served): a COUIInputView whose edit text sits in a card row (R.id.single_card, a
// COUIInputListSelectedItemLayout) above the error line (R.id.text_input_error).
package com.coui.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.oplus.pay.R;

public class COUICardSingleInputView extends COUIInputView {
    public COUICardSingleInputView(Context context) {
        super(context);
    }

    public COUICardSingleInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICardSingleInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.coui_card_single_input_view;
    }
}
