/*
 * Shows the personal tab: avatar, nickname, order shortcuts, stats and a menu whose entries depend
 * on login state and the current role. The role is kept in preferences under USER_ROLE_KEY, seeded
 * from the user's type and toggled by the change-role entry, and both this tab and
 * MessageTabFragment read it. onViewCreated binds the views and sends every click to onClick,
 * which opens the matching screen, or the login screen when no session exists. refreshUserInfo
 * repaints the tab on the first show, after a role switch, and whenever other code calls it.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.CouponListActivity;
import cn.beldevan.nilai.activity.HelpCenterActivity;
import cn.beldevan.nilai.activity.IncomeActivity;
import cn.beldevan.nilai.activity.MeTemplateActivity;
import cn.beldevan.nilai.activity.NewPlayListActivity;
import cn.beldevan.nilai.activity.OrderListActivity;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.activity.PersonalEditActivity;
import cn.beldevan.nilai.activity.SettingActivity;
import cn.beldevan.nilai.activity.ShareInvitationCodeActivity;
import cn.beldevan.nilai.activity.WishListActivity;
import cn.beldevan.nilai.activity.ap.ApplyLocalsActivity;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人Fragment
 */
public class MineTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 个人 界面控件
     */
    private SimpleDraweeView avatarView;

    /** 地接 text */
    private TextView localTitleView;

    private TextView nicknameView;

    private TextView balanceView;

    private TextView replyRateView;

    private TextView orderRateView;

    private TextView changeRoleView;

    private RelativeLayout helpCenterLayout;

    private ScrollView scrollView;

    /**
     * 用户角色，用于保存当前用户的身份切换缓存
     */
    public final static String USER_ROLE_KEY = "user_role_key";

    /**
     * These role values are also compared with User.type. ROLE_LOCAL is the fallback when no role
     * is stored and no user exists.
     */
    public final static int ROLE_LOCAL = 1;

    public final static int ROLE_CUSTOMER = 2;

    /**
     * Matches the literal 1 used when starting the profile edit screen, so onActivityResult can
     * recognise that result.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Set true after the first refresh on show. setDataLoaded can clear it to force another
     * refresh.
     */
    private boolean dataLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_tab, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (SimpleDraweeView) ViewFinder.findView(view, R.id.dv_head);
        localTitleView = (TextView) ViewFinder.findView(view, R.id.tv_local_title);
        nicknameView = (TextView) ViewFinder.findView(view, R.id.tv_nickname);
        balanceView = (TextView) ViewFinder.findView(view, R.id.tv_balance);
        replyRateView = (TextView) ViewFinder.findView(view, R.id.tv_reply_rate);
        orderRateView = (TextView) ViewFinder.findView(view, R.id.tv_order_rate);
        changeRoleView = (TextView) ViewFinder.findView(view, R.id.tv_change);
        // Looked up through the activity rather than this fragment's view, unlike the views above.
        helpCenterLayout = (RelativeLayout) ViewFinder.findInActivity(getActivity(), R.id.rl_help_center);
        scrollView = (ScrollView) ViewFinder.findView(view, R.id.sv_local);
        // Every listed entry shares this fragment as its listener, and onClick tells them apart by
        // view id.
        ViewFinder.findView(view, R.id.ll_user_info).setOnClickListener(this);
        ViewFinder.findView(view, R.id.ll_edit).setOnClickListener(this);
        ViewFinder.findView(view, R.id.ll_awaiting_payment).setOnClickListener(this);
        ViewFinder.findView(view, R.id.ll_ongoing).setOnClickListener(this);
        ViewFinder.findView(view, R.id.ll_refund).setOnClickListener(this);
        ViewFinder.findView(view, R.id.ll_balance).setOnClickListener(this);
        ViewFinder.findView(view, R.id.ll_reply_rate).setOnClickListener(this);
        ViewFinder.findView(view, R.id.ll_order_rate).setOnClickListener(this);
        ViewFinder.findView(view, R.id.layout_my_service).setOnClickListener(this);
        ViewFinder.findView(view, R.id.ll_change).setOnClickListener(this);
        ViewFinder.findView(view, R.id.rl_my_orders).setOnClickListener(this);
        ViewFinder.findView(view, R.id.rl_my_coupons).setOnClickListener(this);
        ViewFinder.findView(view, R.id.rl_xin_yuan_dan).setOnClickListener(this);
        ViewFinder.findView(view, R.id.rl_my_template).setOnClickListener(this);
        ViewFinder.findView(view, R.id.rl_my_play).setOnClickListener(this);
        ViewFinder.findView(view, R.id.rl_share_coupons).setOnClickListener(this);
        ViewFinder.findView(view, R.id.rl_become_local_person).setOnClickListener(this);
        ViewFinder.findView(view, R.id.rl_setting).setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/MineTabFragment", "onClick",
                "onClick(Landroid/view/View;)V");
        // Help center is handled before the login check, so it opens without a session. Every
        // other entry sends a logged-out user to the login screen.
        int i = v.getId();
        if (i == R.id.rl_help_center) {
            startActivity(new Intent(getActivity(), HelpCenterActivity.class));
            return;
        }
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            AccountManager.getInstance().startLoginActivity();
            return;
        }
        if (i == R.id.ll_user_info) {
            // Only type 2 accounts open PCCMainActivity with their own user id. For other types,
            // tapping the user info area does nothing.
            if (user.type == 2) {
                Intent intent = new Intent(getActivity(), PCCMainActivity.class);
                intent.putExtra("__user_id", user.userId);
                startActivity(intent);
            }
        } else if (i == R.id.ll_edit) {
            // Passes 17 for type 2 accounts and 16 otherwise. The request code 1 equals
            // REQUEST_CODE.
            startActivityForResult(
                    PersonalEditActivity.newIntent(getContext(), user.type == 2 ? 17 : 16, false), 1);
        } else if (i == R.id.ll_awaiting_payment) {
            // Order list tabs: awaiting payment opens index 1, ongoing opens 2, refund opens 3,
            // and my orders opens 0.
            startActivity(OrderListActivity.createIndexIntent(getContext(), 1));
        } else if (i == R.id.ll_ongoing) {
            startActivity(OrderListActivity.createIndexIntent(getContext(), 2));
        } else if (i == R.id.ll_refund) {
            startActivity(OrderListActivity.createIndexIntent(getContext(), 3));
        } else if (i == R.id.ll_balance) {
            startActivity(new Intent(getActivity(), IncomeActivity.class));
        } else if ((i == R.id.ll_reply_rate || i == R.id.ll_order_rate || i == R.id.layout_my_service)) {// TODO 没写
        } else if (i == R.id.ll_change) {
            // Flips the stored role: customer becomes local, and local or unset (-1) becomes
            // customer. Example: with nothing stored, the new role is ROLE_CUSTOMER (2).
            int role = PreferenceUtil.getInt(USER_ROLE_KEY, -1);
            if (role == ROLE_CUSTOMER) {
                role = MineTabFragment.ROLE_LOCAL;
            } else {
                role = MineTabFragment.ROLE_CUSTOMER;
            }
            PreferenceUtil.put(MineTabFragment.USER_ROLE_KEY, Integer.valueOf(role));
            // Repaints after storing, so refreshUserInfo reads the new role.
            refreshUserInfo();
            Intent intent = new Intent("cn.zenteno.action.ACTION_LOGIN");
            intent.putExtra("extra_to_index_one", true);
            // 发送角色intent，传递即将需要切换的角色
            intent.putExtra("extra_role", role);
            // A local broadcast, seen only by receivers registered with LocalBroadcastManager in
            // this process. It carries the new role in extra_role and sets extra_to_index_one to
            // true.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } else if (i == R.id.rl_my_orders) {
            startActivity(OrderListActivity.createIndexIntent(getContext(), 0));
        } else if (i == R.id.rl_my_coupons) {
            startActivity(new Intent(getActivity(), CouponListActivity.class));
        } else if (i == R.id.rl_xin_yuan_dan) {
            startActivity(new Intent(getActivity(), WishListActivity.class));
        } else if (i == R.id.rl_my_template) {
            Intent intent = new Intent(getActivity(), MeTemplateActivity.class);
            intent.putExtra("user_id", user.userId);
            intent.putExtra("edit", true);
            startActivity(intent);
        } else if (i == R.id.rl_my_play) {
            Intent intent = new Intent(getActivity(), NewPlayListActivity.class);
            intent.putExtra("user_id", user.userId);
            startActivity(intent);
        } else if (i == R.id.rl_share_coupons) {
            startActivity(new Intent(getActivity(), ShareInvitationCodeActivity.class));
        } else if (i == R.id.rl_become_local_person) {
            startActivity(new Intent(getActivity(), ApplyLocalsActivity.class));
        } else if (i == R.id.rl_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Repaints only the first time the tab is shown, until setDataLoaded clears the flag.
        if (!hidden && !dataLoaded) {
            refreshUserInfo();
            dataLoaded = true;
        }
    }

    /**
     * Needs an attached activity, because most entries are looked up with findInActivity. When
     * logged out it shows the default avatar and the login prompt, and hides every entry except
     * coupons and the divider.
     */
    public void refreshUserInfo() {
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            avatarView.setImageURI(Uri.parse("res://cn.beldevan.nilai/2130837856"));
            nicknameView.setText(R.string.click_login);
            localTitleView.setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.ll_tourist_data).setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.ll_custom_data).setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.ll_change).setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_my_coupons).setVisibility(View.VISIBLE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_xin_yuan_dan).setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_my_template).setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_my_play).setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_share_coupons).setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_become_local_person).setVisibility(View.GONE);
            ViewFinder.findInActivity(getActivity(), R.id.ll_divider).setVisibility(View.VISIBLE);
        } else {
            // The role-switch entry is hidden for type 1 accounts.
            if (user.type == 1) {
                ViewFinder.findInActivity(getActivity(), R.id.ll_change).setVisibility(View.GONE);
            } else {
                ViewFinder.findInActivity(getActivity(), R.id.ll_change).setVisibility(View.VISIBLE);
            }
            int role = PreferenceUtil.getInt(USER_ROLE_KEY, -1);
            // When no role is stored, the user's type is saved, so later reads here and in
            // MessageTabFragment get a real role.
            if (role == -1) {
                role = user.type;
                PreferenceUtil.put(USER_ROLE_KEY, Integer.valueOf(role));
            }
            // An empty or null logo falls back to a bundled default image.
            if (TextUtils.isEmpty(user.logo)) {
                avatarView.setImageURI(Uri.parse("res://cn.beldevan.nilai/2130837715"));
            } else {
                avatarView.setImageURI(Uri.parse(user.logo));
            }
            nicknameView.setText(user.name);
            localTitleView.setVisibility(View.VISIBLE);
            // Every entry is first made visible, then the role branches below hide what does not
            // apply. My play is not part of this baseline and is set only inside the branches.
            ViewFinder.findInActivity(getActivity(), R.id.ll_tourist_data).setVisibility(View.VISIBLE);
            ViewFinder.findInActivity(getActivity(), R.id.ll_custom_data).setVisibility(View.VISIBLE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_my_coupons).setVisibility(View.VISIBLE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_xin_yuan_dan).setVisibility(View.VISIBLE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_my_template).setVisibility(View.VISIBLE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_share_coupons).setVisibility(View.VISIBLE);
            ViewFinder.findInActivity(getActivity(), R.id.rl_become_local_person).setVisibility(View.VISIBLE);
            ViewFinder.findInActivity(getActivity(), R.id.ll_divider).setVisibility(View.VISIBLE);
            // Customer role: hides tourist data, coupons, the wish list, the become-local entry
            // and the divider, shows my play, and fills in balance, reply rate and order rate.
            if (ROLE_CUSTOMER == role) {
                ViewFinder.findInActivity(getActivity(), R.id.ll_tourist_data).setVisibility(View.GONE);
                changeRoleView.setText(getString(R.string.change_to_customs));
                // 客户 不显示优惠券和心愿单
                ViewFinder.findInActivity(getActivity(), R.id.rl_my_coupons).setVisibility(View.GONE);
                ViewFinder.findInActivity(getActivity(), R.id.rl_xin_yuan_dan).setVisibility(View.GONE);
                // 客户 不显示申请成为地接
                ViewFinder.findInActivity(getActivity(), R.id.rl_become_local_person).setVisibility(View.GONE);
                ViewFinder.findInActivity(getActivity(), R.id.ll_divider).setVisibility(View.GONE);
                // 客户 显示我的玩法
                ViewFinder.findInActivity(getActivity(), R.id.rl_my_play).setVisibility(View.VISIBLE);

                // 当前用户角色为客户时，输出用户信息
                balanceView.setText(user.balance);
                replyRateView.setText(user.replyRate);
                orderRateView.setText(user.orderRate);
            } else if (ROLE_LOCAL == role) {
                // Local role: hides the local title, custom data, templates and my play. A type 2
                // account in this role also loses the become-local entry and the divider.
                localTitleView.setVisibility(View.GONE);
                ViewFinder.findInActivity(getActivity(), R.id.ll_custom_data).setVisibility(View.GONE);
                changeRoleView.setText(getString(R.string.change_to_local_person));
                ViewFinder.findInActivity(getActivity(), R.id.rl_my_template).setVisibility(View.GONE);
                ViewFinder.findInActivity(getActivity(), R.id.rl_my_play).setVisibility(View.GONE);
                if (user.type == 2) {
                    ViewFinder.findInActivity(getActivity(), R.id.rl_become_local_person).setVisibility(View.GONE);
                    ViewFinder.findInActivity(getActivity(), R.id.ll_divider).setVisibility(View.GONE);
                }
            }
            // Scrolls back to the top once visibility has changed.
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Clearing the flag makes the next onHiddenChanged(false) repaint the tab.
     */
    public void setDataLoaded(boolean b) {
        dataLoaded = b;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit screen triggers AccountManager.refreshUserInfo.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            AccountManager.getInstance().refreshUserInfo();
        }
    }
}
