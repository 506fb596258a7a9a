/*
 * Shows another user's pages in a view pager of up to three fragments: a personal page, a
 * ConsultingFragment and a JourneyListFragment. Their count, pageCount, is the state every path
 * adjusts. onCreate reads the user id and start index, then setupPager builds the fragments and
 * either collapses to the single personal page (the viewer is that user) or asks UserInfoPresenter
 * for the user's info, which arrives through applyUserInfo and may raise the count to three. A
 * local broadcast receiver reacts to login, page-switch and profile-update events, and
 * onResume/onPause tell the NIM message service which P2P account is open. Each change of
 * pageCount is followed by pagerAdapter.notifyDataSetChanged().
 */
package cn.beldevan.nilai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ToUserInfo;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.ConsultingFragment;
import cn.beldevan.nilai.fragment.JourneyListFragment;
import cn.beldevan.nilai.fragment.PersonalPageFragment;
import cn.beldevan.nilai.im.NimHelper;
import cn.beldevan.nilai.presenter.UserInfoPresenter;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.image.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PCCMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate: the start page index (default 0) and the required user
     * id.
     */
    public static final String INDEX_KEY = "__index";
    public static final String USER_ID_KEY = "__user_id";

    private TabLayout tabLayout;
    private TextView titleText;
    private ViewPager viewPager;

    /**
     * Built once at construction; position i holds the title for fragments[i].
     */
    private String[] tabTitles = {
            SystemInfo.getResString(R.string.information),
            SystemInfo.getResString(R.string.consulting),
            SystemInfo.getResString(R.string.customization)
    };
    private Fragment[] fragments = new Fragment[3];
    /**
     * Returned by the adapter's getCount(): 1 for the viewer's own page, 2 by default, 3 once
     * applyUserInfo sees a non-zero canDemandAdd.
     */
    private int pageCount = 2;
    private ConsultingFragment infoFragment;
    private JourneyListFragment consultFragment;
    private TextView rightButton;

    private String userId;
    /**
     * Page asked for by the caller; selectStartPage sets it to -1 after first use so it is applied
     * once.
     */
    private int startIndex;

    private UserInfoPresenter presenter;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After a login, if the logged-in user owns this profile the screen collapses to the
            // personal page; otherwise the user info is requested again, so applyUserInfo can run
            // again.
            if ("cn.zenteno.action.ACTION_LOGIN".equals(action)) {
                User user = UserSession.getInstance().getUser();
                if (user != null && StringUtils.isNotEmpty(user.userId)
                        && user.userId.equals(userId)) {
                    switchToPersonal();
                } else {
                    presenter.loadUserInfo(userId);
                }
            } else if ("cn.zenteno.action.ACTION_PCC_PAGER".equals(action)) {
                // A missing "page" extra yields -1 and is ignored.
                int page = intent.getIntExtra("page", -1);
                if (page >= 0) {
                    viewPager.setCurrentItem(page);
                }
            } else if ("cn.zenteno.action.ACTION_UPDATE_PERSONAL".equals(action)) {
                // instanceof is false for a null slot, so reload is only asked of an existing
                // PersonalPageFragment.
                Fragment fragment = fragments[0];
                if (fragment instanceof PersonalPageFragment) {
                    ((PersonalPageFragment) fragment).reload();
                }
            }
        }
    };
    /**
     * Its overrides read pageCount, fragments and tabTitles, and getItemPosition(Object) returns POSITION_NONE for every
     * object.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        startIndex = intent.getIntExtra(INDEX_KEY, 0);
        userId = intent.getStringExtra(USER_ID_KEY);

        // On an empty id nothing is set up: presenter and views stay null and no receiver is
        // registered.
        if (TextUtils.isEmpty(userId)) {
            finish();
        } else {
            setContentView(R.layout.activity_tourist_guide);

            presenter = new UserInfoPresenter(this);

            tabLayout = (TabLayout) ViewFinder.find(this, R.id.tabs);
            titleText = (TextView) ViewFinder.find(this, R.id.tv_title);
            viewPager = (ViewPager) ViewFinder.find(this, R.id.view_pager);
            // A limit of 6 is above the three pages, so every fragment stays alive while off
            // screen.
            viewPager.setOffscreenPageLimit(6);

            findViewById(R.id.btn_back).setOnClickListener(this);

            rightButton = (TextView) ViewFinder.find(this, R.id.btn_title_bar_right);
            rightButton.setOnClickListener(this);

            // setupPager must run after the views are found, since it writes tabLayout and
            // titleText and may call the presenter.
            setupPager();

            registerReceiver();

            NimHelper.loginWithStoredAuth();
        }
    }

    public void showRightButton() {
        User user = UserSession.getInstance().getUser();
        // Only a logged-in user whose type is 2 gets the button; any other case leaves its
        // visibility as it was.
        if (null != user && user.type == 2) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    private void setupPager() {
        infoFragment = new ConsultingFragment();
        infoFragment.onNewMessage(userId);

        consultFragment = new JourneyListFragment();

        fragments[0] = PersonalPageFragment.newInstance(userId);
        fragments[1] = infoFragment;
        fragments[2] = consultFragment;

        User user = UserSession.getInstance().getUser();
        // Viewing one's own id gives a single page, no tabs and a fixed title, with no user-info
        // request; otherwise the presenter's answer later reaches applyUserInfo.
        if (user != null && userId.equals(user.userId)) {
            pageCount = 1;
            tabLayout.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.personal_home_page));
        } else {
            presenter.loadUserInfo(userId);
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // PageListener
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                KeyboardUtils.hideKeyboard(viewPager);
                // Position 1 is the ConsultingFragment page, the only one where the title-bar
                // button may show.
                if (position == 1) {
                    showRightButton();
                } else {
                    hideRightButton();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Passes the clicked view and the method descriptor to MobileDispatcher before the click
        // is handled.
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PCCMainActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        int id = v.getId();

        switch (id) {
            case R.id.btn_title_bar_right:
                ToUserInfo userInfo = presenter.getUserInfo();
                // Does nothing until the presenter holds user info; that info travels as a
                // fastjson string in the "json" extra, along with the profile's user id.
                if (userInfo != null) {
                    Intent intent = new Intent(this, SpeedinessMadeActivity.class);
                    intent.putExtra("json", JSON.toJSONString(userInfo));
                    intent.putExtra("guide_user_id", userId);
                    startActivity(intent);
                }
                break;
            case R.id.btn_back:
                KeyboardUtils.hideKeyboard(v);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void selectStartPage(int defaultIndex) {
        // Acts only once: startIndex is -1 afterwards, so later calls, restoreStartPage included,
        // do nothing. Example: launched with __index 2, restoreStartPage calls selectStartPage(2),
        // which passes 2 to viewPager.a and then sets startIndex to -1.
        if (startIndex != -1) {
            viewPager.setCurrentItem(defaultIndex, false);
        }
        startIndex = -1;
    }

    public void showConsultTab() {
        viewPager.setCurrentItem(1);
    }

    public void switchToPersonal() {
        // The same collapsed state setupPager uses for the viewer's own page.
        pageCount = 1;
        tabLayout.setVisibility(View.GONE);
        titleText.setText(getResources().getString(R.string.personal_home_page));
        pagerAdapter.notifyDataSetChanged();
    }

    public void switchToGuide() {
        // Only the count is restored; tab visibility and title stay as they are.
        pageCount = 2;
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 注册/注销网易云信Android SDK的会话窗口。
     */
    @Override
    public void onResume() {
        super.onResume();
        // The chatting account is the yun_xin_user_prefix string followed by userId; onPause sets
        // it back to MSG_CHATTING_ACCOUNT_NONE.
        NIMClient.getService(MsgService.class).setChattingAccount(SystemInfo.getResString(R.string.yun_xin_user_prefix) + userId, SessionTypeEnum.P2P);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.P2P);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.zenteno.action.ACTION_LOGIN");
        filter.addAction("cn.zenteno.action.ACTION_PCC_PAGER");
        filter.addAction("cn.zenteno.action.ACTION_UPDATE_PERSONAL");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(eventReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(eventReceiver);
        super.onDestroy();
    }

    public void applyUserInfo(ToUserInfo userInfo) {
        // isDestroyed exists only from API 17, so older platforms rely on isFinishing alone;
        // results that arrive after the screen closes are dropped. userInfo itself must be
        // non-null.
        if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
            infoFragment.setUserInfo(userInfo);

            if (userInfo.user != null) {
                // The count only grows here: a zero canDemandAdd leaves the current value, a
                // non-zero one sets 3.
                if (userInfo.user.canDemandAdd != 0) {
                    pageCount = 3;
                }
                pagerAdapter.notifyDataSetChanged();
            }

            consultFragment.setUserInfo(userInfo);
        }
    }

    public void restoreStartPage() {
        selectStartPage(startIndex);
    }
}
