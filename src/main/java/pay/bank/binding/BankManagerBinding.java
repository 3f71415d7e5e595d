/*
 * Wraps the bank manager layout, which has a LinearLayout root, and exposes the included bank list
 * as a nested BankListBinding and the network error layout as a plain view. inflate creates the
 * tree and passes it to bind. bind checks five child IDs in order and throws on the first one
 * absent. Each static method lets the PatchProxy redirect in changeQuickRedirect handle the call
 * before running its own body.
 */
package pay.bank.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class BankManagerBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Nested binding that BankListBinding.bind builds from the layout_bank_list view.
     */
    @NonNull
    public final BankListBinding bankList;
    @NonNull
    public final View netErrorLayout;
    @NonNull
    private final LinearLayout rootView;

    /**
     * bind must find layoutTitle, listRoot and the loading view to succeed, yet only the root, the
     * bank list binding and netErrorLayout2 are kept.
     */
    private BankManagerBinding(@NonNull LinearLayout rootView2, @NonNull BankListBinding bankList2, @NonNull View layoutTitle, @NonNull LinearLayout listRoot, @NonNull View netErrorLayout2, @NonNull RelativeLayout opayPaysubSubscriptionLoadingView) {
        this.rootView = rootView2;
        this.bankList = bankList2;
        this.netErrorLayout = netErrorLayout2;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BankManagerBinding inflate(@NonNull LayoutInflater inflater) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater}, null, changeQuickRedirect, true, 521, new Class[]{LayoutInflater.class}, BankManagerBinding.class);
        if (result.isSupported) {
            return (BankManagerBinding) result.result;
        }
        // Same as calling the three-argument inflate with a null parent and false, which gives a
        // tree not attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BankManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        Object[] objArr = {inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)};
        PatchProxyResult result = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 522, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, BankManagerBinding.class);
        if (result.isSupported) {
            return (BankManagerBinding) result.result;
        }
        // attachToRoot is false in every case; when attachToParent is true the root is added to
        // parent afterwards, so parent must then be non-null or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.opay_channel_bank_activity_bank_manager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankManagerBinding bind(@NonNull View rootView2) {
        int id = R.id.layout_bank_list;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rootView2}, null, changeQuickRedirect, true, 523, new Class[]{View.class}, BankManagerBinding.class);
        if (result.isSupported) {
            return (BankManagerBinding) result.result;
        }
        // layout_bank_list is checked first and bound to BankListBinding right away, before the
        // other four IDs are looked up.
        View layoutBankList = ViewBindings.findChildViewById(rootView2, R.id.layout_bank_list);
        if (layoutBankList == null) {
            id = R.id.layout_bank_list;
        } else {
            BankListBinding bankList2 = BankListBinding.bind(layoutBankList);
            View layoutTitle = ViewBindings.findChildViewById(rootView2, R.id.layout_title);
            if (layoutTitle == null) {
                id = R.id.layout_title;
            } else {
                LinearLayout listRoot = (LinearLayout) ViewBindings.findChildViewById(rootView2, R.id.list_root);
                if (listRoot == null) {
                    id = R.id.list_root;
                } else {
                    View netErrorLayout2 = ViewBindings.findChildViewById(rootView2, R.id.net_error_layout);
                    if (netErrorLayout2 == null) {
                        id = R.id.net_error_layout;
                    } else {
                        // This is the last link in the chain; if only this view is missing, the
                        // exception names opay_paysub_subscription_loading_view.
                        RelativeLayout opayPaysubSubscriptionLoadingView = (RelativeLayout) ViewBindings.findChildViewById(rootView2, R.id.opay_paysub_subscription_loading_view);
                        if (opayPaysubSubscriptionLoadingView != null) {
                            return new BankManagerBinding((LinearLayout) rootView2, bankList2, layoutTitle, listRoot, netErrorLayout2, opayPaysubSubscriptionLoadingView);
                        }
                        id = R.id.opay_paysub_subscription_loading_view;
                    }
                }
            }
        }
        // The throw is reached only after a failed lookup, with id holding that lookup's ID.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}
