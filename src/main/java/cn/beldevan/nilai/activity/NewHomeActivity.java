package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.views.HomeBottomTabLayout;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

/**
 * 首页：底部选项卡切换各个页面
 */
public class NewHomeActivity extends BaseActivity implements HomeBottomTabLayout.TabSwitchListener {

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
    }

    @Override
    public boolean allowTabSwitch(int index) {
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            fragment = createTabFragment(index);
            if (fragment == null) {
                return false;
            }
            fragments.put(index, fragment);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.layout_tab_content, fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
        return true;
    }

    /**
     * 选项卡下标对应的页面：0首页 1目的地 2消息 3订单 4服务 5我的
     */
    private Fragment createTabFragment(int index) {
        switch (index) {
            default:
                return null;
        }
    }

    /**
     * 更新消息选项卡上的未读标记
     */
    public void updateUnreadCount(int count) {
        bottomTabLayout.setMessageNum(count);
    }
}
