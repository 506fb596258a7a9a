/*
 * Shows one service type for a spot: it takes the spot id and service type from the launching
 * intent, builds a collapsing header with a tabbed ViewPager, wires the listeners, and then asks
 * the presenter to load the spot detail. Loaded data comes back through the public methods
 * onSpotDetailLoaded, showGuideNum and onNoData. The title field is shared state: onCreate sets
 * it, onSpotDetailLoaded replaces it, and the scroll listener reads it each time the header
 * collapses.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.SpotDetailBean;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.fragment.SpotForwardDetailFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.SpotForwardPresenter;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.image.BitmapHelper;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.display.SystemInfo;

public class SpotForwardServiceActivity extends com.zenteno.core.activity.BaseActivity {
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ActionToolBar actionToolBar;
    private TextView forwardNameText, guideNumText, serviceText1, serviceText2, serviceText3, serviceText4;

    private String spotId;
    /**
     * Falls back to 0 when the intent carries no "serviceType" extra.
     */
    private int serviceType;
    /**
     * Starts as the service name alone and becomes spot name plus service name once detail loads;
     * the collapse listener shows whichever value is current at the moment the bar collapses.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_forward_service);
        // 数据模型
        SpotForwardPresenter presenter = new SpotForwardPresenter(this);
        // 界面
        Intent intent = getIntent();
        spotId = intent.getStringExtra("spotId");
        serviceType = intent.getIntExtra("serviceType", 0);
        title = ServiceType.getServiceName(serviceType);
        // The order matters: setListeners uses appBarLayout and actionToolBar, which initViews
        // assigns, and the load request comes last so every view exists before results arrive.
        initViews();
        setListeners();
        presenter.loadSpotDetail(spotId);
    }

    @Override
    public boolean isFitsSystemWindows() {
        return false;
    }

    // 初始化界面
    private void initViews() {
        appBarLayout = (AppBarLayout) ViewFinder.findView(this, R.id.appbar);
        // Must follow the appBarLayout lookup above, because it reads that field.
        adjustAppBarHeight();
        collapsingToolbarLayout = (CollapsingToolbarLayout) ViewFinder.findView(this, R.id.toolbar_layout);
        setSupportActionBar((Toolbar) ViewFinder.findView(this, R.id.toolbar));
        actionToolBar = (ActionToolBar) ViewFinder.findView(this, R.id.action_bar);
        forwardNameText = (TextView) ViewFinder.findView(this, R.id.tv_forward_name);
        guideNumText = (TextView) ViewFinder.findView(this, R.id.tv_guide_num);
        serviceText1 = (TextView) ViewFinder.findView(this, R.id.tv_service_text1);
        serviceText2 = (TextView) ViewFinder.findView(this, R.id.tv_service_text2);
        serviceText3 = (TextView) ViewFinder.findView(this, R.id.tv_service_text3);
        serviceText4 = (TextView) ViewFinder.findView(this, R.id.tv_service_text4);

        SpotPagerAdapter mPagerAdapter = new SpotPagerAdapter(getSupportFragmentManager());
        TabLayout mTabLayout = (TabLayout) ViewFinder.findView(this, R.id.tab_layout);
        ViewPager mViewPager = (ViewPager) ViewFinder.findView(this, R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps two pages on each side of the current one alive, so they are not recreated while
        // the user swipes between tabs.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        applyStatusBarMargin();
    }

    // 名称文本的顶部外边距加上状态栏高度
    private void applyStatusBarMargin() {
        // The margin is changed in place without calling setLayoutParams; this takes effect
        // because it runs from onCreate, before the first layout pass.
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams forwardLayout = (LinearLayout.LayoutParams) forwardNameText.getLayoutParams();
            forwardLayout.topMargin += SystemInfo.getStatusBarHeight();
        }
    }

    // 事件监听
    private void setListeners() {
        actionToolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    finish();
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // A sentinel: the total scroll range is read on the first callback and then cached, so
            // later changes to the header height are not picked up.
            static final int UNSET = -1;
            int totalScrollRange = UNSET;
            boolean collapsed;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Build.VERSION.SDK_INT >= 19) {
                    // On API 19+ the status bar height is subtracted, so collapse is detected that
                    // much earlier; with range 300 and a 24px bar, offset -276 becomes -300 and
                    // counts as collapsed.
                    verticalOffset = verticalOffset - SystemInfo.getStatusBarHeight();
                }
                if (totalScrollRange == UNSET) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset is negative while scrolling up; the bar counts as fully collapsed
                // once it reaches or passes minus the total scroll range, e.g. range 300 and
                // offset -300 or less.
                if (totalScrollRange + verticalOffset <= 0) {
                    // The flag limits setTitle calls to real transitions instead of calling it on
                    // every scroll frame.
                    if (!collapsed) {
                        actionToolBar.setTitle(title);
                        collapsed = true;
                    }
                } else {
                    if (collapsed) {
                        // Hides the title again once the header expands.
                        actionToolBar.setTitle(" ");
                        collapsed = false;
                    }
                }
            }
        });
    }

    public void onSpotDetailLoaded(SpotDetailBean spotDetailBean) {
        // When spot is null nothing changes, and the name text, service texts and header image
        // keep their layout defaults.
        if (spotDetailBean.spot != null) {
            forwardNameText.setText(ServiceType.getServiceName(serviceType));
            // The two parts are joined with no separator.
            title = spotDetailBean.spot.name + ServiceType.getServiceName(serviceType);
            updateServiceTexts();
            BitmapHelper.displayImage(this, collapsingToolbarLayout, spotDetailBean.spot.thumbnail);
        }
    }

    // 导游数量，只在尚未显示时设置
    public void showGuideNum(int num) {
        // Only the first call fills the text; later calls find it non-empty and are ignored, so
        // the first count wins.
        if (guideNumText.getText().toString().isEmpty()) {
            guideNumText.setText(getString(R.string.guide_num, num));
        }
    }

    public void onNoData() {
    }

    // 更新服务项目
    private void updateServiceTexts() {
        String[] serviceTexts = null;
        if (serviceType == ServiceType.SERVICE_CHARTER) {
            serviceTexts = getResources().getStringArray(R.array.service_car);
        } else if (serviceType == ServiceType.SERVICE_PICKUP) {
            serviceTexts = getResources().getStringArray(R.array.service_airport);
        } else if (serviceType == ServiceType.SERVICE_EXPERIENCE) {
            serviceTexts = getResources().getStringArray(R.array.service_escort);
        } else if (serviceType == ServiceType.SERVICE_LOCAL_LINE) {
            serviceTexts = getResources().getStringArray(R.array.service_special);
        }
        // Arrays with fewer than four entries are skipped entirely, and entries past the fourth
        // are ignored; a service type matching none of the four constants leaves serviceTexts
        // null, so the texts stay unchanged.
        if (serviceTexts != null && serviceTexts.length >= 4) {
            serviceText1.setText(serviceTexts[0]);
            serviceText2.setText(serviceTexts[1]);
            serviceText3.setText(serviceTexts[2]);
            serviceText4.setText(serviceTexts[3]);
        }
    }

    // 调整AppBar高度
    private void adjustAppBarHeight() {
        // Below API 19 the header is 200dp minus the status bar height; if dp2px gives 400px and
        // the bar is 50px, the header becomes 350px.
        if (Build.VERSION.SDK_INT < 19) {
            ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
            params.height = SystemInfo.dp2px(200.0F) - SystemInfo.getStatusBarHeight();
            appBarLayout.setLayoutParams(params);
        }
    }

    // ViewPager Adapter
    private class SpotPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel arrays indexed by page position; the page count comes from titles, so
         * sortOrders needs at least as many entries for getItem to stay in bounds.
         */
        String[] titles;
        int[] sortOrders;

        private SpotPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = getResources().getStringArray(R.array.spot_forward_tab);
            sortOrders = getResources().getIntArray(R.array.spot_forward_tab_sort);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets the same spot and service type and differs only by the sort order at
            // its position.
            return SpotForwardDetailFragment.newInstance(spotId, serviceType, 1, sortOrders[position]);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
