/*
 * Binds the VIP right info row. bind checks for two ImageViews and one TextView under the given
 * view, in that order, and keeps them with the root LinearLayout. PatchProxy may return the result
 * instead. The first missing id ends bind with a NullPointerException naming it.
 * OutcomesFullActivityBinding.bind calls this last, for its vipInfoContainer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import androidx.viewbinding.ViewBindings;

public final class VipRightInfoBinding {

    public static ChangeQuickRedirect changeQuickRedirect;

    public final ImageView ivVipRightInfoIcon;

    public final ImageView ivVipRightTagIcon;

    /**
     * The view passed to bind; getRoot returns it.
     */
    private final LinearLayout rootView;

    public final TextView tvVipRightInfo;

    private VipRightInfoBinding(LinearLayout linearLayout, ImageView imageView, ImageView imageView2, TextView textView) {
        this.rootView = linearLayout;
        this.ivVipRightInfoIcon = imageView;
        this.ivVipRightTagIcon = imageView2;
        this.tvVipRightInfo = textView;
    }

    public static VipRightInfoBinding bind(View view) {
        ChangeQuickRedirect patchRedirect = changeQuickRedirect;
        // lets a hot patch replace this method
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, patchRedirect, true, 8066, new Class[]{View.class}, VipRightInfoBinding.class);
        if (proxy.isSupported) {
            return (VipRightInfoBinding) proxy.result;
        }
        // Lookup order is info icon, then tag icon, then text, so if both icons are missing only
        // iv_vip_right_info_icon appears in the message.
        int missingId = R.id.iv_vip_right_info_icon;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_vip_right_info_icon);
        if (imageView != null) {
            missingId = R.id.iv_vip_right_tag_icon;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_vip_right_tag_icon);
            if (imageView2 != null) {
                missingId = R.id.tv_vip_right_info;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_vip_right_info);
                if (textView != null) {
                    // The root is cast last; a root that is not a LinearLayout throws
                    // ClassCastException even though all three children were found.
                    return new VipRightInfoBinding((LinearLayout) view, imageView, imageView2, textView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
