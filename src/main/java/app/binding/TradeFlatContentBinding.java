/*
 * Wraps the flat trade content layout. Its LinearLayout root holds a toolbar, a nested scroll
 * view, a divider, two plain views and six FrameLayout slots. inflate builds the tree detached,
 * attaches it if asked, and calls bind. bind looks up every required child in a fixed order and
 * throws an error naming the first one it cannot find. Six views are kept as public fields. The
 * six FrameLayout slots appear only as presence checks inside bind. Both static methods let the
 * Robust patch proxy supply the result first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.coui.appcompat.scrollview.COUINestedScrollView;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the flat trade content fragment layout.
 */
public final class TradeFlatContentBinding {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final LinearLayout rootView;

    public final View dividerLine;

    /**
     * This field is the root LinearLayout itself, not a child, so it is the same object that
     * getRoot returns.
     */
    public final LinearLayout contentLayout;

    public final COUINestedScrollView scrollView;

    public final COUIToolbar toolbar;

    /**
     * This field is typed as plain View, like dividerLine and tradeFlatNoData, so bind accepts any
     * view class under these ids.
     */
    public final View tradeFlatNetError;

    public final View tradeFlatNoData;

    private TradeFlatContentBinding(LinearLayout rootView,
        View dividerLine, LinearLayout contentLayout,
        FrameLayout fragmentBuyPlace, FrameLayout fragmentCalculate,
        FrameLayout fragmentChannelList, FrameLayout fragmentPayAction,
        FrameLayout fragmentPayInfo, FrameLayout fragmentSpeak,
        COUINestedScrollView scrollView, COUIToolbar toolbar,
        View tradeFlatNetError, View tradeFlatNoData) {
        this.rootView = rootView;

        this.dividerLine = dividerLine;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
        this.tradeFlatNetError = tradeFlatNetError;
        this.tradeFlatNoData = tradeFlatNoData;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TradeFlatContentBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0) }, null, changeQuickRedirect, true, 16579, new Class[]{ LayoutInflater.class, ViewGroup.class, boolean.class }, TradeFlatContentBinding.class);
        if (result.isSupported) {
            return (TradeFlatContentBinding) result.result;
        }
        // Inflating with attach set to false returns the LinearLayout root, not the parent;
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_trade_fragment_flat_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TradeFlatContentBinding bind(View rootView) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ rootView }, null, changeQuickRedirect, true, 16580, new Class[]{ View.class }, TradeFlatContentBinding.class);
        if (result.isSupported) {
            return (TradeFlatContentBinding) result.result;
        }
        int id;

        // id holds the last looked-up view so a missing one can be reported by name
        missingId: {
            // The lookups run in this fixed order and stop at the first absent id. If both
            // divider_line and toolbar are missing, the error names divider_line.
            id = R.id.divider_line;
            View dividerLine = ViewBindings.findChildViewById(rootView, id);
            if (dividerLine == null) {
                break missingId;
            }

            // The root is cast only after divider_line is confirmed, so a root of another type
            // throws ClassCastException at this point.
            LinearLayout contentLayout = (LinearLayout) rootView;

            // The six FrameLayout slots from here on must each exist, or bind fails, even though
            // the constructor stores none of them.
            id = R.id.fragment_buy_place;
            FrameLayout fragmentBuyPlace = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentBuyPlace == null) {
                break missingId;
            }

            id = R.id.fragment_calculate;
            FrameLayout fragmentCalculate = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentCalculate == null) {
                break missingId;
            }

            id = R.id.fragment_channel_list;
            FrameLayout fragmentChannelList = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentChannelList == null) {
                break missingId;
            }

            id = R.id.fragment_pay_action;
            FrameLayout fragmentPayAction = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentPayAction == null) {
                break missingId;
            }

            id = R.id.fragment_pay_info;
            FrameLayout fragmentPayInfo = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentPayInfo == null) {
                break missingId;
            }

            id = R.id.fragment_speak;
            FrameLayout fragmentSpeak = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentSpeak == null) {
                break missingId;
            }

            id = R.id.scroll_view;
            // A view under scroll_view that is not a COUINestedScrollView throws
            // ClassCastException here, not the missing-view error.
            COUINestedScrollView scrollView = (COUINestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            COUIToolbar toolbar = (COUIToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.trade_flat_net_error;
            // The two plain views come last, so a layout missing only these still fails after the
            // other nine lookups succeed.
            View tradeFlatNetError = ViewBindings.findChildViewById(rootView, id);
            if (tradeFlatNetError == null) {
                break missingId;
            }

            id = R.id.trade_flat_no_data;
            View tradeFlatNoData = ViewBindings.findChildViewById(rootView, id);
            if (tradeFlatNoData == null) {
                break missingId;
            }

            // The first and third arguments are the same LinearLayout, so rootView and
            // contentLayout hold one object.
            return new TradeFlatContentBinding((LinearLayout) rootView, dividerLine,
                contentLayout, fragmentBuyPlace, fragmentCalculate, fragmentChannelList,
                fragmentPayAction, fragmentPayInfo, fragmentSpeak, scrollView, toolbar,
                tradeFlatNetError, tradeFlatNoData);
        }
        // id holds the first id that failed. For example, a missing fragment_speak leaves
        // R.id.fragment_speak in id, and that resource name ends the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
