/*
 * Wraps the pay-action layout, a RelativeLayout root holding one required ViewStub. inflate
 * creates the tree, attaches it on request, and delegates to bind. bind finds the stub or throws
 * naming its ID. The patch proxy is consulted at the start of both static methods and can replace
 * their result.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

/**
 * A class is about using view binding to replace findViewById(int)
 */
public final class PayActionBinding {

	public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ViewStub layoutPayAction;

    private PayActionBinding(@NonNull RelativeLayout rootView, @NonNull ViewStub layoutPayAction) {
        this.rootView = rootView;
        this.layoutPayAction = layoutPayAction;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PayActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // When a patch claims this call, its binding is returned and neither inflation nor
        // attachment happens.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16351, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, PayActionBinding.class);
        if (patchProxyResult.isSupported) {
            return (PayActionBinding) patchProxyResult.result;
        }
        // Inflated detached so the explicit addView below runs only when attachToParent is true;
        // that path needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_fragment_pay_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PayActionBinding bind(@NonNull View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 16352, new Class[]{View.class}, PayActionBinding.class);
        if (patchProxyResult.isSupported) {
            return (PayActionBinding) patchProxyResult.result;
        }
        
        // findChildViewById searches beneath rootView for the ID and returns null when no view
        // carries it, which leads to the error below.
        ViewStub layoutPayAction = (ViewStub) ViewBindings.findChildViewById(rootView, R.id.layout_pay_action);
        if (layoutPayAction == null) {
            String missingId = rootView.getResources().getResourceName(R.id.layout_pay_action);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a RelativeLayout; the cast happens only after the stub was found.
        return new PayActionBinding((RelativeLayout) rootView, layoutPayAction);
    }
}
