/*
 * Checks and wraps the voucher item layout, which has a FrameLayout root. bind requires the same
 * eleven child ids as the across-screen variant: a CheckedTextView, two LinearLayouts, an
 * ImageView, a CouponBgView and six text views. inflate builds the tree detached, attaches it if
 * asked, and calls bind. bind checks the ids in a fixed order and throws an error that names the
 * first absent one. Only the root survives in the wrapper. Both static methods first let the
 * Robust patch proxy return a result.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.trade.ui.widget.CouponBgView;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the voucher item layout.
 */
public final class VoucherItemBinding {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * This is the single field; the children checked in bind are not kept after construction.
     */
    private final FrameLayout rootView;

    private VoucherItemBinding(FrameLayout rootView,
        CheckedTextView cbVouChoice, LinearLayout imgDesLayout,
        ImageView imgDesLogo, LinearLayout layoutAmount,
        CouponBgView rlVouRoot, TextView tvAmount, TextView tvDes,
        TextView tvName, TextView tvUnit, TextView tvUseTime,
        TextView tvVipTab) {
        this.rootView = rootView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static VoucherItemBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0) }, null, changeQuickRedirect, true, 16287, new Class[]{ LayoutInflater.class, ViewGroup.class, boolean.class }, VoucherItemBinding.class);
        if (result.isSupported) {
            return (VoucherItemBinding) result.result;
        }
        // Inflating with attach set to false returns the FrameLayout root. An attachToParent of
        // true needs a non-null parent, or addView cannot run.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_area_treade_center_vou_item_cn, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VoucherItemBinding bind(View rootView) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ rootView }, null, changeQuickRedirect, true, 16288, new Class[]{ View.class }, VoucherItemBinding.class);
        if (result.isSupported) {
            return (VoucherItemBinding) result.result;
        }
        int id;

        // id holds the last looked-up view so a missing one can be reported by name
        missingId: {
            // Each step below sets id before its lookup, so id names the current view at every
            // break.
            id = R.id.cb_vou_choice;
            CheckedTextView cbVouChoice = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
            if (cbVouChoice == null) {
                break missingId;
            }

            id = R.id.img_des_layout;
            LinearLayout imgDesLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (imgDesLayout == null) {
                break missingId;
            }

            id = R.id.img_des_logo;
            ImageView imgDesLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgDesLogo == null) {
                break missingId;
            }

            id = R.id.layout_amount;
            LinearLayout layoutAmount = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutAmount == null) {
                break missingId;
            }

            id = R.id.rl_vou_root;
            // A view of another class under rl_vou_root throws ClassCastException here, not the
            // missing-view error.
            CouponBgView rlVouRoot = (CouponBgView) ViewBindings.findChildViewById(rootView, id);
            if (rlVouRoot == null) {
                break missingId;
            }

            id = R.id.tv_amount;
            TextView tvAmount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvAmount == null) {
                break missingId;
            }

            id = R.id.tv_des;
            TextView tvDes = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDes == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_unit;
            TextView tvUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvUnit == null) {
                break missingId;
            }

            id = R.id.tv_use_time;
            TextView tvUseTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvUseTime == null) {
                break missingId;
            }

            // This final lookup runs only after the ten earlier ids were found.
            id = R.id.tvVipTab;
            TextView tvVipTab = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvVipTab == null) {
                break missingId;
            }

            // The FrameLayout cast comes after every lookup, so a root of the wrong type is
            // reported only when all children are present.
            return new VoucherItemBinding((FrameLayout) rootView, cbVouChoice,
                imgDesLayout, imgDesLogo, layoutAmount, rlVouRoot, tvAmount, tvDes, tvName,
                tvUnit, tvUseTime, tvVipTab);
        }
        // For example, if both tv_name and tv_unit are missing, the lookups stop at tv_name, and
        // only its resource name appears in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
