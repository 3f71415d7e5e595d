/*
 * Binds the marquee top-tips layout, whose root view is itself the only view the binding exposes.
 * inflate builds the tree and, when asked, adds it to the parent before calling bind. bind does no
 * child lookup and simply casts the root. Both entry points defer to the patch proxy first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coui.appcompat.tips.marquee.COUIMarqueeTopTips;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

/**
 * A class is about using view binding to replace findViewById(int)
 */
public final class MarqueeTopTipsBinding {

	public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    private final COUIMarqueeTopTips rootView;

    @NonNull
    public final COUIMarqueeTopTips marqueeTopTips;

    private MarqueeTopTipsBinding(@NonNull COUIMarqueeTopTips rootView, @NonNull COUIMarqueeTopTips marqueeTopTips) {
        this.rootView = rootView;
        this.marqueeTopTips = marqueeTopTips;
    }

    @NonNull
    public COUIMarqueeTopTips getRoot() {
        return rootView;
    }

    @NonNull
    public static MarqueeTopTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // A patch that claims this call returns its own binding, and the inflation below is
        // skipped.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16347, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, MarqueeTopTipsBinding.class);
        if (patchProxyResult.isSupported) {
            return (MarqueeTopTipsBinding) patchProxyResult.result;
        }
        // Inflated without attaching so that attachToParent alone decides whether addView runs; a
        // true flag with a null parent throws.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_fragment_marquee_top_tips, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MarqueeTopTipsBinding bind(@NonNull View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 16348, new Class[]{View.class}, MarqueeTopTipsBinding.class);
        if (patchProxyResult.isSupported) {
            return (MarqueeTopTipsBinding) patchProxyResult.result;
        }
        
        // With no child lookup, this guard is the only check before the casts, and it names the
        // argument in the exception message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Both casts throw ClassCastException when the root is not a COUIMarqueeTopTips.
        return new MarqueeTopTipsBinding((COUIMarqueeTopTips) rootView, (COUIMarqueeTopTips) rootView);
    }
}
