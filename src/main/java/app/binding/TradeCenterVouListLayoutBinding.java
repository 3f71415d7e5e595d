/*
 * Binds the voucher list layout, checking six required views below a RelativeLayout root and
 * exposing them as public fields. Callers use either inflate overload, the one-argument form
 * inflating with no parent, and bind then does the lookups in a fixed order. bind throws naming
 * the first ID it cannot find. Unlike the across-voucher binding, the root itself fills the
 * rootLayout role, so no lookup is made for it. Every static method consults the patch proxy
 * first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

/**
 * A class is about using view binding to replace findViewById(int)
 */
public final class TradeCenterVouListLayoutBinding {

	/**
	 * Static hook passed to all three PatchProxy.proxy calls; a patch set here can replace either
	 * inflate or bind.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout emptyLayout;

    /**
     * Kept as a plain View because bind casts it to nothing more specific.
     */
    @NonNull
    public final View layoutTitle;

    @NonNull
    public final LinearLayout llVouMore;

    @NonNull
    public final TextView tvVouMoreDesc;

    @NonNull
    public final TextView tvVouMoreName;

    @NonNull
    public final RecyclerView voucherList;

    /**
     * bind passes the same object for rootView and rootLayout; the root is reachable through
     * getRoot, and the six checked views through their fields.
     */
    private TradeCenterVouListLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout emptyLayout, @NonNull View layoutTitle,
            @NonNull LinearLayout llVouMore, @NonNull RelativeLayout rootLayout,
            @NonNull TextView tvVouMoreDesc, @NonNull TextView tvVouMoreName,
            @NonNull RecyclerView voucherList) {
        this.rootView = rootView;
        this.emptyLayout = emptyLayout;
        this.layoutTitle = layoutTitle;
        this.llVouMore = llVouMore;
        this.tvVouMoreDesc = tvVouMoreDesc;
        this.tvVouMoreName = tvVouMoreName;
        this.voucherList = voucherList;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience overload with no parent. The inflater gets no source for layout params and the
     * view is never attached, so the null parent never reaches addView.
     */
    public static TradeCenterVouListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater}, null, changeQuickRedirect, true, 16382, new Class[]{LayoutInflater.class}, TradeCenterVouListLayoutBinding.class);
        if (patchProxyResult.isSupported) {
            return (TradeCenterVouListLayoutBinding) patchProxyResult.result;
        } else {
            // Reached only when no patch claims this overload; the three-argument inflate then
            // gets its own chance at the patch proxy.
            return inflate(inflater, null, false);
        }
    }

    @NonNull
    public static TradeCenterVouListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16383, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, TradeCenterVouListLayoutBinding.class);
        if (patchProxyResult.isSupported) {
            return (TradeCenterVouListLayoutBinding) patchProxyResult.result;
        }
        // Inflated detached so that attachToParent alone decides the addView below.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_fragment_trade_center_vou_list_layout, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws a NullPointerException in addView.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TradeCenterVouListLayoutBinding bind(@NonNull View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 16384, new Class[]{View.class}, TradeCenterVouListLayoutBinding.class);
        if (patchProxyResult.isSupported) {
            return (TradeCenterVouListLayoutBinding) patchProxyResult.result;
        }
        // Each ID is recorded before its lookup so the error names the first missing view.
        int id;
        // A failed lookup breaks out of this labeled block with id holding the ID being sought,
        // which skips the constructor.
        missingId: {
            id = R.id.empty_layout;
            LinearLayout emptyLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.empty_layout);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.layout_title;
            View layoutTitle = ViewBindings.findChildViewById(rootView, R.id.layout_title);
            if (layoutTitle == null) {
                break missingId;
            }

            id = R.id.ll_vou_more;
            LinearLayout llVouMore = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_vou_more);
            if (llVouMore == null) {
                break missingId;
            }

            // No ID is recorded here because nothing is looked up. If the root is not a
            // RelativeLayout, this cast throws ClassCastException before the last three lookups
            // run.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            id = R.id.tv_vou_more_desc;
            TextView tvVouMoreDesc = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_vou_more_desc);
            if (tvVouMoreDesc == null) {
                break missingId;
            }

            id = R.id.tv_vou_more_name;
            TextView tvVouMoreName = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_vou_more_name);
            if (tvVouMoreName == null) {
                break missingId;
            }

            id = R.id.voucherList;
            RecyclerView voucherList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.voucherList);
            if (voucherList == null) {
                break missingId;
            }

            // The cast root is passed twice, once as the root and once for the rootLayout
            // parameter.
            return new TradeCenterVouListLayoutBinding(rootLayout, emptyLayout, layoutTitle,
                    llVouMore, rootLayout, tvVouMoreDesc, tvVouMoreName, voucherList);
        }
        // Example: if the root holds every view except voucherList, id was last set to
        // R.id.voucherList, so the message names that ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
