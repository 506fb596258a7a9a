/*
 * Shows a tabbed pager of order lists, with one page per status string read from a resource array
 * chosen by ownerType: 2 selects the local array and any other value selects the guest array.
 * onCreate must run before onCreateView, because building the view reads statuses and uses the
 * presenter created there. onCreateView builds the pager, replaces each tab with a custom view
 * that has a title and a dot, jumps to the requested index, and then asks the presenter to load
 * counts. setTabDotVisible is the public way to show or hide one tab's dot, and the presenter is
 * released in onDestroy.
 */
package cn.beldevan.nilai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.presenter.OrderCountPresenter;

import com.zenteno.core.image.ViewFinder;

/**
 * 订单列表的各个状态页：每页一个 {@link OrderListPagerFragment}。ownerType 1 为游客的订单，2 为当地人接到的订单；
 * 页上的小红点由 {@link OrderCountPresenter} 按各状态的订单数设置。
 */
public class OrderListFragment extends Fragment {

    /**
     * newInstance writes these keys and onCreate and onCreateView read them, so both sides must
     * use the same constants.
     */
    private static final String KEY_OWNER_TYPE = "ownerType";
    private static final String KEY_INDEX = "index";

    private int ownerType;
    private String[] statuses;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds one dot view per status in tab order, filled in onCreateView; until then it is null,
     * which setTabDotVisible checks.
     */
    private View[] dots;
    private OrderCountPresenter countPresenter;

    /**
     * The arguments go into a Bundle so they come back when the system recreates the fragment; for
     * example, newInstance(2, 1) opens the local status list on its second tab.
     */
    public static OrderListFragment newInstance(int ownerType, int index) {
        Bundle args = new Bundle();
        args.putInt(KEY_OWNER_TYPE, ownerType);
        args.putInt(KEY_INDEX, index);
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ownerType = getArguments().getInt(KEY_OWNER_TYPE);
        // Any ownerType other than 2, including 0 from a missing argument, falls back to the guest
        // status array.
        statuses = getResources().getStringArray(ownerType == 2 ? R.array.order_status_local : R.array.order_status_guest);
        countPresenter = new OrderCountPresenter(this, ownerType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        viewPager = ViewFinder.findView(view, R.id.view_pager);
        tabLayout = ViewFinder.findView(view, R.id.tab_layout);
        // Keeping as many offscreen pages as there are statuses keeps every page alive, so
        // switching tabs does not rebuild a list; with 5 statuses the limit is 5.
        viewPager.setOffscreenPageLimit(statuses.length);
        // Pages go through the child fragment manager, so they are tied to this fragment's
        // lifecycle rather than the activity's.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page receives the status string itself, not its index.
                return OrderListPagerFragment.newInstance(ownerType, statuses[position]);
            }

            @Override
            public int getCount() {
                return statuses.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return statuses[position];
            }
        });
        // setupWithViewPager creates one tab per adapter page, and the loop below depends on that,
        // because getTabAt(i) needs those tabs to exist already.
        tabLayout.setupWithViewPager(viewPager);
        dots = new View[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            // tabLayout is passed only to supply layout params; attachToRoot is false because
            // setCustomView attaches the view to the tab.
            View tabView = inflater.inflate(R.layout.item_order_list_tab, tabLayout, false);
            ((TextView) ViewFinder.findView(tabView, R.id.tv_tab_title)).setText(statuses[i]);
            dots[i] = ViewFinder.findView(tabView, R.id.view_tab_dot);
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
        // An index outside the status range is ignored by setScrollIndex, so the pager stays on
        // its first page.
        setScrollIndex(getArguments().getInt(KEY_INDEX));
        // Counts are requested only after the dots exist, so any result can be applied to them.
        countPresenter.loadOrderCounts();
        return view;
    }

    public void setTabDotVisible(int index, boolean visible) {
        // Calls made before the view is built, or with an index outside 0 to length minus 1, do
        // nothing; for example, index 4 with 4 statuses is skipped.
        if (dots != null && index >= 0 && index < dots.length) {
            dots[index].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setScrollIndex(int index) {
        // statuses comes from onCreate and viewPager from onCreateView, so this may only be called
        // after both have run.
        if (index >= 0 && index < statuses.length) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the superclass tears the fragment down.
        countPresenter.release();
        super.onDestroy();
    }
}
