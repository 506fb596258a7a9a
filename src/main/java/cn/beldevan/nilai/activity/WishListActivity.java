/*
 * 心愿单: one WishListFragment per favourite kind (local people, services, plays) in a pager. The
 * toolbar's right text switches every page to edit mode; in edit mode the delete button sends the
 * ids checked on the shown page to WishListController, and a successful delete refreshes that page.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.fragment.WishListFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.WishListController;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.LinkedHashSet;

public class WishListActivity extends BaseActivity {

    /** 页面顺序：当地人、服务、玩法 */
    private static final int[] TYPES = {WishListFragment.TYPE_DEFAULT, WishListFragment.TYPE_ONE,
            WishListFragment.TYPE_THREE};

    private ActionToolBar toolBar;
    private ViewPager viewPager;
    private View deleteButton;
    /**
     * Filled by the pager adapter as each page is made or restored; a slot stays null until then,
     * so every use checks for null.
     */
    private WishListFragment[] fragments = new WishListFragment[TYPES.length];
    private WishListController<WishListActivity> controller;
    /**
     * One flag for all pages; setEditMode keeps the toolbar text, the delete button and every
     * existing fragment in step with it.
     */
    private boolean editMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        controller = new WishListController<>(this);
        toolBar = (ActionToolBar) ViewFinder.find(this, R.id.action_bar);
        viewPager = (ViewPager) ViewFinder.find(this, R.id.view_pager);
        deleteButton = ViewFinder.find(this, R.id.btn_delete);
        final String[] titles = getResources().getStringArray(R.array.wish_list_tabs);
        // With a limit equal to the page count, no page is destroyed while swiping, so a fragment
        // keeps the edit mode already set on it.
        viewPager.setOffscreenPageLimit(TYPES.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the fragment manager has no fragment for this position
                // yet.
                fragments[position] = WishListFragment.newInstance(TYPES[position]);
                return fragments[position];
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                // After re-creation the manager hands back its restored fragment without calling
                // getItem, so the array is filled here as well; otherwise the slot would stay
                // null.
                fragments[position] = (WishListFragment) super.instantiateItem(container, position);
                return fragments[position];
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The titles array must have at least TYPES.length entries, in the TYPES order.
                return titles[position];
            }
        });
        ((TabLayout) ViewFinder.find(this, R.id.tab_layout)).setupWithViewPager(viewPager);
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (view.getId() == R.id.btn_back) {
                    finish();
                } else if (view.getId() == R.id.btn_right_text) {
                    // The right text toggles edit mode on and off.
                    setEditMode(!editMode);
                }
            }
        });
        deleteButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                deleteSelected();
            }
        });
    }

    private void setEditMode(boolean mode) {
        editMode = mode;
        // The right text reads "done" in edit mode and "edit" otherwise.
        toolBar.setRightButtonText(getString(mode ? R.string.wish_list_done : R.string.wish_list_edit));
        deleteButton.setVisibility(mode ? View.VISIBLE : View.GONE);
        for (WishListFragment fragment : fragments) {
            // A null slot is a page that has not been made yet.
            if (fragment != null) {
                fragment.setEditMode(mode);
            }
        }
    }

    private void deleteSelected() {
        // Only the page on screen is deleted from; checks on other pages are left alone.
        WishListFragment fragment = fragments[viewPager.getCurrentItem()];
        LinkedHashSet<String> ids = fragment == null ? null : fragment.getSelectedIds();
        if (ids == null || ids.isEmpty()) {
            ToastUtils.showShort(getString(R.string.wish_list_select_first));
            return;
        }
        // The ids go as one comma-joined string in the set's insertion order, e.g. "12,15"; the
        // LinkedHashSet holds no duplicates.
        controller.removeFavorite(TextUtils.join(",", ids));
    }

    public void onDeleteSucceeded() {
        // Uses whichever page is current when the callback arrives, then leaves edit mode for all
        // pages.
        WishListFragment fragment = fragments[viewPager.getCurrentItem()];
        if (fragment != null) {
            fragment.refresh();
        }
        setEditMode(false);
    }

    public void onDeleteFailed() {
        ToastUtils.showShort(getString(R.string.wish_list_delete_failed));
    }
}
