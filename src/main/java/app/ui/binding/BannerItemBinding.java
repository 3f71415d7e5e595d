/*
 * Binds a banner list item whose layout root is itself an ImageView. inflate creates the layout
 * without attaching it, adds it to the parent if asked, and hands it to bind. bind casts the root
 * and wraps it, and getRoot returns that same ImageView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import java.util.Objects;

public final class BannerItemBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * bind passes the same ImageView as both constructor arguments, and the constructor stores the
     * first.
     */
    private final ImageView bannerImage;

    private BannerItemBinding(ImageView rootView, ImageView bannerImage) {
        this.bannerImage = rootView;
    }

    /**
     * A null view fails with a NullPointerException naming rootView, and a view that is not an
     * ImageView fails the cast. No child lookup is done because the root is the only view.
     */
    public static BannerItemBinding bind(View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 7980, new Class[]{View.class}, BannerItemBinding.class);
        if (patchProxyResult.isSupported) {
            return (BannerItemBinding) patchProxyResult.result;
        }
        Objects.requireNonNull(rootView, "rootView");
        ImageView imageView = (ImageView) rootView;
        return new BannerItemBinding(imageView, imageView);
    }

    public static BannerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, Byte.valueOf(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 7979, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, BannerItemBinding.class);
        if (patchProxyResult.isSupported) {
            return (BannerItemBinding) patchProxyResult.result;
        }
        // Inflating unattached and adding afterwards keeps the returned root as the inflated view
        // rather than the parent; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_outcomes_adapter_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ImageView getRoot() {
        return bannerImage;
    }
}
