// Stand-in for the COUI widget library's page adapter (com.coui.appcompat.viewpager.adapter.COUIFragmentStateAdapter;
// not served): shows one fragment per page of a COUIViewPager2. A page's fragment comes from
// createFragment (or its obfuscated name h, which subclasses override instead); it is added to the
// activity's fragment manager under the tag "f" + position when its page first shows, kept while the
// activity lives, and its view is moved into whichever page frame shows that position.
package com.coui.appcompat.viewpager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class COUIFragmentStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FragmentManager fragmentManager;

    public COUIFragmentStateAdapter(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
        setHasStableIds(true);
    }

    /** The fragment of the page at this position. */
    public Fragment createFragment(int position) {
        return h(position);
    }

    /** The fragment of the page at this position (the obfuscated name of createFragment). */
    public Fragment h(int position) {
        throw new IllegalStateException(getClass().getName() + " overrides neither createFragment nor h");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setId(View.generateViewId());
        page.setSaveEnabled(false);
        return new RecyclerView.ViewHolder(page) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView.isAttachedToWindow()) {
            placeFragment(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        placeFragment(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((FrameLayout) holder.itemView).removeAllViews();
    }

    private void placeFragment(RecyclerView.ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        String tag = "f" + getItemId(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            if (fragmentManager.isStateSaved()) {
                return;
            }
            fragment = createFragment(position);
            fragmentManager.beginTransaction().add(fragment, tag).commitNow();
        }
        FrameLayout page = (FrameLayout) holder.itemView;
        View view = fragment.getView();
        if (view == null) {
            final Fragment pending = fragment;
            fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, android.os.Bundle savedInstanceState) {
                    if (f == pending) {
                        fm.unregisterFragmentLifecycleCallbacks(this);
                        showIn(page, v);
                    }
                }
            }, false);
            return;
        }
        showIn(page, view);
    }

    private static void showIn(FrameLayout page, View view) {
        if (view.getParent() == page) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        page.removeAllViews();
        page.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
