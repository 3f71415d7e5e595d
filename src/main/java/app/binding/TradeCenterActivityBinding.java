/*
 * Wraps the trade center activity layout: a ConstraintLayout root that must hold a fragment
 * container with id nav_host_fragment. The one-argument inflate delegates to the three-argument
 * form with no parent. That form inflates the tree detached, attaches it if asked, and hands the
 * root to bind. bind casts the root, requires the fragment container below it, and exposes the
 * root through getRoot and through the public container field. Every static method lets the Robust
 * patch proxy supply the result first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the trade center activity layout.
 */
public final class TradeCenterActivityBinding {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ConstraintLayout rootView;

    /**
     * This is the same object as the root view, because bind passes root for both constructor
     * arguments.
     */
    public final ConstraintLayout container;

    private TradeCenterActivityBinding(ConstraintLayout rootView, ConstraintLayout root,
        FragmentContainerView navHostFragment) {
        this.rootView = rootView;
        this.container = root;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static TradeCenterActivityBinding inflate(LayoutInflater inflater) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ inflater }, null, changeQuickRedirect, true, 16258, new Class[]{ LayoutInflater.class }, TradeCenterActivityBinding.class);
        if (result.isSupported) {
            return (TradeCenterActivityBinding) result.result;
        }
        // Passing null and false skips attaching, so the returned root has no parent.
        return inflate(inflater, null, false);
    }

    public static TradeCenterActivityBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0) }, null, changeQuickRedirect, true, 16259, new Class[]{ LayoutInflater.class, ViewGroup.class, boolean.class }, TradeCenterActivityBinding.class);
        if (result.isSupported) {
            return (TradeCenterActivityBinding) result.result;
        }
        // Inflating detached returns the ConstraintLayout itself, not the parent. A true
        // attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_activity_trade_center, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TradeCenterActivityBinding bind(View rootView) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ rootView }, null, changeQuickRedirect, true, 16260, new Class[]{ View.class }, TradeCenterActivityBinding.class);
        if (result.isSupported) {
            return (TradeCenterActivityBinding) result.result;
        }
        // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException before the fragment container is checked.
        ConstraintLayout root = (ConstraintLayout) rootView;
        int id;

        // id holds the last looked-up view so a missing one can be reported by name
        missingId: {
            // nav_host_fragment is the only required child. The search covers views below
            // rootView, not rootView itself.
            id = R.id.nav_host_fragment;
            FragmentContainerView navHostFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (navHostFragment == null) {
                break missingId;
            }

            return new TradeCenterActivityBinding(root, root, navHostFragment);
        }
        // Only a missing nav_host_fragment reaches this line, so the message always names that id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
