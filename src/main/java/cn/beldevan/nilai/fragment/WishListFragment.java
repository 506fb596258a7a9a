/*
 * Shows the logged-in user's favorites of one type in a lazily created list, loaded through
 * WishListController, with a StatusLayout for the loading and failure states. onFavoriteLoaded and
 * showError are the result callbacks. The host can switch the adapter into edit mode and read the
 * checked ids. After acting on them it calls refresh, which clears the selection and reloads
 * without a loading indicator.
 */
package cn.beldevan.nilai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.WishListAdapter;
import cn.beldevan.nilai.data.Favorite;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.decoration.ColorDividerDecoration;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.WishListController;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.StatusLayout;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class WishListFragment extends LazyFragment {

    private static final String ARG_TYPE = "args_type";
    /**
     * Type value passed to both the adapter and the controller; TYPE_DEFAULT is used when the
     * argument is missing.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_DEFAULT = 2;
    public static final int TYPE_THREE = 3;

    private WishListController<WishListFragment> presenter;

    private StatusLayout statusLayout;
    private int type;
    private WishListAdapter adapter;

    private List<Favorite.FavoriteList> favoriteLists;

    /**
     * Saved in onAttach and used to build the adapter.
     */
    private Context context;

    public static WishListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        WishListFragment fragment = new WishListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setContentView(R.layout.fragment_wish_list_pager);
        type = getArguments().getInt(ARG_TYPE, TYPE_DEFAULT);
        // The views are built before loadData, which needs statusLayout, and the controller is
        // created before the call that uses it.
        initRecyclerView();
        initListeners();
        presenter = new WishListController<>(this);

        loadData(true);
    }

    /**
     * @param isFirstTimeToLoad 是否显示 loading 提示
     */
    private void loadData(boolean isFirstTimeToLoad) {
        User user = UserSession.getInstance().getUser();
        // With no logged-in user, nothing is requested and the status layout keeps its current
        // state.
        if (user != null) {
            if (isFirstTimeToLoad) {
                statusLayout.showLoading();
            }
            presenter.loadFavorite(user.userId, type);
        }
    }


    /**
     * 界面初始化 recycler view
     */
    private void initRecyclerView() {
        statusLayout = (StatusLayout) findViewById(R.id.layout_status);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        float dividerHeightInDp = 16;
        float dividerHeight = SystemInfo.dpToPx(dividerHeightInDp);
        ColorDividerDecoration decoration = new ColorDividerDecoration(0, dividerHeight);
        recyclerView.addItemDecoration(decoration);

        favoriteLists = new ArrayList<>();
        // The adapter shares favoriteLists, so later changes to that list show up after
        // notifyDataSetChanged.
        adapter = new WishListAdapter(context, favoriteLists, type);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                loadData(true);
            }
        });
    }

    public void setEditMode(boolean mode) {
        // Before onFragmentCreated the adapter is null and the call is ignored.
        if (adapter != null) {
            adapter.setEditMode(mode);
        }
    }

    public void onFavoriteLoaded(Favorite favorite) {
        statusLayout.showContent();
        List<Favorite.FavoriteList> data = favorite.favoriteList;
        // The shared list is cleared and refilled rather than reassigned, so the adapter keeps
        // seeing the same object, and each result replaces the previous contents instead of adding
        // to them.
        if (!favoriteLists.isEmpty()) {
            favoriteLists.clear();
        }
        favoriteLists.addAll(data);
        adapter.notifyDataSetChanged();
    }

    public void showError() {
        statusLayout.showFailure();
    }

    public LinkedHashSet<String> getSelectedIds() {
        // Returns null until the adapter exists.
        return adapter == null ? null : adapter.getCheckedIds();
    }

    /**
     * 清除选择并刷新心愿列表，不显示 loading 提示
     */
    public void refresh() {
        // Needs the adapter, so it is only valid after onFragmentCreated; passing false skips the
        // loading indicator.
        adapter.clearSelection();
        loadData(false);
    }

}
