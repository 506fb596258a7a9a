/*
 * Home screen whose bottom tab layout calls allowTabSwitch to change pages. Tab fragments are
 * created on first use, cached by index in a SparseArray, and shown by hiding the current one and
 * showing the target. Login, logout and profile changes mark the message and mine tabs for
 * reloading. showSpot swaps the destination tab's page for a spot detail and is reached from
 * banners, home tags and outside callers. The account listener is added in onCreate and removed in
 * onDestroy.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.fragment.DestinationFragment;
import cn.beldevan.nilai.fragment.HomeFragment;
import cn.beldevan.nilai.fragment.MessageTabFragment;
import cn.beldevan.nilai.fragment.MineTabFragment;
import cn.beldevan.nilai.fragment.SpotDetailFragment;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.HomeBottomTabLayout;

import com.zenteno.account.data.User;
import com.zenteno.account.session.AccountListener;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.image.ViewFinder;

/**
 * 首页：底部选项卡切换各个页面
 */
public class NewHomeActivity extends BaseActivity implements HomeBottomTabLayout.TabSwitchListener,
        HomeFragment.HomeFragmentBannerOnClickListener {

    private HomeBottomTabLayout bottomTabLayout;
    /**
     * 已创建的选项卡页面，下标同选项卡下标
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);

        bottomTabLayout = ViewFinder.findView(this, R.id.layout_bottom_tab);
        bottomTabLayout.setOnCheckedChangeListener(this);
        bottomTabLayout.showMainSpotTabs();
        bottomTabLayout.selectTab(0, true);
        AccountManager.getInstance().addListener(accountListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(accountListener);
    }

    /**
     * All three account events take the same path.
     */
    private AccountListener accountListener = new AccountListener() {
        @Override
        public void onLogin(User user) {
            reloadAccountTabs();
        }

        @Override
        public void onLogout() {
            reloadAccountTabs();
        }

        @Override
        public void onUserInfoUpdated(User user) {
            reloadAccountTabs();
        }
    };

    /**
     * 登录、退出、资料更新后，消息和我的选项卡重新加载：正在显示的立即加载，其余的下次显示时加载
     */
    private void reloadAccountTabs() {
        // The cached user is cleared before the tabs are marked.
        UserSession.getInstance().clearUser();
        // Tabs 2 and 5 are touched only if their fragments were already created.
        if (fragments.get(2) != null) {
            ((MessageTabFragment) fragments.get(2)).setDataLoaded(false);
        }
        if (fragments.get(5) != null) {
            ((MineTabFragment) fragments.get(5)).setDataLoaded(false);
        }
        if (currentFragment != null && (currentFragment == fragments.get(2) || currentFragment == fragments.get(5))) {
            // onHiddenChanged(false) is called directly because no hide or show transaction
            // happens here.
            currentFragment.onHiddenChanged(false);
        }
    }

    @Override
    public boolean allowTabSwitch(int index) {
        // Indices with no page (3 and 4) return false, caching nothing and leaving the current tab
        // in place.
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            fragment = createTabFragment(index);
            if (fragment == null) {
                return false;
            }
            fragments.put(index, fragment);
        }
        // Hide and show go in one transaction. It is committed allowing state loss, so a switch
        // after state is saved does not throw.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            // added hidden, then shown: the tabs load their data as they are shown (onHiddenChanged)
            getSupportFragmentManager().beginTransaction().add(R.id.layout_tab_content, fragment).hide(fragment)
                    .commitNowAllowingStateLoss();
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        // Kept so the next switch knows which fragment to hide.
        currentFragment = fragment;
        return true;
    }

    /**
     * 选项卡下标对应的页面：0首页 1目的地 2消息 3订单 4服务 5我的
     */
    private Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                return HomeFragment.newInstance(1);
            case 1:
                // If a spot id is saved under PREF_SELECTED_SPOT_ID, its detail opens directly; if
                // not, the destination list opens in mode 1.
                String spotId = PreferenceUtil.getString(SpotDetailFragment.PREF_SELECTED_SPOT_ID, "");
                if (spotId.length() > 0) {
                    return SpotDetailFragment.newInstance(spotId, 0);
                }
                DestinationFragment destination = new DestinationFragment();
                destination.setMode(1);
                return destination;
            case 2:
                return new MessageTabFragment();
            case 5:
                return new MineTabFragment();
            default:
                return null;
        }
    }

    /**
     * 目的地选项卡显示所选目的地的详情：目的地列表、首页热门目的地和广告都从这里打开
     */
    public void showSpot(String spotId) {
        // The old destination fragment is removed and the cache entry replaced. If the old one was
        // showing, currentFragment is cleared so allowTabSwitch does not try to hide a removed
        // fragment, and the new page is shown directly. Otherwise the tab layout is asked to
        // select tab 1.
        Fragment old = fragments.get(1);
        fragments.put(1, SpotDetailFragment.newInstance(spotId, 0));
        if (old != null) {
            getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }
        if (old != null && old == currentFragment) {
            currentFragment = null;
            allowTabSwitch(1);
        } else {
            bottomTabLayout.selectTab(1, true);
        }
    }

    /**
     * 首页热门目的地，标签带目的地id
     */
    public void onTagClick(String spotId) {
        showSpot(spotId);
    }

    public void openSearch() {
        startActivity(new Intent(this, SearchPlaceActivity.class));
    }

    /**
     * 已有咨询时打开消息选项卡
     */
    public void openTalk() {
        bottomTabLayout.selectTab(2, true);
    }

    /**
     * 广告类型：1、4 网页，2 目的地，3 专题
     */
    @Override
    public void onBannerClick(HomeBean.Data.AdCardList data) {
        // For web banners, the id field holds the address given to WebViewActivity. For spots and
        // subjects it is the spot or subject id. Unknown types do nothing.
        switch (data.type) {
            case 1:
            case 4:
                startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_WEB_URL, data.id));
                break;
            case 2:
                showSpot(data.id);
                break;
            case 3:
                startActivity(new Intent(this, PlaySubjectActivity.class)
                        .putExtra(PlaySubjectActivity.EXTRA_SUBJECT_ID, data.id));
                break;
            default:
                break;
        }
    }

    /**
     * 更新消息选项卡上的未读标记
     */
    public void updateUnreadCount(int count) {
        // The count is passed to the tab layout as it is.
        bottomTabLayout.setMessageNum(count);
    }
}
