/*
 * Binds the view tree of the bank channel operator layout, a ConstraintLayout root with a
 * background ConstraintLayout and a fragment container inside it, into typed references. Callers
 * normally go through inflate, which builds the layout and hands its root to bind. bind looks up
 * each required child and throws if one is absent. Each static entry point first offers the call
 * to PatchProxy through the shared changeQuickRedirect field, and runs its own body only when the
 * proxy result is not marked supported.
 */
package pay.bank.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class BankChannelOperatorBinding {
    /**
     * Static redirect that PatchProxy.proxy reads in all three static methods; a supported result
     * from it replaces the method's normal body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    public final ConstraintLayout background;
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * bind requires navHostFragment to exist, but the constructor does not keep it; only the root
     * and the background become fields.
     */
    private BankChannelOperatorBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout background, @NonNull FragmentContainerView navHostFragment) {
        this.rootView = rootView;
        this.background = background;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BankChannelOperatorBinding inflate(@NonNull LayoutInflater inflater) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater}, null, changeQuickRedirect, true, 513, new Class[]{LayoutInflater.class}, BankChannelOperatorBinding.class);
        if (result.isSupported) {
            return (BankChannelOperatorBinding) result.result;
        }
        // Delegates with a null parent and no attachment, so the returned root has no parent and
        // no layout params taken from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BankChannelOperatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        Object[] objArr = {inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)};
        PatchProxyResult result = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, 514, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, BankChannelOperatorBinding.class);
        if (result.isSupported) {
            return (BankChannelOperatorBinding) result.result;
        }
        // Giving parent with attachToRoot false lets the inflater build layout params from parent,
        // while the attaching is done by hand below; attachToParent true with a null parent throws
        // NullPointerException in addView.
        View root = inflater.inflate(R.layout.opay_channel_bank_activity_bank_channel_operator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankChannelOperatorBinding bind(@NonNull View rootView) {
        int id = R.id.cly_background;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 515, new Class[]{View.class}, BankChannelOperatorBinding.class);
        if (result.isSupported) {
            return (BankChannelOperatorBinding) result.result;
        }
        // The lookups run in the order cly_background, then nav_host_fragment, and the first one
        // missing decides the ID in the exception; a layout lacking both reports cly_background.
        ConstraintLayout background = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.cly_background);
        if (background == null) {
            id = R.id.cly_background;
        } else {
            FragmentContainerView navHostFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.nav_host_fragment);
            if (navHostFragment != null) {
                // The root itself must be a ConstraintLayout, or this cast throws
                // ClassCastException.
                return new BankChannelOperatorBinding((ConstraintLayout) rootView, background, navHostFragment);
            }
            id = R.id.nav_host_fragment;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
