/*
 * Row holder for BaseRecyclerAdapter: it inflates a row layout, caches child views by id and
 * offers chainable setters for text and visibility. create inflates the row, and the adapter then
 * calls setAdapter. That call must come before any child click fires, because the click handlers
 * and getDataPosition read the adapter. Child clicks registered through addChildClickViewIds are
 * forwarded to the adapter's child-click listener with a header-adjusted data position.
 */
package quickadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ViewClickListener;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.LinkedHashSet;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Cache of findViewById results keyed by view id; ids that are not found are stored as null
     * and searched for again on the next call.
     */
    private SparseArray<View> views;
    private View rootView;
    private BaseRecyclerAdapter adapter;
    /**
     * Ids passed to addChildClickViewIds, each kept once, in the order first added.
     */
    private final LinkedHashSet<Integer> clickedChildIds;

    /**
     * 设置Adapter
     *
     * @param adapter adapter
     * @return BaseViewHolder
     */
    public BaseViewHolder setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.rootView = itemView;
        views = new SparseArray<View>();
        clickedChildIds = new LinkedHashSet<>();
    }

    public static BaseViewHolder create(Context context, ViewGroup parent, int layoutId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, parent, new Integer(layoutId)}, null, changeQuickRedirect, true, 19749, new Class[]{Context.class, ViewGroup.class, Integer.TYPE}, BaseViewHolder.class);
        if (result.isSupported) {
            return (BaseViewHolder) result.result;
        } else {
            // attachToRoot is false because RecyclerView adds the row itself; parent is passed so
            // the layout's root layout params are applied.
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new BaseViewHolder(context, itemView);
        }
    }

    public View getItemView() {
        return rootView;
    }

    private int getDataPosition() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19768, new Class[0], Integer.TYPE);
        // Layout position minus header count, clamped to 0 for header rows: with 2 headers,
        // position 5 gives 3 and position 1 gives 0. With the base getHeaderViewCount of 0 it
        // equals the layout position.
        return result.isSupported ? ((Integer) result.result).intValue() : getLayoutPosition() >= adapter.getHeaderViewCount() ? getLayoutPosition() - adapter.getHeaderViewCount() : 0;
    }

    /**
     * 子条目的点击事件。
     *
     * @param viewIds viewId
     */
    public BaseViewHolder addChildClickViewIds(int... viewIds) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{viewIds}, this, changeQuickRedirect, false, 19769, new Class[]{int[].class}, BaseViewHolder.class);
        if (result.isSupported) {
            return (BaseViewHolder) result.result;
        } else {
            for (int viewId : viewIds) {
                // The id is recorded even when no matching view exists; only views that are found
                // get a click handler.
                clickedChildIds.add(viewId);
                View view = getView(viewId);
                if (view != null) {
                    if (!view.isClickable()) {
                        view.setClickable(true);
                    }
                    view.setOnClickListener(new ViewClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onViewClick(View v) {
                            if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 19772, new Class[]{View.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            // The listener and the position are looked up on each click, so they
                            // reflect the adapter's current listener and the row's current layout
                            // position.
                            if (null != adapter.getChildClickListener())
                                adapter.getChildClickListener().onItemChildClick(adapter, v, getDataPosition());
                        }
                    });
                }
            }
            return this;
        }
    }

    public <T extends View> T getView(int viewId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(viewId)}, this, changeQuickRedirect, false, 19750, new Class[]{Integer.TYPE}, View.class);
        if (result.isSupported) {
            return (T) result.result;
        } else {
            View view = views.get(viewId);
            if (view == null) {
                // Only the first lookup for an id walks the view tree; later calls are served from
                // the cache.
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }
    }

    /**
     * 是否可见
     *
     * @param viewId    viewId
     * @param isVisible isVisible
     * @return BaseViewHolder
     */
    public BaseViewHolder setVisible(int viewId, boolean isVisible) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(viewId), new Byte(isVisible ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 19760, new Class[]{Integer.TYPE, Boolean.TYPE}, BaseViewHolder.class);
        if (result.isSupported) {
            return (BaseViewHolder) result.result;
        } else {
            View view = getView(viewId);
            if (view != null) {
                // Hiding uses GONE, so the view also gives up its layout space; INVISIBLE is not
                // offered.
                view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
            return this;
        }
    }

    /**
     * 设置文本框内容
     *
     * @param viewId viewId
     * @param value  value
     * @return BaseViewHolder
     */
    public BaseViewHolder setText(int viewId, String value) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(viewId), value}, this, changeQuickRedirect, false, 19751, new Class[]{Integer.TYPE, String.class}, BaseViewHolder.class);
        if (result.isSupported) {
            return (BaseViewHolder) result.result;
        } else {
            // The unchecked cast lands here, so an id naming a view that is not a TextView throws
            // ClassCastException; an id with no view is ignored.
            TextView textView = getView(viewId);
            if (textView != null) {
                textView.setText(value);
            }
            return this;
        }
    }
}
