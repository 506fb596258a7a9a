/*
 * Builds a home screen that is either a general home (type 1, the default) or a destination home
 * (type 2), lists home sections in a RecyclerView and sends section clicks to activities or to the
 * hosting NewHomeActivity. HomePresenter loads the data: onViewCreated first shows any cached
 * HomeBean, then asks for a fresh one, and the presenter answers through showData or showError.
 * The latest HomeBean is kept in homeBean and read by every open* method for spot id and name. A
 * local login broadcast, registered in onCreate and unregistered in onDestroy, triggers a reload.
 * A one-time bind-phone popup per user is tracked in preferences.
 */
package cn.beldevan.nilai.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.EditDemandActivity;
import cn.beldevan.nilai.activity.GoodCommentActivity;
import cn.beldevan.nilai.activity.NewHomeActivity;
import cn.beldevan.nilai.activity.NewPlayListActivity;
import cn.beldevan.nilai.activity.SpotPlayListActivity;
import cn.beldevan.nilai.activity.TailorMadeItineraryActivity;
import cn.beldevan.nilai.activity.TravelAssistantActivity;
import cn.beldevan.nilai.adapter.HomeFragmentAdapter;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.data.HomeFormat;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.HomePresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.StatusLayout;
import com.zenteno.account.session.AccountManager;
import com.zenteno.account.window.PopupWindowManager;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @desc 首页
 */
public class HomeFragment extends BaseFragment {
    /**
     * Preference key holding a comma-joined list of the user ids already shown the bind-phone
     * popup.
     */
    private static final String TAG = "HomeFragment";
    public static final String KEY_HOME_TYPE = "homeType";
    public static final String KEY_SPOT_ID = "spotId";
    public static final String KEY_ANCHOR_TYPE = "anchorType";
    private static final String KEY_SHOWED_BIND_PHONE = "sp_showed_bind_phone";
    /**
     * Preference key under which loadSpot stores the last non-empty spot id it was asked to load.
     */
    public static final String KEY_SELECTED_SPOT_ID = "sp_selected_spot_id";

    // 首页类型，2 为目的地首页
    private int homeType;
    private StatusLayout statusLayout;
    private RecyclerView recyclerView;
    private HomeFragmentAdapter adapter;
    /**
     * Section list handed to the adapter in initViews; showData empties and refills this same
     * instance.
     */
    private ArrayList<HomeFormat> formats;
    private HomeFragmentBannerOnClickListener bannerListener;
    private HomePresenter presenter;
    private View shadowView;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private HomeBean homeBean;
    private String spotId;
    /**
     * Set when data arrives while the fragment is not visible and the user has no phone;
     * onHiddenChanged runs the deferred check once.
     */
    private boolean pendingPhoneCheck;
    private int anchorType;

    /**
     * Reads the forward type and service type stored as view tags by the adapter's action views; a
     * missing tag counts as 0 and does nothing, and an unlisted type also falls through to the
     * no-op default.
     */
    private NoDoubleClickListener actionClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            // 根据tag中的跳转类型打开对应页面
            int type = view.getTag(R.id.tag_home_forward_type) == null ? 0 : (int) view.getTag(R.id.tag_home_forward_type);
            int serviceType = view.getTag(R.id.tag_home_forward_service_type) == null ? 0 : (int) view.getTag(R.id.tag_home_forward_service_type);
            switch (type) {
                case 1: //SpotPlayListActivity
                    // The service type selects the initial tab, passed as extra_tab.
                    openSpotPlayListTab(serviceType);
                    break;
                case 4: //SpotPlayListActivity
                    openSpotPlayList();
                    break;
                case 5:
                    openDemand();
                    break;
                case 241:
                    openSearch();
                    break;
                case 242: //NewPlayListActivity
                    openPlayList();
                    break;
                case 243: //GoodCommentActivity
                    openGoodComment();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each city tag view carries its city name as a plain String tag; views with no tag, or a host
     * that is not NewHomeActivity, are ignored.
     */
    private NoDoubleClickListener tagClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            Object tag = view.getTag();
            if (tag != null) {
                String cityName = (String) tag;
                if (getActivity() instanceof NewHomeActivity) {
                    ((NewHomeActivity) getActivity()).onTagClick(cityName);
                }
            }
        }
    };

    /**
     * Reloads the home for the current spotId whenever a login broadcast arrives, so
     * login-dependent fields such as hasPhone and hasDemand are refreshed.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.zenteno.action.ACTION_LOGIN".equals(intent.getAction())) {
                presenter.fetchHome(spotId);
            }
        }
    };

    /**
     * 构建fragment
     *
     * @param type 首页类型
     */
    public static HomeFragment newInstance(int type) {
        // Delegates with an empty spot id and anchor type 0.
        return newInstance(type, "", 0);
    }

    /**
     * Packs type, spot id and anchor type into the fragment arguments, where onCreate reads them
     * back.
     */
    public static HomeFragment newInstance(int type, @NonNull String spotId, int anchorType) {
        Bundle data = new Bundle();
        data.putInt(KEY_HOME_TYPE, type);
        data.putString(KEY_SPOT_ID, spotId);
        data.putInt(KEY_ANCHOR_TYPE, anchorType);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * The host activity must implement HomeFragmentBannerOnClickListener; otherwise attaching
     * fails with a RuntimeException, because the adapter needs it for banner clicks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof HomeFragmentBannerOnClickListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement HomeFragment.HomeFragmentBannerOnClickListener");
        }
        bannerListener = (HomeFragmentBannerOnClickListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments the fragment falls back to type 1, an empty spot id and anchor type 0;
        // the presenter is built with the resolved type.
        homeType = data == null ? 1 : data.getInt(KEY_HOME_TYPE);
        presenter = new HomePresenter(this, homeType);
        spotId = data == null ? "" : data.getString(KEY_SPOT_ID);
        anchorType = data == null ? 0 : data.getInt(KEY_ANCHOR_TYPE, 0);
        registerLoginReceiver();
    }

    /**
     * The phone check runs only when the fragment becomes visible again, only for type 1, and the
     * flag is cleared so it fires at most once per pending result.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (pendingPhoneCheck && homeType == 1) {
                checkBindPhone();
                pendingPhoneCheck = false;
            }
        }
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.zenteno.action.ACTION_LOGIN");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * The cached bean is shown immediately when it has data; the loading view is shown only when
     * there was no cache at all, so a cached screen is refreshed silently.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews(view);
        bindListeners(view);
        HomeBean homeBean = presenter.getCachedHome();
        if (homeBean != null && homeBean.data != null) {
            showData(homeBean, presenter.formatHome(homeBean));
        }
        refreshSpot(homeBean == null);
    }

    /**
     * rootView must already be assigned before this runs, because the shadow view and, through
     * setupSearchBar, the black block are looked up from rootView.
     */
    private void initViews(View view) {
        statusLayout = (StatusLayout) ViewFinder.find(view, R.id.layout_status);
        shadowView = ViewFinder.find(rootView, R.id.view_shadow);
        setupSearchBar(view);
        recyclerView = (RecyclerView) ViewFinder.find(view, R.id.recycler_view);
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        formats = new ArrayList<>();
        adapter = new HomeFragmentAdapter(getContext(), formats, bannerListener, tagClickListener, actionClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Type 1 hides the search bar. Other types show it, with a 26dp top and 6dp bottom margin on
     * API 23 and above, and 9dp on both sides below that, where the black block is also adjusted.
     */
    private void setupSearchBar(View view) {
        View searchBar = ViewFinder.find(view, R.id.rl_search_spot);
        if (homeType == 1) {
            searchBar.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params;
            searchBar.setVisibility(View.VISIBLE);
            params = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
            if (Build.VERSION.SDK_INT >= 23) {
                params.topMargin = SystemInfo.dp2px(26.0F);
                params.bottomMargin = SystemInfo.dp2px(6.0F);
            } else {
                params.topMargin = SystemInfo.dp2px(9.0F);
                params.bottomMargin = SystemInfo.dp2px(9.0F);
                adjustBlackBlockHeight();
            }
        }
    }

    /**
     * Below API 23 on type 2, a black block the height of the status bar is shown from KitKat on,
     * and hidden before KitKat.
     */
    private void adjustBlackBlockHeight() {
        if (homeType == 2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            View view = ViewFinder.find(rootView, R.id.view_black_block);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).height = SystemInfo.statusBarHeight;
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A tap on the status layout, as after a failure, reloads with the loading view shown.
     */
    private void bindListeners(View view) {
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                refreshSpot(true);
            }
        });
        ViewFinder.find(view, R.id.rl_search_spot).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openSearch();
            }
        });

        setupScrollCallback();

        setupScrollShadow();
    }

    /**
     * 设置滚动callback
     */
    private void setupScrollShadow() {
        if (homeType == 2) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    View firstView = recyclerView.getChildAt(0);
                    if (firstView != null) {
                        int position = layoutManager.findFirstVisibleItemPosition();
                        if (position <= 0) {
                            int secondTop = firstView.getHeight() * (position + 1) - layoutManager.getDecoratedBottom(firstView);
                            shadowView.setVisibility(position == 0 && secondTop < 1 ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 滚动设置
     */
    private void setupScrollCallback() {
        if (homeType == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof HomeFragmentScrollListener) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    int lastPosition = -1;

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        View firstView = recyclerView.getChildAt(0);
                        if (firstView != null) {
                            int position = layoutManager.findFirstVisibleItemPosition();
                            if (position == lastPosition || position > 1) {
                                return;
                            }
                            ((HomeFragmentScrollListener) activity).onTopStateChanged(position == 0);
                            lastPosition = position;
                        }
                    }
                });
            }
        }
    }

    private void refreshSpot(boolean showLoading) {
        loadSpot(showLoading, spotId);
    }

    /**
     * A non-empty spot id is saved as the selected spot before fetching; an empty one leaves the
     * previously saved value unchanged.
     */
    public void loadSpot(boolean showLoading, String spotId) {
        if (!TextUtils.isEmpty(spotId)) {
            PreferenceUtil.put(KEY_SELECTED_SPOT_ID, (Object) spotId);
        }
        if (showLoading) {
            statusLayout.showLoading();
        }
        presenter.fetchHome(spotId);
    }


    /**
     * Called by the presenter with fresh or cached data; bean.data must be non-null because
     * hasPhone is read directly. When visible on type 1 with no phone, the check runs now.
     * Otherwise the pending flag records whether a check is owed, and onHiddenChanged still limits
     * it to type 1. The adapter's load state is reset before the new list is shown; a null format
     * list leaves the screen empty.
     */
    public void showData(HomeBean bean, ArrayList<HomeFormat> formats) {
        homeBean = bean;
        statusLayout.showContent();
        if (isVisible() && bean.data.hasPhone == 0 && homeType == 1) {
            checkBindPhone();
        } else {
            pendingPhoneCheck = bean.data.hasPhone == 0;
        }
        this.formats.clear();
        adapter.resetLoadState();
        if (formats != null) {
            this.formats.addAll(formats);
        }
        adapter.notifyDataSetChanged();
        bindSpotHeader();
    }

    /**
     * Only the destination home has a spot header; it stays untouched until the bean carries a
     * spot.
     */
    private void bindSpotHeader() {
        if (homeType != 2 || homeBean == null || homeBean.data == null || homeBean.data.spot == null) {
            return;
        }
        HomeBean.Data.SpotEntity spot = homeBean.data.spot;
        TextView tvName = (TextView) ViewFinder.find(rootView, R.id.tv_spot_name);
        tvName.setText(spot.name);
        TextView tvSummary = (TextView) ViewFinder.find(rootView, R.id.tv_spot_summary);
        tvSummary.setText(spot.summary);
    }

    private void openGoodComment() {
        Intent intent = new Intent(getActivity(), GoodCommentActivity.class);
        // Falls back to an empty spot id when no spot data has loaded.
        intent.putExtra(KEY_SPOT_ID, homeBean != null && homeBean.data != null && homeBean.data.spot != null ? homeBean.data.spot.spotId : "");
        intent.putExtra("title", getString(R.string.good_comment));
        startActivity(intent);
    }

    /**
     * spot_id is put twice; the second put overwrites the first with the loaded spot's id when
     * available, else the fragment's own spotId, and city_name is added only with spot data.
     */
    private void openPlayList() {
        Intent intent = new Intent(getContext(), NewPlayListActivity.class);
        String spotId = this.spotId;
        intent.putExtra("spot_id", this.spotId);
        if (homeBean != null && homeBean.data != null && homeBean.data.spot != null) {
            spotId = homeBean.data.spot.spotId;
            intent.putExtra("city_name", homeBean.data.spot.name);
        }
        intent.putExtra("spot_id", spotId);
        startActivity(intent);
    }

    private void openSearch() {
        if (getActivity() instanceof NewHomeActivity) {
            ((NewHomeActivity) getActivity()).openSearch();
        }
    }

    /**
     * Spot id and name extras are added only when spot data is loaded; the tab is always passed.
     */
    private void openSpotPlayListTab(int tabType) {
        Intent intent = new Intent(getActivity(), SpotPlayListActivity.class);
        intent.putExtra("extra_tab", tabType);
        if (homeBean != null && homeBean.data != null && homeBean.data.spot != null) {
            intent.putExtra("extra_spot_id", homeBean.data.spot.spotId);
            intent.putExtra("extra_spot_name", homeBean.data.spot.name);
        }
        startActivity(intent);
    }

    /**
     * Does nothing until data has loaded. A logged-in user without a demand (hasDemand 0) goes to
     * the demand editor and one with a demand goes to the itinerary. A user with no user id also
     * goes to the editor.
     */
    private void openDemand() {
        if (homeBean == null || homeBean.data == null) {
            return;
        }
        User user = UserSession.getInstance().getUser();
        if (null != user && !TextUtils.isEmpty(user.userId)) {
            if (homeBean.data.hasDemand == 0) {
                openEditDemand();
            } else {
                startActivity(new Intent(getActivity(), TailorMadeItineraryActivity.class));
            }
        } else {
            openEditDemand();
        }
    }

    /**
     * Same login rule as openDemand, using hasTalk: users with no id or no talk open the travel
     * assistant, and others open the host's talk screen.
     */
    private void onTalkClick() {
        if (homeBean == null || homeBean.data == null) {
            return;
        }
        User user = UserSession.getInstance().getUser();
        if (null != user && !TextUtils.isEmpty(user.userId)) {
            if (homeBean.data.hasTalk == 0) {
                openTravelAssistant();
            } else {
                if (getActivity() instanceof NewHomeActivity) {
                    ((NewHomeActivity) getActivity()).openTalk();
                }
            }
        } else {
            openTravelAssistant();
        }
    }

    private void openSpotPlayList() {
        Intent intent = new Intent(getActivity(), SpotPlayListActivity.class);
        if (homeBean != null && homeBean.data != null && homeBean.data.spot != null) {
            intent.putExtra("extra_spot_id", homeBean.data.spot.spotId);
            intent.putExtra("extra_spot_name", homeBean.data.spot.name);
        }
        startActivity(intent);
    }

    private void openEditDemand() {
        Intent toEditDemond = new Intent(getActivity(), EditDemandActivity.class);
        // show_city is set to true on every launch from this fragment.
        toEditDemond.putExtra("show_city", true);
        startActivity(toEditDemond);
    }

    private void openTravelAssistant() {
        startActivity(new Intent(getActivity(), TravelAssistantActivity.class));
    }

    public void showError() {
        statusLayout.showFailure();
    }

    public void showContent() {
        statusLayout.showContent();
    }

    /**
     * Required of the host by onAttach; the adapter reports banner clicks through it.
     */
    public interface HomeFragmentBannerOnClickListener {
        void onBannerClick(HomeBean.Data.AdCardList data);
    }

    /**
     * Optional; the host receives top-of-list changes only if it implements this.
     */
    public interface HomeFragmentScrollListener {
        void onTopStateChanged(boolean isTop);
    }

    /**
     * Needs a logged-in account user with a non-empty id. Ids are matched exactly against the
     * comma-split list, so "u1" does not match a stored "u12". The popup is posted to rootView so
     * it is shown after the current pass, and the id is saved right away so the popup appears only
     * once per user.
     */
    private void checkBindPhone() {
        com.zenteno.account.data.User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            String userId = user.userId;
            if (!TextUtils.isEmpty(userId)) {
                Logger.debug(TAG, "userId = " + userId);
                String showedBindPhoneStr = PreferenceUtil.getString(KEY_SHOWED_BIND_PHONE);
                Logger.debug(TAG, "showedBindPhoneStr = " + showedBindPhoneStr);
                if (TextUtils.isEmpty(showedBindPhoneStr) || !Arrays.asList(showedBindPhoneStr.split(",")).contains(userId)) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            PopupWindowManager.getInstance().showBindPhone(rootView, getActivity().getSupportFragmentManager());
                        }
                    });
                    saveShowedBindPhone(userId, showedBindPhoneStr);
                }
            }
        }
    }

    /**
     * Appends the id to the stored list; for example "u1,u2" plus "u3" becomes "u1,u2,u3", and an
     * empty list becomes just the id.
     */
    private void saveShowedBindPhone(String userId, String showedBindPhoneStr) {
        if (TextUtils.isEmpty(showedBindPhoneStr)) {
            PreferenceUtil.put(KEY_SHOWED_BIND_PHONE, (Object) userId);
        } else {
            PreferenceUtil.put(KEY_SHOWED_BIND_PHONE, (Object) (showedBindPhoneStr + "," + userId));
        }
    }

    /**
     * Unregisters the login receiver registered in onCreate, so no reload reaches a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.release();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginReceiver);
    }
}
