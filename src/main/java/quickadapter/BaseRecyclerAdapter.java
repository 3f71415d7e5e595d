/*
 * Base for single-layout RecyclerView adapters: subclasses supply convert to fill a row from its
 * item, while the adapter inflates layoutId, binds items from the data list by position and sends
 * row clicks and long clicks to optional listeners. RecyclerView calls onCreateViewHolder, which
 * goes through createItemViewHolder to inflate the row, run the onViewHolderCreated hook, attach
 * listeners and link the holder back to the adapter; onBindViewHolder then reaches convert, or
 * convertWithPayloads for partial updates. Most methods first ask PatchProxy whether a patch
 * handles the call; when isSupported is true, the patch's result is used and the body is skipped.
 */
package quickadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ViewClickListener;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * Static, so it is shared by all instances; each guarded method passes it to PatchProxy.proxy
     * to decide whether a patch replaces that method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    protected Context context;

    /**
     * 布局
     */
    protected int layoutId;

    /**
     * 数据
     */
    protected List<T> data;

    /**
     * ITEM点击事件
     */
    protected OnItemClickListener itemClickListener;

    protected OnItemLongClickListener itemLongClickListener;

    protected OnItemChildClickListener childClickListener;

    /**
     * Always 0 here; BaseViewHolder subtracts it from the layout position to get a data index.
     */
    public int getHeaderViewCount() {
        return 0;
    }

    /**
     * 设置列表数据
     * data 列表数据
     */
    public void setData(Collection<? extends T> newData) {
        if (PatchProxy.proxy(new Object[]{newData}, this, changeQuickRedirect, false, 19734, new Class[]{Collection.class}, Void.TYPE).isSupported) {
            return;
        }
        // When the caller passes the adapter's own list back, clearing first would empty the
        // source before addAll, so the copy is skipped and only the refresh runs. A null newData
        // reaches addAll and fails there.
        if (newData != data) {
            data.clear();
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /**
     * 构造。
     *
     * @param layoutId 布局文件对应的ID
     * @param data     数据
     */
    public BaseRecyclerAdapter(int layoutId, List<T> data) {
        // A null list becomes an empty ArrayList, so size and get calls need no null checks; a
        // non-null list is kept by reference, so setData changes the caller's list.
        this.data = data == null ? new ArrayList<>() : data;
        if (layoutId != 0) {
            this.layoutId = layoutId;
        }
    }

    /**
     * 创建ViewHolder。
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, 19726, new Class[]{ViewGroup.class, Integer.TYPE}, BaseViewHolder.class);
        if (result.isSupported) {
            return (BaseViewHolder) result.result;
        } else {
            // The Context comes from the parent, so context stays null until the first holder is
            // created.
            context = parent.getContext();
            // viewType is not used here, so every row inflates the same layoutId.
            BaseViewHolder holder = BaseViewHolder.create(context, parent, layoutId);
            // The hook runs before listeners are attached and before any data is bound.
            onViewHolderCreated(holder, holder.getItemView());
            setItemListeners(holder);
            // The back link lets the holder's child-click handlers reach getChildClickListener.
            holder.setAdapter(this);
            return holder;
        }
    }

    public void setItemListeners(final BaseViewHolder viewHolder) {
        if (PatchProxy.proxy(new Object[]{viewHolder}, this, changeQuickRedirect, false, 19730, new Class[]{BaseViewHolder.class}, Void.TYPE).isSupported) {
            return;
        }
        viewHolder.getItemView().setOnClickListener(new ViewClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onViewClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 19746, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The listener field is read at click time, so a listener set after holders exist
                // still receives clicks.
                if (itemClickListener != null) {
                    // The position is read on each click, so it follows inserts and removals made
                    // since binding; it can be RecyclerView.NO_POSITION while an update is
                    // pending.
                    int _pos = viewHolder.getAdapterPosition();
                    itemClickListener.onItemClick(v, viewHolder, _pos);
                }
            }
        });

        viewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean onLongClick(View v) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 19747, new Class[]{View.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                // Without a listener the long click returns false and is not consumed, so the
                // view's normal handling goes on.
                boolean consume = false;
                if (itemLongClickListener != null) {
                    int _pos = viewHolder.getAdapterPosition();
                    consume = itemLongClickListener.onItemLongClick(v, viewHolder, _pos);
                }
                return consume;
            }
        });
    }

    /**
     * 创建ViewHolder之后，此时并未进行数据赋值，设置视图相关读取。
     *
     * @param viewHolder 上下文ViewHolder。
     * @param view       itemView。
     */
    public void onViewHolderCreated(BaseViewHolder viewHolder, View view) {
    }

    /**
     * 将数据绑定到ViewHolder。
     *
     * @param holder 上下文ViewHolder。
     * @param item   数据。
     */
    public abstract void convert(BaseViewHolder holder, T item);

    /**
     * 从指定位置处获取数据。
     *
     * @param position 位置。
     * @return 对应位置的数据。
     */
    public T getItem(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 19742, new Class[]{Integer.TYPE}, Object.class);
        if (result.isSupported) {
            return (T) result.result;
        } else {
            // Out-of-range positions give null instead of throwing: with three items, position 3
            // or -1 returns null.
            return position >= 0 && position < data.size() ? data.get(position) : null;
        }
    }

    /**
     * 返回数据计数。
     */
    @Override
    public int getItemCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19729, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        } else {
            return data.size();
        }

    }

    /**
     * 获取item的类型。
     *
     * @param position 位置
     * @return item的类型。
     */
    @Override
    public int getItemViewType(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 19731, new Class[]{Integer.TYPE}, Integer.TYPE);
        // Unpatched, this falls through to getDefaultItemViewType, which uses the
        // RecyclerView.Adapter default of 0 for every position.
        return result.isSupported ? ((Integer) result.result).intValue() : getDefaultItemViewType(position);
    }

    public int getDefaultItemViewType(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 19732, new Class[]{Integer.TYPE}, Integer.TYPE);
        return result.isSupported ? ((Integer) result.result).intValue() : super.getItemViewType(position);
    }

    /**
     * 当View需要绑定数据的时候调用。
     *
     * @param viewHolder 视图支撑器
     * @param position   位置
     */
    public void bindItem(BaseViewHolder viewHolder, int position) {
        if (!PatchProxy.proxy(new Object[]{viewHolder, new Integer(position)}, this, changeQuickRedirect, false, 19727, new Class[]{BaseViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            // Unlike getItem, this indexes data directly, so a position outside the list throws
            // instead of passing null to convert.
            T model = data.get(position);
            convert(viewHolder, model);
        }
    }

    public void bindItemWithPayloads(BaseViewHolder viewHolder, int position, List<Object>
            payloads) {
        if (PatchProxy.proxy(new Object[]{viewHolder, new Integer(position), payloads}, this, changeQuickRedirect, false, 19728, new Class[]{BaseViewHolder.class, Integer.TYPE, List.class}, Void.TYPE).isSupported) {
            return;
        }
        // An empty payload list means a full rebind. Otherwise the payloads go to
        // convertWithPayloads, which does nothing unless a subclass overrides it; the item it
        // receives may be null, because it comes from getItem.
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position);
        } else {
            convertWithPayloads(viewHolder, getItem(position), payloads);
        }
    }

    public void convertWithPayloads(BaseViewHolder viewHolder, T item, List<Object> payloads) {
        //default nothing to do here
    }

    /**
     * 项目被塞到对应的ViewHolder的时候调用。
     *
     * @param viewHolder 数据持有器。
     * @param position   数据角标。
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (PatchProxy.proxy(new Object[]{viewHolder, new Integer(position)}, this, changeQuickRedirect, false, 19744, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The cast holds only for holders made by createItemViewHolder, or for other
        // BaseViewHolder instances.
        bindItem((BaseViewHolder) viewHolder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        if (PatchProxy.proxy(new Object[]{viewHolder, new Integer(position), payloads}, this, changeQuickRedirect, false, 19743, new Class[]{RecyclerView.ViewHolder.class, Integer.TYPE, List.class}, Void.TYPE).isSupported) {
            return;
        }
        bindItemWithPayloads((BaseViewHolder) viewHolder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, 19745, new Class[]{ViewGroup.class, Integer.TYPE}, RecyclerView.ViewHolder.class);
        return result.isSupported ? (RecyclerView.ViewHolder) result.result : createItemViewHolder(parent, viewType);
    }

    /**
     * 设置项目点击事件。
     *
     * @param itemClickListener 点击事件监听器。
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public final OnItemChildClickListener getChildClickListener() {
        return childClickListener;
    }

    public void setChildClickListener(OnItemChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    /**
     * Receives the adapter, the clicked child view and the data position that BaseViewHolder
     * computes with header rows removed.
     */
    public interface OnItemChildClickListener {

        void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position);

    }

    public interface OnItemLongClickListener {

        /**
         * Returning true consumes the long click.
         */
        boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int pos);

    }

    public interface OnItemClickListener {

        void onItemClick(View view, RecyclerView.ViewHolder vh, int pos);

    }
}
