/*
 * Wraps the channel-list layout, whose LinearLayout root holds one required RecyclerView. inflate
 * builds the tree, attaches it to the parent on request, and passes the root to bind, which finds
 * the RecyclerView by ID or throws. Each static entry point first gives the patch proxy a chance
 * to return a result in its place.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
public final class ChannelListBinding {

	/**
	 * Static hook read by both PatchProxy.proxy calls; a patch set here can replace inflate or
	 * bind.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView channelList;

    private ChannelListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView channelList) {
        this.rootView = rootView;
        this.channelList = channelList;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChannelListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // If a patch reports that it handles this call, its object is returned and the layout is
        // never inflated here.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16335, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, ChannelListBinding.class);
        if (patchProxyResult.isSupported) {
            return (ChannelListBinding) patchProxyResult.result;
        }
        // The parent, if given, only supplies layout params at this step; attaching follows, and
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_fragment_channel_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChannelListBinding bind(@NonNull View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 16336, new Class[]{View.class}, ChannelListBinding.class);
        if (patchProxyResult.isSupported) {
            return (ChannelListBinding) patchProxyResult.result;
        }

        // With a single required view no labeled block is needed, because the ID for the error
        // message is known directly.
        RecyclerView channelList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.channel_list);
        if (channelList == null) {
            String missingId = rootView.getResources().getResourceName(R.id.channel_list);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast requires the bound root to be a LinearLayout; any other type throws
        // ClassCastException.
        return new ChannelListBinding((LinearLayout) rootView, channelList);
    }
}
