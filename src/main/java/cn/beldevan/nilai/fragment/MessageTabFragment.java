/*
 * Shows the home message tab: a pull-to-refresh list of recent chat contacts fed by the NIM SDK, a
 * placeholder when no user is logged in, a notice icon with a popup tip, and a title that reflects
 * the SDK's online status. onViewCreated wires the views, creates the adapter and registers the
 * recent-contact and online-status observers, and onDestroy unregisters them and releases the
 * adapter. Data loads once per dataLoaded cycle, started either by onViewCreated or by the tab
 * becoming visible, and setDataLoaded lets outside code reset that flag. Login state and the role
 * stored under MineTabFragment.USER_ROLE_KEY decide which views are shown.
 */
package cn.beldevan.nilai.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.NewHomeActivity;
import cn.beldevan.nilai.activity.NoticeActivity;
import cn.beldevan.nilai.adapter.ContactAdapter;
import cn.beldevan.nilai.data.Contacts;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.user.UserSession;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.adapter.BaseAdapter2.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页消息Fragment
 */
public class MessageTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MessageTabFragment";

    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    private ContactAdapter adapter;

    /**
     * Created in onViewCreated and kept in this field so onDestroy can unregister the same
     * instance it registered.
     */
    private Observer<List<RecentContact>> recentContactObserver;

    /**
     * 未登录
     */
    private View notLoginLayout;

    private TextView titleView;

    /**
     * Stops data from loading more than once. This class sets it true after each loadData call it
     * makes, and only setDataLoaded clears it.
     */
    private boolean dataLoaded = false;

    /**
     * The notice icon, which is also the anchor that the tip popup drops down from.
     */
    private View messageIconView;

    /**
     * Built the first time the tip is shown and reused after that. It is dismissed when the tab
     * hides and in onDestroy.
     */
    private PopupWindow noticePopup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tag_message, container, false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // refreshLayout stays null until onViewCreated has run, so visibility changes before that
        // are ignored.
        if (refreshLayout != null) {
            // Loads the first time the tab is shown, unless a pull-to-refresh is already running.
            if (!hidden && !dataLoaded && !refreshLayout.isRefreshing()) {
                loadData();
                dataLoaded = true;
            }
            // Hiding the tab closes the tip. Otherwise, once data has loaded, the tip is offered
            // again, and showNoticeTip decides whether it applies to the current role.
            if (hidden && noticePopup != null) {
                noticePopup.dismiss();
            } else if (dataLoaded) {
                showNoticeTip(messageIconView);
            }
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Needs onViewCreated to have run, because it uses refreshLayout, the adapter and the
        // login views. Login state is updated first, so the list or the placeholder is correct
        // before the adapter reloads.
        updateLoginState();
        setRefreshing(true);
        adapter.refresh();
    }

    public void setRefreshing(final boolean b) {
        // Posting through the view runs the change on the UI thread, so callers on other threads
        // can use this method too.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(b);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh path: reloads the adapter only and leaves login state and dataLoaded
        // alone.
        adapter.refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // From KitKat on, the title bar is padded by the status bar height so its content sits
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View titleView = view.findViewById(R.id.layout_title);
            titleView.setPadding(0, SystemInfo.statusBarHeight, 0, 0);
        }
        messageIconView = view.findViewById(R.id.iv_message);
        // Opens NoticeActivity. The clicked view is first passed to
        // MobileDispatcher.monitorListener together with this listener's method descriptor.
        messageIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/MessageTabFragment$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                Intent intent = new Intent(getActivity(), NoticeActivity.class);
                startActivity(intent);
            }
        });
        titleView = (TextView) ViewFinder.findView(view, R.id.tv_label);
        refreshLayout = (SwipeRefreshLayout) ViewFinder.findView(view, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        notLoginLayout = view.findViewById(R.id.layout_not_login);
        // The button in the not-logged-in layout calls Navigator.logoutAccount.
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/MessageTabFragment$3", "onClick",
                        "onClick(Landroid/view/View;)V");
                Navigator.logoutAccount();
            }
        });
        recyclerView = (RecyclerView) ViewFinder.findView(view, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter must exist before the observers below are registered, because the
        // recent-contact callback writes into it.
        adapter = new ContactAdapter(this);
        recyclerView.setAdapter(adapter);
        // Tapping a contact opens the main page for its toUserId at Navigator.INDEX_SECOND.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                Contacts contacts = (Contacts) adapter.getItem(position);
                Navigator.startMainPage(contacts.toUserId, Navigator.INDEX_SECOND);
            }
        });
        /**
         * 注册最近联系人数据变化监听
         */
        recentContactObserver = new com.netease.nimlib.sdk.Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> recentContacts) {
                handleRecentContacts(recentContacts);
            }

            // Passes the changed contacts to the adapter, then sends the SDK's total unread count
            // to the host, which is cast to NewHomeActivity. Once the fragment is detached,
            // getActivity() is null and only the adapter is updated.
            private void handleRecentContacts(List<RecentContact> recentContact) {
                adapter.updateRecentContacts(recentContact);
                // 更新消息未读数
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((NewHomeActivity) activity).updateUnreadCount(NIMClient.getService(MsgService.class).getTotalUnreadCount());
                }
            }
        };
        /**
         * 在线状态变化监听
         */
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);

        // Both observers are registered with true. onDestroy passes false with the same instances
        // to remove them.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);

        // Loads at once if the fragment is already visible. Otherwise onHiddenChanged loads on the
        // first show.
        if (!isHidden() && !dataLoaded) {
            loadData();
            dataLoaded = true;
        }
        // Runs even when loadData already ran, so a fragment created while hidden still gets the
        // right login layout.
        updateLoginState();
    }

    /**
     * Shows the contact list when a user session exists and the login placeholder when it does
     * not. It then picks the role: the stored USER_ROLE_KEY value, or the user's type if that is
     * unset (-1), or ROLE_LOCAL when there is no user. Example: nothing stored and user.type 2
     * gives ROLE_CUSTOMER, so the notice icon shows and, while the tab is visible, the tip is
     * offered.
     */
    private void updateLoginState() {
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            refreshLayout.setVisibility(View.GONE);
            notLoginLayout.setVisibility(View.VISIBLE);
        } else {
            notLoginLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        int role = PreferenceUtil.getInt(MineTabFragment.USER_ROLE_KEY, -1);
        if (role == -1) {
            if (user != null) {
                role = user.type;
            } else {
                role = MineTabFragment.ROLE_LOCAL;
            }
        }
        if (role == MineTabFragment.ROLE_CUSTOMER) {
            messageIconView.setVisibility(View.VISIBLE);
            if (!isHidden()) {
                showNoticeTip(messageIconView);
            }
        } else {
            messageIconView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter and recentContactObserver are checked for null because they are only set in
     * onViewCreated. onlineStatusObserver is a field initializer, so it always exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        if (recentContactObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        }
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
        if (noticePopup != null) {
            noticePopup.dismiss();
        }
    }

    /** 监听在线状态 */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            // Status text is shown only for a logged-in user. With no session the title is left
            // unchanged.
            User user = UserSession.getInstance().getUser();
            if (user != null) {
                String tips = "";
                // Each status maps to a suffix. LOGINED, and any status not listed, leave the
                // suffix empty, so the plain title shows. Example: NET_BROKEN gives the title
                // string followed by "(连接失败)".
                switch (status) {
                case CONNECTING:
                    tips = "(正在连接)";
                    break;
                case LOGINING:
                    tips = "(正在登录...)";
                    break;
                case NET_BROKEN:
                    tips = "(连接失败)";
                    break;
                case LOGINED:
                    tips = "";
                    break;
                case FORBIDDEN:
                    tips = "(连接被断开)";
                    break;
                case SYNCING:
                    tips = "(正在同步数据)";
                    break;
                case KICK_BY_OTHER_CLIENT:
                    tips = "(连接被断开)";
                    break;
                case KICKOUT:
                    tips = "(连接被断开)";
                    break;
                case UNLOGIN:
                    tips = "(登录失败)";
                    break;
                case PWD_ERROR:
                    tips = "(登录失败)";
                    break;
                case VER_ERROR:
                    tips = "(客户端版本错误)";
                    break;
                case INVALID:
                    tips = "(未知错误)";
                    break;
                }
                if (titleView != null) {
                    // Setting the base text before appending stops suffixes from piling up across
                    // status changes.
                    titleView.setText(R.string.xiao_xi);
                    titleView.append(tips);
                }
            }
        }
    };

    /**
     * Lets other code clear the flag so the next time the tab is shown it loads again.
     */
    public void setDataLoaded(boolean b) {
        dataLoaded = b;
    }

    private void showNoticeTip(View anchor) {
        // The tip keeps showing until the user taps it once, which stores false under
        // show_notice_tip. The default is true.
        if (anchor == null || !PreferenceUtil.getBoolean("show_notice_tip", true)) {
            return;
        }
        User user = UserSession.getInstance().getUser();
        // Uses the same role resolution as updateLoginState, and only the customer role gets the
        // tip.
        int role = PreferenceUtil.getInt(MineTabFragment.USER_ROLE_KEY, -1);
        if (role == -1) {
            if (user != null) {
                role = user.type;
            } else {
                role = MineTabFragment.ROLE_LOCAL;
            }
        }
        if (role == MineTabFragment.ROLE_CUSTOMER) {
            // The popup is created on the first call only, and later calls reuse it.
            if (noticePopup == null) {
                FrameLayout popupContentView = new FrameLayout(getContext());
                popupContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.ic_notice_activity_ntf);
                popupContentView.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                noticePopup = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gives the popup a background drawable that paints nothing, so only the image is
                // visible.
                noticePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                noticePopup.setTouchable(true);
                popupContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Object> list = new ArrayList<>();
                        list.add(v);
                        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/MessageTabFragment$7",
                                "onClick", "onClick(Landroid/view/View;)V");
                        // Storing false makes the early return at the top of this method skip the
                        // tip from then on.
                        PreferenceUtil.put("show_notice_tip", Boolean.valueOf(false));
                        noticePopup.dismiss();
                    }
                });
            }
            // Waits for the next layout pass so the anchor has a position before the popup is
            // placed. The listener removes itself, so it fires once per call.
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Drops the popup below the anchor, moved 75dp to the left and 10dp up.
                    noticePopup.showAsDropDown(anchor, -SystemInfo.dp2px(75.0F), -SystemInfo.dp2px(10.0F));
                }
            });

        }
    }
}
