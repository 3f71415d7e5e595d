/*
 * Inflates the bank card row layout, whose root is itself the titled input view, and wraps that
 * root.
 */
package pay.bank.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.pay.R;
import com.oplus.pay.ui.widget.PayCOUIInputView;

/** Typed access to a bank form row: the whole row is one titled input. */
public final class ItemBankCardBinding {
    @NonNull
    private final PayCOUIInputView rootView;

    private ItemBankCardBinding(@NonNull PayCOUIInputView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public PayCOUIInputView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBankCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the parent shape the root's layout params without
        // adding it. The root is added only afterwards when attachToParent is set, and parent must
        // then be non-null.
        PayCOUIInputView root = (PayCOUIInputView) inflater.inflate(R.layout.opay_channel_bank_item_bank_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemBankCardBinding(root);
    }
}
