/*
 * Binds the bank list part of a view tree. bind checks that the list, the empty-state container
 * and its text all exist under the given root, then hands back those three views as fields along
 * with the root. A missing view fails at once rather than leaving a null field.
 */
package pay.bank.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.oplus.pay.R;

/** Typed access to the bank card list layout included in the bank manager layout. */
public final class BankListBinding {
    @NonNull
    public final RecyclerView bankList;
    @NonNull
    public final View emptyLayout;
    @NonNull
    public final TextView emptyText;
    @NonNull
    private final View rootView;

    private BankListBinding(View rootView, RecyclerView bankList, View emptyLayout, TextView emptyText) {
        this.rootView = rootView;
        this.bankList = bankList;
        this.emptyLayout = emptyLayout;
        this.emptyText = emptyText;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static BankListBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.bank_list, R.id.empty_layout, R.id.empty_text};
        for (int id : ids) {
            // All three ids are checked before any view is used, and the exception carries the
            // resource name of the first id that is missing.
            if (ViewBindings.findChildViewById(rootView, id) == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
            }
        }
        return new BankListBinding(rootView, ViewBindings.findChildViewById(rootView, R.id.bank_list),
                ViewBindings.findChildViewById(rootView, R.id.empty_layout), ViewBindings.findChildViewById(rootView, R.id.empty_text));
    }
}
