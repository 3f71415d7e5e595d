/*
 * Inflates or binds the buy-place-four layout and checks that seven required child views exist
 * beneath its ConstraintLayout root. inflate builds the view tree, adds it to the parent when
 * asked, and hands the root to bind. bind looks the views up in a fixed order and throws on the
 * first one it cannot find. Both static entry points first offer the call to the patch proxy
 * through changeQuickRedirect, and run their own body only when no patch claims it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

/**
 * A class is about using view binding to replace findViewById(int)
 */
public final class BuyPlaceFourBinding {

	/**
	 * Static hook passed to each PatchProxy.proxy call below; a patch installed here can take over
	 * inflate and bind.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Only the root is stored, so the layout is reached through getRoot alone; bind calls this
     * only after all seven lookups have succeeded.
     */
    private BuyPlaceFourBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout constraintCard, @NonNull ImageView icon, @NonNull ImageView iv1,
                                @NonNull TextView tvAmount, @NonNull TextView tvMiddle, @NonNull TextView tvTypeOrName, @NonNull TextView tvUnit) {
        this.rootView = rootView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BuyPlaceFourBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The boolean is boxed as a Byte of 1 or 0 for the argument array, and Boolean.TYPE in the
        // Class array describes the primitive parameter. If the result reports isSupported, the
        // patched object is returned and nothing is inflated here.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16415, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, BuyPlaceFourBinding.class);
        if (patchProxyResult.isSupported) {
            return (BuyPlaceFourBinding) patchProxyResult.result;
        }
        // Passing parent with attachToRoot false lets the inflater build layout params suited to
        // parent without adding the view; attaching is done explicitly below.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_layout_buy_place_four, parent, false);
        // With attachToParent true the parent must be non-null, otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BuyPlaceFourBinding bind(@NonNull View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 16416, new Class[]{View.class}, BuyPlaceFourBinding.class);
        if (patchProxyResult.isSupported) {
            return (BuyPlaceFourBinding) patchProxyResult.result;
        }
        // Each ID is recorded before its lookup so the error names the first missing view.
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the ID being
        // sought, which skips the constructor. Reaching the return means all seven views were
        // found.
        missingId: {
            id = R.id.constraint_card;
            ConstraintLayout constraintCard = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.constraint_card);
            if (constraintCard == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
            if (icon == null) {
                break missingId;
            }

            id = R.id.iv1;
            ImageView iv1 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv1);
            if (iv1 == null) {
                break missingId;
            }

            id = R.id.tvAmount;
            TextView tvAmount = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvAmount);
            if (tvAmount == null) {
                break missingId;
            }

            id = R.id.tvMiddle;
            TextView tvMiddle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvMiddle);
            if (tvMiddle == null) {
                break missingId;
            }

            id = R.id.tvTypeOrName;
            TextView tvTypeOrName = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTypeOrName);
            if (tvTypeOrName == null) {
                break missingId;
            }

            id = R.id.tvUnit;
            TextView tvUnit = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvUnit);
            if (tvUnit == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after every lookup succeeds, so a root of
            // another type fails with ClassCastException rather than the missing-view error.
            return new BuyPlaceFourBinding((ConstraintLayout) rootView, constraintCard, icon, iv1,
                    tvAmount, tvMiddle, tvTypeOrName, tvUnit);
        }
        // Example: if tvMiddle is absent, id still equals R.id.tvMiddle here, and the message ends
        // with that ID's full resource name as returned by getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
