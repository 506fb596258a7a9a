/*
 * Shows a refreshable list of income entries loaded by a presenter, with a toolbar popup that
 * filters the list by query type. The presenter is created in onCreate and asked for data at the
 * end of onViewCreated and on each swipe. showDetail and updateTypeList are public entry points
 * that take an IncomeDetail result, one to fill the list and one to reapply the filter named in
 * the title. The ViewFlipper switches between the list (child 0) and an empty-state view (child
 * 1). The type popup is built on the first title tap and reused, and whether it is open decides
 * what row taps and back do.
 */
package cn.beldevan.nilai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.IncomeDetailActivity;
import cn.beldevan.nilai.adapter.IncomeDetailAdapter;
import cn.beldevan.nilai.data.IncomeDetail;
import cn.beldevan.nilai.presenter.IncomeDetailPresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class IncomeListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; attaching to any other activity type throws
     * ClassCastException.
     */
    private IncomeDetailActivity activity;
    private IncomeDetailPresenter presenter;
    private ActionToolBar toolBar;
    private ViewFlipper viewFlipper;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter at creation; showDetail refills it in place and then
     * calls notifyDataSetChanged.
     */
    private List<IncomeDetail.IncomeDetailItem> items;
    private IncomeDetailAdapter adapter;
    /**
     * Null until the first showTypeList call that finds loaded data, then kept for the fragment's
     * lifetime.
     */
    private ListPopupWindow listPopup;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (IncomeDetailActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new IncomeDetailPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_income_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        toolBar = (ActionToolBar) view.findViewById(R.id.action_tool_bar);
        // Draws the default title with a down arrow; the arrow points up while the type popup is
        // open.
        updateTitleArrow(true);
        toolBar.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.rl_empty).findViewById(R.id.tv_text)).setText(R.string.income_no_date);

        viewFlipper = (ViewFlipper) ViewFinder.findView(view, R.id.view_flipper);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.action_tool_bar_background_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe reloads with false, unlike the first load in onViewCreated, which passes
                // true.
                presenter.loadIncomeDetail("", false);
            }
        });
        RecyclerView recyclerView = (RecyclerView) ViewFinder.findView(view, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<>();
        adapter = new IncomeDetailAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                List<Object> args = new ArrayList<>();
                args.add(adapterView);
                args.add(view);
                args.add(Integer.valueOf(i));
                args.add(Long.valueOf(l));
                MobileDispatcher.monitorListener(args, "",
                        "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                // A row tap while the type popup is open only closes the popup, so the same tap
                // does not also open a detail.
                if (listPopup != null && listPopup.isShowing()) {
                    listPopup.dismiss();
                } else {
                    List<IncomeDetail.IncomeDetailItem> incomeDetailItems = adapter.getItems();
                    if (incomeDetailItems != null && incomeDetailItems.size() != 0 && incomeDetailItems.size() >= i) {
                        IncomeDetail.IncomeDetailItem item = incomeDetailItems.get(i);
                        // Only type 2 rows open a detail; a type 2 row without detail data shows a
                        // data-error toast, and rows of other types ignore the tap.
                        if (item.detail == null && item.type == 2) {
                            ToastUtils.showShort(getString(R.string.data_error));
                        } else if (item.type == 2) {
                            activity.showDetail(item);
                        }
                    }
                }
            }
        });

        presenter.loadIncomeDetail("", true);
    }

    /**
     * Stops the spinner first so it ends even for a null result. A null result leaves the list and
     * view as they were, and an empty list switches to the empty view without clearing items.
     */
    public void showDetail(IncomeDetail incomeDetail) {
        refreshLayout.setRefreshing(false);
        if (incomeDetail != null) {
            if (incomeDetail.list.size() == 0) {
                showEmpty();
            } else {
                showContent();
                items.clear();
                items.addAll(incomeDetail.list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/fragment/IncomeListFragment", "onClick",
                "onClick(Landroid/view/View;)V");
        // The toolbar's single listener receives clicks for both its title and its back button;
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.tv_action_bar_title:
                toggleTypeList();
                break;
            case R.id.btn_back:
                goBack();
                break;
        }
    }

    /**
     * Back closes an open type popup first and only hands control to the activity when no popup is
     * showing.
     */
    public void goBack() {
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
        } else {
            activity.handleBack();
        }
    }

    private void toggleTypeList() {
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
        } else {
            showTypeList();
            // Rewrites the title with the default text and an up arrow after showing; the dismiss
            // listener restores the down arrow.
            updateTitleArrow(false);
        }
    }

    private void showTypeList() {
        // Nothing opens until the presenter holds a result, since the type entries come from it.
        if (presenter.getIncomeDetail() != null) {
            if (listPopup == null) {
                listPopup = new ListPopupWindow(toolBar.getContext());
                // The entries and adapter come from the result present on the first call; the
                // popup is not rebuilt for later results.
                final List<IncomeDetail.QueryTypeList> queryTypeList = presenter.getIncomeDetail().queryTypeList;
                final IncomeTypeAdapter typeAdapter = new IncomeTypeAdapter(getContext(), queryTypeList);
                listPopup.setAdapter(typeAdapter);
                listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        List<Object> args = new ArrayList<>();
                        args.add(adapterView);
                        args.add(view);
                        args.add(Integer.valueOf(i));
                        args.add(Long.valueOf(l));
                        MobileDispatcher.monitorListener(args, "",
                                "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                        listPopup.dismiss();
                        // Re-selecting the current entry only closes the popup. Entry 0 restores
                        // the default title, while others show their own name, which
                        // updateTypeList later matches to recover the key.
                        if (typeAdapter.getSelectedIndex() != i) {
                            typeAdapter.setSelectedIndex(i);
                            toolBar.setTitle(i == 0 ? activity.getString(R.string.income_list) : queryTypeList.get(i).name);
                            filterByType(queryTypeList.get(i).key);
                        }
                    }
                });
                listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateTitleArrow(true);
                    }
                });
                // Modal popup anchored to the toolbar; width -1 is MATCH_PARENT, so it spans the
                // anchor's width.
                listPopup.setModal(true);
                listPopup.setAnchorView(toolBar);
                listPopup.setWidth(-1);
                listPopup.setForceIgnoreOutsideTouch(false);
            }
            listPopup.show();
        }
    }

    /**
     * Replaces the title with the default income-list text plus an arrow icon. Unit 1 in
     * applyDimension is dip, so the icon gap is 8dp in pixels, for example 24 px at density 3.
     */
    private void updateTitleArrow(boolean down) {
        toolBar.setTitleWithIcon(activity.getString(R.string.income_list),
                down ? R.drawable.arrow_drop_down : R.drawable.arrow_drop_up,
                (int) TypedValue.applyDimension(1, 8, getResources().getDisplayMetrics()));
    }

    public void showEmpty() {
        viewFlipper.setDisplayedChild(1);
    }

    public void showContent() {
        viewFlipper.setDisplayedChild(0);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the popup window from outliving the fragment.
        if (listPopup != null && listPopup.isShowing()) listPopup.dismiss();
        super.onDestroy();
    }

    /**
     * Reapplies the filter named by the current title to a new result. A title matching no entry
     * from index 1 on falls back to key "0", and a null or empty type list does nothing.
     */
    public void updateTypeList(IncomeDetail incomeDetail) {
        if (incomeDetail != null && incomeDetail.queryTypeList != null && incomeDetail.queryTypeList.size() != 0) {
            List<IncomeDetail.QueryTypeList> typeLists = incomeDetail.queryTypeList;
            String title = toolBar.getTitleTextView().getText().toString();
            String key = "0";
            // entry 0 is the unfiltered list, so matching starts at 1
            for (int i = 1; i < typeLists.size(); i++) {
                if (title.equals(typeLists.get(i).name)) {
                    key = typeLists.get(i).key;
                    break;
                }
            }
            filterByType(key);
        }
    }

    /**
     * Asks the presenter for items matching the numeric type key; a key that is not an integer
     * string makes Integer.valueOf throw NumberFormatException. An empty match clears the shown
     * list and switches to the empty view.
     */
    private void filterByType(String type) {
        refreshLayout.setRefreshing(false);
        List<IncomeDetail.IncomeDetailItem> details = presenter.filterItems(Integer.valueOf(type));
        if (details.size() == 0) {
            items.clear();
            adapter.notifyDataSetChanged();
            showEmpty();
        } else {
            showContent();
            // Non-empty matches go to the adapter through setItems instead of being copied into
            // the items field.
            adapter.setItems(details);
            adapter.notifyDataSetChanged();
        }
    }
}
