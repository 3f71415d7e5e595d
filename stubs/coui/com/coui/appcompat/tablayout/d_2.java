// Stand-in for the COUI widget library's tab mediator (com.coui.appcompat.tablayout, obfuscated name d_2;
// not served): ties a COUITabLayout to a COUIViewPager2. a() makes one tab per page, each set up by the
// strategy a_2, and keeps the selected tab and the current page together; b() undoes it.
package com.coui.appcompat.tablayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.coui.appcompat.viewpager.COUIViewPager2;
import com.google.android.material.tabs.TabLayout;

public final class d_2 {
    /** Sets up the tab of one page. */
    public interface a_2 {
        void a(COUITab tab, int position);
    }

    private final COUITabLayout tabLayout;
    private final COUIViewPager2 viewPager;
    private final a_2 strategy;
    private RecyclerView.Adapter<?> adapter;
    private boolean attached;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if (tabLayout.getSelectedTabPosition() != position && position < tabLayout.getTabCount()) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        }
    };

    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition(), true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            populateTabs();
        }
    };

    public d_2(COUITabLayout tabLayout, COUIViewPager2 viewPager, a_2 strategy) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.strategy = strategy;
    }

    /** Attaches: the pager must have its adapter. */
    public void a() {
        if (attached) {
            throw new IllegalStateException("d_2 is already attached");
        }
        adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("d_2 attached before the COUIViewPager2 has an adapter");
        }
        attached = true;
        viewPager.registerOnPageChangeCallback(pageCallback);
        tabLayout.addOnTabSelectedListener(tabListener);
        adapter.registerAdapterDataObserver(dataObserver);
        populateTabs();
    }

    /** Detaches. */
    public void b() {
        if (!attached) {
            return;
        }
        adapter.unregisterAdapterDataObserver(dataObserver);
        tabLayout.removeOnTabSelectedListener(tabListener);
        viewPager.unregisterOnPageChangeCallback(pageCallback);
        adapter = null;
        attached = false;
    }

    private void populateTabs() {
        tabLayout.removeOnTabSelectedListener(tabListener);
        tabLayout.removeAllTabs();
        int count = adapter.getItemCount();
        int current = Math.min(viewPager.getCurrentItem(), count - 1);
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            strategy.a(new COUITab(tab), i);
            tabLayout.addTab(tab, i == current);
        }
        tabLayout.addOnTabSelectedListener(tabListener);
    }
}
