// Stand-in for the COUI widget library's expandable list (com.coui.appcompat.expandable.COUIExpandableRecyclerView;
// not served): a RecyclerView showing groups that open to show their children. Its adapter b_2 lays
// groups and the children of the expanded groups out as one list (a group at its own row, its children
// right after it). A tap on a group row goes to the group listener; unless that returns true, the group
// opens or closes. A tap on a child row goes to the child listener.
package com.coui.appcompat.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class COUIExpandableRecyclerView extends RecyclerView {
    public interface OnGroupClickListener {
        boolean onGroupClick(COUIExpandableRecyclerView parent, View v, int groupPosition, long id);
    }

    public interface OnChildClickListener {
        boolean onChildClick(COUIExpandableRecyclerView parent, View v, int groupPosition, int childPosition, long id);
    }

    OnGroupClickListener groupClickListener;
    OnChildClickListener childClickListener;

    public COUIExpandableRecyclerView(Context context) {
        super(context);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        groupClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }

    public boolean expandGroup(int groupPosition) {
        Adapter<?> adapter = getAdapter();
        return adapter instanceof b_2 && ((b_2) adapter).setExpanded(groupPosition, true);
    }

    public boolean collapseGroup(int groupPosition) {
        Adapter<?> adapter = getAdapter();
        return adapter instanceof b_2 && ((b_2) adapter).setExpanded(groupPosition, false);
    }

    /**
     * Expandable adapter: a/h create child/group holders, g/d bind them, c is called after each bind
     * with the list position, f when a holder is recycled, i() reloads everything.
     */
    public abstract static class b_2 extends Adapter<ViewHolder> {
        private static final int CHILD_TYPE = 1 << 20;

        final Set<Integer> expanded = new HashSet<>();
        private COUIExpandableRecyclerView view;

        public abstract int getGroupCount();

        public abstract int getChildrenCount(int groupPosition);

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public int getGroupTypeCount() {
            return 1;
        }

        public int getGroupType(int groupPosition) {
            return 0;
        }

        /** Creates a child row holder. */
        public abstract ViewHolder a(ViewGroup parent, int viewType);

        /** Creates a group row holder. */
        public abstract ViewHolder h(ViewGroup parent, int viewType);

        /** Binds a child row. */
        public abstract void g(int groupPosition, int childPosition, boolean isLastChild, ViewHolder holder);

        /** Binds a group row. */
        public abstract void d(int groupPosition, boolean isExpanded, ViewHolder holder);

        /** Called after a row is bound, with its list position. */
        public void c(ViewHolder holder, int position) {
        }

        /** Called when a row holder is recycled. */
        public void f(ViewHolder holder, RecyclerView recyclerView) {
        }

        /** Reloads all groups and children. */
        public void i() {
            notifyDataSetChanged();
        }

        boolean setExpanded(int group, boolean expand) {
            if (group < 0 || group >= getGroupCount() || expanded.contains(group) == expand) {
                return false;
            }
            int groupRow = rowOfGroup(group);
            int children = getChildrenCount(group);
            if (expand) {
                expanded.add(group);
            } else {
                expanded.remove(group);
            }
            notifyItemChanged(groupRow);
            if (children > 0) {
                if (expand) {
                    notifyItemRangeInserted(groupRow + 1, children);
                } else {
                    notifyItemRangeRemoved(groupRow + 1, children);
                }
            }
            return true;
        }

        private int rowsOf(int group) {
            return 1 + (expanded.contains(group) ? getChildrenCount(group) : 0);
        }

        private int rowOfGroup(int group) {
            int row = 0;
            for (int g = 0; g < group; g++) {
                row += rowsOf(g);
            }
            return row;
        }

        /** {group, child} of a list position; child is -1 for the group row. */
        private int[] locate(int position) {
            int row = 0;
            for (int g = 0, n = getGroupCount(); g < n; g++) {
                int rows = rowsOf(g);
                if (position < row + rows) {
                    return new int[]{g, position - row - 1};
                }
                row += rows;
            }
            throw new IndexOutOfBoundsException("position " + position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int g = 0, n = getGroupCount(); g < n; g++) {
                count += rowsOf(g);
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            return at[1] < 0 ? getGroupType(at[0]) : CHILD_TYPE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == CHILD_TYPE ? a(parent, 0) : h(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final int[] at = locate(position);
            final int group = at[0];
            final int child = at[1];
            if (child < 0) {
                d(group, expanded.contains(group), holder);
                holder.itemView.setOnClickListener(v -> {
                    COUIExpandableRecyclerView list = view;
                    if (list != null && list.groupClickListener != null
                            && list.groupClickListener.onGroupClick(list, v, group, getGroupId(group))) {
                        return;
                    }
                    setExpanded(group, !expanded.contains(group));
                });
            } else {
                g(group, child, child == getChildrenCount(group) - 1, holder);
                holder.itemView.setOnClickListener(v -> {
                    COUIExpandableRecyclerView list = view;
                    if (list != null && list.childClickListener != null && isChildSelectable(group, child)) {
                        list.childClickListener.onChildClick(list, v, group, child, getChildId(group, child));
                    }
                });
            }
            c(holder, position);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            f(holder, view);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (recyclerView instanceof COUIExpandableRecyclerView) {
                view = (COUIExpandableRecyclerView) recyclerView;
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            if (view == recyclerView) {
                view = null;
            }
        }
    }
}
