/*
 * Binds the virtual asset deduction layout by checking fifteen required views beneath its
 * ConstraintLayout root. inflate creates the tree, attaches it on request, and calls bind. bind
 * looks each view up in a fixed order and records the ID before each lookup, so the first missing
 * one is named in the thrown exception. The constructor keeps only the root and a separately found
 * title container. Both static methods defer to the patch proxy when it claims the call.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.edittext.COUICardSingleInputView;
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

/**
 * A class is about using view binding to replace findViewById(int)
 */
public final class VirtualAssetDeductionBinding {

	/**
	 * Static hook handed to both PatchProxy.proxy calls; a patch placed here can take over inflate
	 * or bind.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found with findViewById on the root during construction rather than by bind, so bind does
     * not check for it before the binding is built.
     */
    @NonNull
    public final View titleContainer;

    /**
     * Receives the root together with the fifteen views bind has verified, in bind's lookup order.
     */
    private VirtualAssetDeductionBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout cocoinDeductionLayout, @NonNull CheckedTextView cocoinUseChoice, @NonNull View cocoinUseDivider,
                                          @NonNull LinearLayout cocoinUseLayout, @NonNull TextView cocoinUseTips, @NonNull COUIButton confirm, @NonNull COUICardSingleInputView customUseCocoin,
                                          @NonNull CheckedTextView customUseCocoinChoice, @NonNull LinearLayout customUseCocoinLayout, @NonNull COUIPercentWidthLinearLayout customUseLayout, @NonNull TextView discountTips,
                                          @NonNull CheckedTextView noUseChoice, @NonNull View noUseDivider, @NonNull LinearLayout noUseLayout, @NonNull TextView noUseTips) {
        this.rootView = rootView;
        // findViewById also matches the root itself if it carries R.id.title_container. This
        // search runs only after bind has confirmed the fifteen other views.
        this.titleContainer = rootView.findViewById(R.id.title_container);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VirtualAssetDeductionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // If a patch reports support, its binding is returned and the layout is not inflated here.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16391, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, VirtualAssetDeductionBinding.class);
        if (patchProxyResult.isSupported) {
            return (VirtualAssetDeductionBinding) patchProxyResult.result;
        }
        // Inflated detached so the parent only shapes layout params; attaching depends on the flag
        // below.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_fragment_virtual_asset_deduction, parent, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null, otherwise addView throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VirtualAssetDeductionBinding bind(@NonNull View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 16392, new Class[]{View.class}, VirtualAssetDeductionBinding.class);
        if (patchProxyResult.isSupported) {
            return (VirtualAssetDeductionBinding) patchProxyResult.result;
        }
        // Each ID is recorded before its lookup so the error names the first missing view.
        int id;
        // A failed lookup breaks out of this labeled block with id still set to the ID being
        // sought, skipping the constructor call at its end.
        missingId: {
            id = R.id.cocoin_deduction_layout;
            ConstraintLayout cocoinDeductionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.cocoin_deduction_layout);
            if (cocoinDeductionLayout == null) {
                break missingId;
            }

            id = R.id.cocoin_use_choice;
            CheckedTextView cocoinUseChoice = (CheckedTextView) ViewBindings.findChildViewById(rootView, R.id.cocoin_use_choice);
            if (cocoinUseChoice == null) {
                break missingId;
            }

            id = R.id.cocoin_use_divider;
            // Dividers are taken as a plain View with no cast, so any view type carrying this ID
            // satisfies the check.
            View cocoinUseDivider = ViewBindings.findChildViewById(rootView, R.id.cocoin_use_divider);
            if (cocoinUseDivider == null) {
                break missingId;
            }

            id = R.id.cocoin_use_layout;
            LinearLayout cocoinUseLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.cocoin_use_layout);
            if (cocoinUseLayout == null) {
                break missingId;
            }

            id = R.id.cocoin_use_tips;
            TextView cocoinUseTips = (TextView) ViewBindings.findChildViewById(rootView, R.id.cocoin_use_tips);
            if (cocoinUseTips == null) {
                break missingId;
            }

            id = R.id.confirm;
            // The COUI widget casts here and below throw ClassCastException if the layout uses a
            // different class under these IDs, and later lookups then never run.
            COUIButton confirm = (COUIButton) ViewBindings.findChildViewById(rootView, R.id.confirm);
            if (confirm == null) {
                break missingId;
            }

            id = R.id.custom_use_cocoin;
            // An input view sits under custom_use_cocoin; its cast is checked at this point and no
            // later.
            COUICardSingleInputView customUseCocoin = (COUICardSingleInputView) ViewBindings.findChildViewById(rootView, R.id.custom_use_cocoin);
            if (customUseCocoin == null) {
                break missingId;
            }

            id = R.id.custom_use_cocoin_choice;
            CheckedTextView customUseCocoinChoice = (CheckedTextView) ViewBindings.findChildViewById(rootView, R.id.custom_use_cocoin_choice);
            if (customUseCocoinChoice == null) {
                break missingId;
            }

            id = R.id.custom_use_cocoin_layout;
            LinearLayout customUseCocoinLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.custom_use_cocoin_layout);
            if (customUseCocoinLayout == null) {
                break missingId;
            }

            id = R.id.custom_use_layout;
            // Cast to the COUI percent-width layout class; a plain LinearLayout with this ID fails
            // the cast.
            COUIPercentWidthLinearLayout customUseLayout = (COUIPercentWidthLinearLayout) ViewBindings.findChildViewById(rootView, R.id.custom_use_layout);
            if (customUseLayout == null) {
                break missingId;
            }

            id = R.id.discount_tips;
            TextView discountTips = (TextView) ViewBindings.findChildViewById(rootView, R.id.discount_tips);
            if (discountTips == null) {
                break missingId;
            }

            id = R.id.no_use_choice;
            CheckedTextView noUseChoice = (CheckedTextView) ViewBindings.findChildViewById(rootView, R.id.no_use_choice);
            if (noUseChoice == null) {
                break missingId;
            }

            id = R.id.no_use_divider;
            View noUseDivider = ViewBindings.findChildViewById(rootView, R.id.no_use_divider);
            if (noUseDivider == null) {
                break missingId;
            }

            id = R.id.no_use_layout;
            LinearLayout noUseLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.no_use_layout);
            if (noUseLayout == null) {
                break missingId;
            }

            id = R.id.no_use_tips;
            TextView noUseTips = (TextView) ViewBindings.findChildViewById(rootView, R.id.no_use_tips);
            if (noUseTips == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeed. The root is cast to ConstraintLayout
            // last, so a root of the wrong type throws ClassCastException rather than the
            // missing-view error.
            return new VirtualAssetDeductionBinding((ConstraintLayout) rootView, cocoinDeductionLayout, cocoinUseChoice, cocoinUseDivider,
                    cocoinUseLayout, cocoinUseTips, confirm, customUseCocoin,
                    customUseCocoinChoice, customUseCocoinLayout, customUseLayout, discountTips,
                    noUseChoice, noUseDivider, noUseLayout, noUseTips);
        }
        // Example: if no_use_choice is absent, the eleven earlier lookups succeed, id becomes
        // R.id.no_use_choice, and the exception names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
