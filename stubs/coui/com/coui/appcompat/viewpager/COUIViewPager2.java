// Stand-in for the COUI widget library's pager (com.coui.appcompat.viewpager.COUIViewPager2; not served):
// a frame whose only child (child 0) is a horizontal RecyclerView showing one full-size page at a
// time; a swipe settles on a page (getCurrentItem) and page-change callbacks hear of it.
package com.coui.appcompat.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class COUIViewPager2 extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<ViewPager2.OnPageChangeCallback> callbacks = new ArrayList<>();
    private int currentItem;
    private int offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT;

    public COUIViewPager2(Context context) {
        this(context, null);
    }

    public COUIViewPager2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setId(View.generateViewId());
        snapHelper.attachToRecyclerView(recyclerView);
        // Callbacks get only onPageScrollStateChanged and onPageSelected here; onPageScrolled,
        // which AndroidX ViewPager2 sends while a page moves, is never called.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPageScrollStateChanged(newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View page = snapHelper.findSnapView(layoutManager);
                    if (page != null) {
                        selectPage(layoutManager.getPosition(page));
                    }
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        currentItem = 0;
        if (adapter != null && adapter.getItemCount() > 0) {
            dispatchSelected(0);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (smoothScroll) {
            recyclerView.smoothScrollToPosition(target);
        } else {
            recyclerView.scrollToPosition(target);
        }
        selectPage(target);
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    /** Keeps this many pages on each side of the current one bound. */
    public void setOffscreenPageLimit(int limit) {
        // No range check here, unlike AndroidX ViewPager2, which throws IllegalArgumentException
        // for a limit below 1 other than OFFSCREEN_PAGE_LIMIT_DEFAULT; the limit only sizes the
        // view cache, e.g. 3 gives 6 and the default -1 gives 2.
        offscreenPageLimit = limit;
        recyclerView.setItemViewCacheSize(Math.max(2, limit * 2));
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    /** registerOnPageChangeCallback under its obfuscated name. */
    public void k(ViewPager2.OnPageChangeCallback callback) {
        registerOnPageChangeCallback(callback);
    }

    public void unregisterOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        callbacks.remove(callback);
    }

    private void selectPage(int position) {
        if (position != currentItem) {
            currentItem = position;
            dispatchSelected(position);
        }
    }

    private void dispatchSelected(int position) {
        for (ViewPager2.OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(position);
        }
    }
}
