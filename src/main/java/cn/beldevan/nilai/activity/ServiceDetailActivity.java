/*
 * Shows one service's details in a list and offers favorite, chat and order actions in a bottom
 * bar. onCreate reads the service id and an open type, builds views and listeners, then asks
 * ServiceDetailPresenter to load. Every handler reads the loaded ServiceDetailBean back from
 * presenter.getDetail(). showDetail receives the display rows, updates the title, share button and
 * bottom bar, and refills the shared formats list. onFavoriteChanged and onFavoriteFailed take the
 * favorite state from before the request. Scrolling fades the toolbar background and title in
 * against the list's first item. Favorite and order require a logged-in UserSession user.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.ServiceDetailAdapter;
import cn.beldevan.nilai.data.ServiceDetailBean;
import cn.beldevan.nilai.data.ServiceDetailFormat;
import cn.beldevan.nilai.dialog.LoadingDialog2;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.presenter.ServiceDetailPresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.umeng.socialize.Config;
import com.zenteno.account.data.User;
import com.zenteno.account.session.AccountListener;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.share.ShareHelper;

import java.util.ArrayList;

public class ServiceDetailActivity extends BaseActivity {

    private static final String EXTRA_SERVICE_ID = "serviceId";
    /**
     * Holds the int passed as openType to createIntent; it is forwarded unchanged to
     * loadServiceDetail.
     */
    private static final String EXTRA_AUDIT_DATA = "auditData";

    private ActionToolBar toolBar;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter holds this list by reference, so showDetail refills it in place.
     */
    private ArrayList<ServiceDetailFormat> formats;

    private RelativeLayout bottomBar;
    private TextView collectView;
    private TextView chatView;
    private TextView orderView;

    private String serviceId;
    private int auditData;

    private ServiceDetailAdapter adapter;

    private ServiceDetailPresenter presenter;

    /**
     * One listener is shared by the three bottom-bar buttons and dispatches on the view id.
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_collect) {
                toggleFavorite();
            } else if (id == R.id.tv_button_chat) {
                startChat();
            } else if (id == R.id.tv_button_order) {
                placeOrder();
            }
        }
    };

    /**
     * Only ever passed to requireLogin and removed in onDestroy. onLogin hides the bottom bar when
     * the new user is this service's guide. It does not resume the action that asked for login.
     */
    private AccountListener accountListener = new AccountListener() {

        @Override
        public void onLogin(User user) {
            if (presenter != null) {
                ServiceDetailBean detailBean = presenter.getDetail();
                if (detailBean != null && detailBean.detail != null && detailBean.guide != null) {
                    if (!TextUtils.equals(user.userId, detailBean.guide.guideId)) {
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        bottomBar.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onUserInfoUpdated(User user) {

        }

        @Override
        public void onLogout() {

        }
    };

    public static Intent createIntent(Context context, String activityId, int openType) {
        Intent intent = new Intent(context, ServiceDetailActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows this Intent to be started from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SERVICE_ID, activityId);
        intent.putExtra(EXTRA_AUDIT_DATA, openType);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_detail);

        // The presenter must exist before loadDetail runs at the end of onCreate, and every
        // handler reads the detail from it.
        presenter = new ServiceDetailPresenter(this);

        // 获取传入的数据
        Intent intent = getIntent();
        serviceId = intent.getStringExtra(EXTRA_SERVICE_ID);
        auditData = intent.getIntExtra(EXTRA_AUDIT_DATA, 0);

        initViews();
        setupListeners();
        loadDetail();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        // 导航条
        toolBar = (ActionToolBar) ViewFinder.findView(this, R.id.action_tool_bar);
        // The share button stays hidden until showDetail has a detail to share.
        toolBar.setRightButtonVisible(View.GONE);
        titleView = toolBar.getTitleTextView();
        // On API 19 and above, the toolbar is padded by the status bar height. Because
        // isFitsSystemWindows returns false, content otherwise draws under the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            toolBar.setPadding(0, SystemInfo.statusBarHeight, 0, 0);
        }

        // 列表
        recyclerView = (RecyclerView) ViewFinder.findView(this, R.id.recycler_view);
        // The cast needs the layout to give the RecyclerView a LinearLayoutManager;
        // updateToolBarAlpha depends on it.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        formats = new ArrayList<>();
        adapter = new ServiceDetailAdapter(this, formats);
        recyclerView.setAdapter(adapter);

        // 底部操作
        bottomBar = (RelativeLayout) ViewFinder.findView(this, R.id.rl_bottom);
        collectView = (TextView) ViewFinder.findView(this, R.id.tv_collect);
        chatView = (TextView) ViewFinder.findView(this, R.id.tv_button_chat);
        orderView = (TextView) ViewFinder.findView(this, R.id.tv_button_order);
    }

    private void setupListeners() {
        // 导航条
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                int i = view.getId();
                if (i == R.id.btn_back) {
                    onBackPressed();
                } else if (i == R.id.btn_right) {
                    share();
                }
            }
        });

        // 列表
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateToolBarAlpha(recyclerView);
            }
        });

        // 底部操作
        collectView.setOnClickListener(clickListener);
        chatView.setOnClickListener(clickListener);
        orderView.setOnClickListener(clickListener);
    }

    /**
     * With no UserSession user, this starts the login flow and returns false so the caller aborts.
     * The aborted action is not retried after login.
     */
    private boolean ensureLoggedIn() {
        cn.beldevan.nilai.data.User currentUser = UserSession.getInstance().getUser();
        if (currentUser == null) {
            AccountManager.getInstance().requireLogin(accountListener);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 收藏/取消收藏
     */
    private void toggleFavorite() {
        if (!ensureLoggedIn()) {
            return;
        }

        ServiceDetailBean detail = presenter.getDetail();
        if (detail != null) {
            // Sends the current state and favoriteId; the result handlers use that state as
            // prevState.
            presenter.submitFavorite(serviceId, detail.favorite, detail.favoriteId);
        }
    }

    /**
     * 开始聊天
     */
    private void startChat() {
        // Chat needs no login, only a loaded detail with a non-empty guide id.
        ServiceDetailBean detail = presenter.getDetail();
        if (detail == null || detail.guide == null
                || TextUtils.isEmpty(detail.guide.guideId)) {
            return;
        }

        Navigator.startMainPage(detail.guide.guideId, 1);
    }

    /**
     * 预定
     */
    private void placeOrder() {
        if (!ensureLoggedIn()) {
            return;
        }

        ServiceDetailBean detail = presenter.getDetail();
        if (null != detail && null != detail.detail) {
            int type = detail.detail.type;
            String city = detail.detail.city;
            String unit = detail.detail.priceUnit;
            // The last argument is true unless priceUnit equals "人". For example, "人" gives false,
            // while null or any other unit gives true.
            startActivity(ReserveActivity.createIntent(this, type, serviceId, city, !TextUtils.equals("人", unit)));
        }
    }

    /**
     * 加载数据
     */
    private void loadDetail() {
        // The adapter's shown state is cleared before each load.
        adapter.clearShownState();
        presenter.loadServiceDetail(serviceId, auditData, null);
    }

    /**
     * 显示详情
     */
    public void showDetail(ArrayList<ServiceDetailFormat> formats) {
        // The title, share button and favorite state come from the presenter's detail, not from
        // the argument. Without a detail, the title is blanked and share is hidden.
        ServiceDetailBean detail = presenter.getDetail();
        if (detail != null && detail.detail != null) {
            String title = detail.detail.title;
            titleView.setText(title == null ? "" : title);
            toolBar.setRightButtonVisible(View.VISIBLE);
            collectView.setSelected(detail.favorite == 1);
        } else {
            titleView.setText("");
            toolBar.setRightButtonVisible(View.GONE);
        }

        updateBottomBar();
        // Refilled in place so the adapter sees the new rows.
        this.formats.clear();
        this.formats.addAll(formats);
        adapter.notifyDataSetChanged();
    }

    private void updateBottomBar() {
        ServiceDetailBean detail = presenter.getDetail();
        cn.beldevan.nilai.data.User currentUser = UserSession.getInstance().getUser();
        // The bar is visible when logged out, or when the guide is known and is not the user. It
        // is hidden for the service's own guide, and also for a logged-in user when the detail or
        // guide is missing.
        if (currentUser == null || (detail != null && detail.guide != null && !TextUtils.equals(currentUser.userId, detail.guide.guideId))) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void updateToolBarAlpha(RecyclerView recyclerView) {
        View itemView = recyclerView.getChildAt(0);
        // With no attached children there is nothing to measure, and the current alpha is kept.
        if (itemView == null) {
            return;
        }

        int alpha = 0;
        int position = layoutManager.findFirstVisibleItemPosition();
        // Fading only happens when findFirstVisibleItemPosition() returns 0; otherwise the toolbar is fully opaque.
        if (position == 0) {
            float appBarLimit = SystemInfo.dp2px(240.0F);
            // At density 2, appBarLimit is 480px. A topMargin of 240 gives alpha 127 and a title
            // alpha of about 0.5. A topMargin of 480 or more gives 255.
            int topMargin = itemView.getHeight() - layoutManager.getDecoratedBottom(itemView);
            if (topMargin >= appBarLimit) {
                alpha = 255;
            } else {
                alpha = (int) (topMargin / appBarLimit * 255F);
            }

            // mutate() keeps the alpha change from spreading to other users of the same drawable.
            // Negative alpha is clamped to 0.
            toolBar.getBackground().mutate().setAlpha(0 < alpha ? alpha : 0);
            titleView.setAlpha(alpha / 255F);
        } else {
            toolBar.getBackground().mutate().setAlpha(255);
            titleView.setAlpha(1f);
        }
    }

    @Override
    public boolean isFitsSystemWindows() {
        return false;
    }

    private void share() {
        if (presenter.getDetail() == null || presenter.getDetail().share == null) {
            return;
        }

        LoadingDialog2 dialog2 = new LoadingDialog2(this);
        dialog2.setMessage(getString(R.string.loading));
        // The loading dialog is handed to the sharing library before the share starts.
        Config.dialog = dialog2;
        ServiceDetailBean.Share share = presenter.getDetail().share;
        ShareHelper.shareLinkWithImage(this, share.url, share.title, share.description, share.image);
    }

    public void onFavoriteChanged(int prevState) {
        ServiceDetailBean detailBean = presenter.getDetail();
        if (detailBean != null) {
            // The state is flipped from prevState, so prevState 1 gives favorite 0 and prevState 0
            // gives 1. favoriteId is reset to 0 either way.
            detailBean.favorite = prevState == 1 ? 0 : 1;
            detailBean.favoriteId = 0;
        }

        if (prevState == 1) {
            collectView.setSelected(false);
            ToastUtils.showShort("取消收藏成功");
        } else {
            collectView.setSelected(true);
            ToastUtils.showShort("收藏成功");
        }
    }

    public void onFavoriteFailed(int prevState) {
        if (prevState == 1) {
            ToastUtils.showShort("取消收藏失败");
        } else {
            ToastUtils.showShort("收藏失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Share resources are released before super.onDestroy. The login listener is removed
        // afterwards, so no later login callback reaches this Activity.
        ShareHelper.release2(this);
        super.onDestroy();
        AccountManager.getInstance().removeListener(accountListener);
    }
}
