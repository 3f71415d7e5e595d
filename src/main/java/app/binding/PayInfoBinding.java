/*
 * Binds the pay-info layout, whose root is a RecyclerView that is also the single view the binding
 * exposes. inflate builds the tree, optionally attaches it to the parent, and calls bind. bind
 * checks only that the root is non-null and then casts it. The patch proxy may answer either
 * static call first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

/**
 * A class is about using view binding to replace findViewById(int)
 */
public final class PayInfoBinding {

	public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView payInfoList;

    private PayInfoBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView payInfoList) {
        this.rootView = rootView;
        this.payInfoList = payInfoList;
    }

    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static PayInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
        // A patch that claims this call returns its binding directly, bypassing inflation.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16359, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, PayInfoBinding.class);
        if (patchProxyResult.isSupported) {
            return (PayInfoBinding) patchProxyResult.result;
        }
        // Passing parent while not attaching gives the root suitable layout params; attaching then
        // depends only on the flag, and a true flag with a null parent throws in addView.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_fragment_pay_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PayInfoBinding bind(@NonNull View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 16360, new Class[]{View.class}, PayInfoBinding.class);
        if (patchProxyResult.isSupported) {
            return (PayInfoBinding) patchProxyResult.result;
        }
        // No child lookup is made, so this null check is the only validation, and the exception
        // carries the argument's name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Both casts throw ClassCastException if the root is not a RecyclerView.
        return new PayInfoBinding((RecyclerView) rootView, (RecyclerView) rootView);
    }
}
