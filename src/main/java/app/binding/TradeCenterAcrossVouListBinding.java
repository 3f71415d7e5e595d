/*
 * Binds the across-voucher list layout, checking eight required views beneath its RelativeLayout
 * root and exposing each as a public field. inflate produces the tree, optionally adds it to the
 * parent, and passes the root to bind. bind looks the views up in a fixed order and records each
 * ID before its lookup. On the first absent view it leaves the block and throws with that ID's
 * resource name. Both static methods hand the call to the patch proxy first and return its result
 * when it claims support.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
public final class TradeCenterAcrossVouListBinding {

	/**
	 * Static hook given to both PatchProxy.proxy calls; a patch set here can replace inflate or
	 * bind.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final ImageView imgNoData;

    /**
     * Typed as a plain View because bind applies no cast to it; callers must cast it themselves to
     * use a more specific type.
     */
    @NonNull
    public final View layoutTitle;

    @NonNull
    public final LinearLayout llVouMore;

    /**
     * A LinearLayout descendant found by the ID R.id.rootView; it is distinct from the
     * RelativeLayout held in the private rootView field.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final TextView tvVouMoreDesc;

    @NonNull
    public final TextView tvVouMoreName;

    @NonNull
    public final RecyclerView voucherList;

    /**
     * Stores the root and all eight views as given; bind calls this only after confirming that
     * none of them is null.
     */
    private TradeCenterAcrossVouListBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout emptyLayout, @NonNull ImageView imgNoData, @NonNull View layoutTitle,
            @NonNull LinearLayout llVouMore, @NonNull LinearLayout rootLayout,
            @NonNull TextView tvVouMoreDesc, @NonNull TextView tvVouMoreName,
            @NonNull RecyclerView voucherList) {
        this.rootView = rootView;
        this.emptyLayout = emptyLayout;
        this.imgNoData = imgNoData;
        this.layoutTitle = layoutTitle;
        this.llVouMore = llVouMore;
        this.rootLayout = rootLayout;
        this.tvVouMoreDesc = tvVouMoreDesc;
        this.tvVouMoreName = tvVouMoreName;
        this.voucherList = voucherList;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TradeCenterAcrossVouListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // If a patch reports support, its binding is returned and the layout below is never
        // inflated.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16375, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, TradeCenterAcrossVouListBinding.class);
        if (patchProxyResult.isSupported) {
            return (TradeCenterAcrossVouListBinding) patchProxyResult.result;
        }
        // Inflated detached so the parent only supplies layout params; adding to the parent is
        // decided by the flag below.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_fragment_trade_center_across_vou_list, parent, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null, or addView throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TradeCenterAcrossVouListBinding bind(@NonNull View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 16376, new Class[]{View.class}, TradeCenterAcrossVouListBinding.class);
        if (patchProxyResult.isSupported) {
            return (TradeCenterAcrossVouListBinding) patchProxyResult.result;
        }
        // Each ID is recorded before its lookup so the error names the first missing view.
        int id;
        // A failed lookup breaks out of this labeled block with id still set to the ID being
        // sought, skipping the constructor call at its end.
        missingId: {
            id = R.id.empty_layout;
            LinearLayout emptyLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.empty_layout);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.img_no_data;
            ImageView imgNoData = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_no_data);
            if (imgNoData == null) {
                break missingId;
            }

            id = R.id.layout_title;
            // No cast is applied here, so any view type carrying layout_title passes the check.
            View layoutTitle = ViewBindings.findChildViewById(rootView, R.id.layout_title);
            if (layoutTitle == null) {
                break missingId;
            }

            id = R.id.ll_vou_more;
            LinearLayout llVouMore = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_vou_more);
            if (llVouMore == null) {
                break missingId;
            }

            id = R.id.rootView;
            // The ID named rootView is searched among the root's descendants, so it matches a
            // nested view and never the root passed in.
            LinearLayout rootLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.rootView);
            if (rootLayout == null) {
                break missingId;
            }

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

            // Reached only when all eight lookups succeed. The RelativeLayout cast of the root
            // happens last, so a root of the wrong type throws ClassCastException.
            return new TradeCenterAcrossVouListBinding((RelativeLayout) rootView, emptyLayout,
                    imgNoData, layoutTitle, llVouMore, rootLayout, tvVouMoreDesc, tvVouMoreName,
                    voucherList);
        }
        // Example: if ll_vou_more is missing, the first three lookups pass, id is set to
        // R.id.ll_vou_more, that lookup returns null, and the message names ll_vou_more's full
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
