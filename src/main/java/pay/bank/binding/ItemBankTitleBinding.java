package pay.bank.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.pay.R;

/** Typed access to the bank card title row (logo, bank name, card kind, number) of the card info form. */
public final class ItemBankTitleBinding {
    @NonNull
    private final View rootView;

    private ItemBankTitleBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBankTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.opay_channel_bank_item_bank_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemBankTitleBinding(root);
    }
}
