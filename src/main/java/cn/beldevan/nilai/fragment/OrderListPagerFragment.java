/*
 * Shows one tab of a paged order list, filtered by an owner type and a status string from the
 * fragment arguments, and turns taps on list items into order actions. Loads go out through
 * OrderListPresenter.loadOrders, and results come back through the public callbacks such as
 * onOrderListLoaded and onOrdersFailed. Those callbacks update the shared orderList, the adapter's
 * header and footer, and the StatusLayout. The fields page, loading and hasMore gate every load: a
 * reset sets page to 1, each successful load increments it, and scrolling only asks for more while
 * hasMore is true and nothing is loading. needReload makes onLazyStart reload from page 1 when the
 * tab is shown again.
 */
package cn.beldevan.nilai.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.CommentRatingActivity;
import cn.beldevan.nilai.activity.FillOrderActivity;
import cn.beldevan.nilai.activity.OrderDetailActivity;
import cn.beldevan.nilai.activity.OrderListActivity;
import cn.beldevan.nilai.adapter.OrderListAdapter;
import cn.beldevan.nilai.data.OrderListBean;
import cn.beldevan.nilai.decoration.ColorDividerDecoration;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.OrderListPresenter;
import cn.beldevan.nilai.views.StatusLayout;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrderListPagerFragment extends LazyFragment {

  /**
   * Bundle key for the owner type int, which goes to the presenter and to
   * OrderListActivity.createStatusIntent.
   */
  public static final String KEY_ORDER_OWNER_TYPE = "mOrderOwnerType";

  public static final String KEY_ORDER_STATUS = "orderStatus";

  /**
   * Extra key used by every intent that opens another screen for a single order.
   */
  private static final String KEY_ORDER_NO = "orderNo";

  private static final String TAG = OrderListPagerFragment.class.getSimpleName();

  private OrderListPresenter presenter;

  private SwipeRefreshLayout refreshLayout;

  private StatusLayout statusLayout;

  private RecyclerView recyclerView;


  /**
   * Handed to the adapter once in initViews and afterwards only changed in place with clear and
   * addAll, never reassigned.
   */
  private ArrayList<OrderListBean.List.OrderList> orderList;

  private OrderListAdapter adapter;

  private int ownerType;

  private String orderStatus;

  /**
   * Set once initView runs; refresh does nothing before that, because the views, adapter and list
   * are still null until then.
   */
  private boolean viewCreated;

  /**
   * Set before leaving for another screen, and by refresh; consumed by onLazyStart.
   */
  private boolean needReload;

  /**
   * Next page number to request: 1 replaces the header and rows, and any higher value appends
   * rows. Incremented only by onOrderListLoaded.
   */
  private int page = 1;

  private boolean hasMore = true;

  /**
   * Refreshed on every scroll event and read when scrolling goes idle.
   */
  private int lastVisiblePosition;

  /**
   * True from loadData until a load or failure callback; it blocks scroll paging and the
   * status-layout retry click.
   */
  private boolean loading;

  private LinearLayoutManager layoutManager;

  /**
   * Reason picked in the open denial dialog; reset to "" each time a dialog opens so an earlier
   * pick does not carry over.
   */
  private String denialReason;

  public static OrderListPagerFragment newInstance(int i, String status) {
    Bundle args = new Bundle();
    args.putInt(KEY_ORDER_OWNER_TYPE, i);
    args.putString(KEY_ORDER_STATUS, status);
    OrderListPagerFragment fragment = new OrderListPagerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // Requires the arguments set by newInstance; without them the bundle is null.
    ownerType = bundle.getInt(KEY_ORDER_OWNER_TYPE);
    orderStatus = bundle.getString(KEY_ORDER_STATUS);
    // The "进行中" tab starts with paging off, and checkHasMore never turns it back on, so that tab
    // only ever shows page 1.
    if (TextUtils.equals("进行中", orderStatus)) {
      hasMore = false;
    }

    presenter = new OrderListPresenter(this, ownerType);
  }

  /**
   * initViews must run before setListeners and loadData, since both dereference the views and the
   * adapter it creates.
   */
  @Override protected void initView(Bundle savedInstanceState) {
    viewCreated = true;
    setContentView(R.layout.fragment_order_list_pager);

    initViews();

    setListeners();

    loadData();
  }

  @Override protected void onLazyStart() {
    super.onLazyStart();
    Logger.debug(TAG, "onFragmentStartLazy");
    // Reloads only when something flagged the data as stale, so switching tabs alone does not
    // refetch.
    if (needReload) {
      page = 1;
      loadData();
      needReload = false;
    }
  }

  /**
   * Requests pages of 20, which matches the 20-row threshold in checkHasMore. On page 1 the swipe
   * spinner is stopped and the full loading state is shown instead; later pages keep the current
   * rows visible.
   */
  private void loadData() {
    loading = true;
    if (page == 1) {
      refreshLayout.setRefreshing(false);
      statusLayout.showLoading();
    }

    presenter.loadOrders(page, 20, orderStatus, 1);
  }

  private void initViews() {
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

    statusLayout = (StatusLayout) findViewById(R.id.layout_status);

    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    orderList = new ArrayList<>();
    adapter = new OrderListAdapter(getContext(), orderList, itemClickListener, viewOrderListListener);

    recyclerView.addItemDecoration(new ColorDividerDecoration(0xffebebeb, 0, SystemInfo.dp2px(0.5f)));
    recyclerView.setAdapter(adapter);
    // Assumes the layout gives the RecyclerView a LinearLayoutManager; any other manager fails
    // this cast.
    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
  }

  private void setListeners() {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Load the next page once scrolling stops on the last item
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
            lastVisiblePosition + 1 == adapter.getItemCount() &&
            hasMore && !loading) {
          loadData();
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
      }
    });

    // Acts as a retry from the failure or empty state, and is ignored while a load is running.
    statusLayout.setOnClickListener(new NoDoubleClickListener() {
      @Override public void onDebouncedClick(View v) {
        if (!loading) {
          page = 1;
          loadData();
        }
      }
    });

    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        page = 1;
        loadData();
      }
    });
  }

  /**
   * Action codes come from the view tag set on each item button. Codes 2 and 8 to 10 all go to
   * presenter.removeOrder. Code 7 calls finishOrder with no confirmation, and code 3 or any
   * unlisted code only shows a toast.
   */
  private void handleOrderAction(int position, int action, OrderListBean.List.OrderList order) {
    switch (action) {
      case 1:
        openFillOrder(order.order.orderNo);
        break;
      case 2:
        processOrder(position, order.order.orderNo);
        break;
      case 4:
        showPayDialog(order.order.orderNo);
        break;
      case 5:
        showAgreeDialog(order.order.orderNo);
        break;
      case 6:
        showDenialDialog(order);
        break;
      case 7:
        confirmOrder(order.order.orderNo);
        break;
      case 8:
      case 9:
      case 10:
        processOrder(position, order.order.orderNo);
        break;
      case 11:
        openCommentRating(order.order.orderNo);
        break;
      default:
        ToastUtils.showShort("oops，请先在订单详情界面操作");
        break;
    }
  }

  /**
   * Only the positive button calls the presenter; its outcome arrives through the callbacks below.
   */
  private void showPayDialog(final String orderNo) {
    new AlertDialog.Builder(getContext())
      .setTitle(R.string.dialog_confirm_pay)
      .setMessage(R.string.dialog_confirm_pay_message)
      .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

        @Override public void onClick(DialogInterface dialog, int which) {
          presenter.payOrder(orderNo);
        }
      })
      .setNegativeButton(R.string.dialog_cancel, null)
      .show();
  }

  private void confirmOrder(String orderNo) {
    presenter.finishOrder(orderNo);
  }

  /**
   * Flags a reload first, so the list refetches page 1 when the tab becomes visible after the
   * rating screen closes.
   */
  private void openCommentRating(String orderNo) {
    needReload = true;
    Intent intent = new Intent(getContext(), CommentRatingActivity.class);
    intent.putExtra(KEY_ORDER_NO, orderNo);
    startActivity(intent);
  }

  /**
   * Passes the list position along with the order number to presenter.removeOrder.
   */
  private void processOrder(int position, String orderNo) {
    presenter.removeOrder(position, orderNo);
  }

  private void showAgreeDialog(final String orderNo) {
    new AlertDialog.Builder(getContext())
      .setTitle(R.string.dialog_agree_order)
      .setMessage(R.string.dialog_agree_order_sure)
      .setPositiveButton(R.string.dialog_agree, new DialogInterface.OnClickListener() {

        @Override public void onClick(DialogInterface dialog, int which) {
          presenter.confirmOrder(orderNo);
        }
      })
      .setNegativeButton(R.string.dialog_cancel, null)
      .show();
  }

  /**
   * Choices come from splitting cancelReason.reason on commas, so "a,b,c" gives three options;
   * cancelReason.info becomes the message under the custom title.
   */
  private void showDenialDialog(final OrderListBean.List.OrderList order) {
    denialReason = "";
    OrderListBean.List.OrderList.CancelReason cancelReason = order.cancelReason;
    final String[] reasons = cancelReason.reason.split(",");
    String info = cancelReason.info;

    View view = LayoutInflater.from(getContext())
      .inflate(R.layout.dialog_order_detail_title, null);

    TextView title = (TextView) ViewFinder.findView(view, R.id.tv_dialog_title);

    TextView message = (TextView) ViewFinder.findView(view, R.id.tv_dialog_message);

    title.setText(R.string.dialog_denial_order_title);
    message.setText(info);

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    builder.setCustomTitle(view);

    // A checked index of -1 preselects nothing, so denialReason stays "" until the user picks one.
    builder.setSingleChoiceItems(reasons, -1, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        denialReason = reasons[which];
      }
    });

    // No listener here: a listener set through setPositiveButton would close the dialog on every
    // click. The listener is instead attached in onShow, once getButton can return the button.
    builder.setPositiveButton(R.string.dialog_confirm, null);
    builder.setNegativeButton(R.string.dialog_cancel, null);
    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override public void onShow(DialogInterface dialogInterface) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            List<Object> list = new ArrayList<>();
            list.add(view);
            MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/OrderListPagerFragment$9$1",
                "onClick", "onClick(Landroid/view/View;)V");
            // With nothing picked the dialog stays open and only a toast appears.
            if (TextUtils.isEmpty(denialReason)) {
              ToastUtils.showShort(getString(R.string.dialog_select_denial_reason));
            }
            else {
              presenter.rateOrder(order.order.orderNo, denialReason);
              dialog.dismiss();
            }

          }
        });
      }
    });

    dialog.show();
  }

  /**
   * Flags a reload so that returning from the fill-order screen refetches page 1.
   */
  public void openFillOrder(String orderNo) {
    needReload = true;
    Intent intent = new Intent(getContext(), FillOrderActivity.class);
    intent.putExtra(KEY_ORDER_NO, orderNo);
    startActivity(intent);
  }

  /**
   * Does not fetch anything itself. It empties the rows and footer, shows the empty state and
   * marks needReload, so the next onLazyStart loads page 1. Clearing loading unblocks the retry
   * click and scroll paging.
   */
  public void refresh() {
    if (viewCreated) {
      if (loading) {
        loading = false;
      }
      needReload = true;
      page = 1;
      statusLayout.showEmpty();
      adapter.clearFooter();
      orderList.clear();
      adapter.notifyDataSetChanged();
    }
  }

  public void onOrderListLoaded(OrderListBean list) {
    List<OrderListBean.List> groups = list.list;
    if (groups == null) {
      groups = new ArrayList<>();
    }
    // An empty or null group list shows the empty state only on page 1. On a later page it falls
    // through, the loop runs over nothing, and page still advances.
    if (page == 1 && (groups == null || groups.size() == 0)) {
      statusLayout.showEmpty();
      loading = false;
      refreshLayout.setRefreshing(false);
    }
    else {
      for (OrderListBean.List group : groups) {
        if (group == null) {
          continue;
        }

        // A response made of only the "即将开始" group clears the header and rows first, so rows from
        // an earlier load are not left above the new footer.
        if (group.title.equalsIgnoreCase("即将开始")) {
          if (groups.size() == 1) {
            adapter.clearHeader();
            orderList.clear();
          }

          handleUpcomingGroup(group);

        }
        else {
          handleOrderGroup(group);
        }
      }
      // Incremented only after every group is handled, so handleOrderGroup still sees page 1 and
      // replaces rows instead of appending.
      page++;
      loading = false;
      refreshLayout.setRefreshing(false);
    }
  }

  /**
   * Page 1 replaces the header and all rows and picks content or empty state; later pages only
   * append rows and update hasMore.
   */
  private void handleOrderGroup(OrderListBean.List group) {
    if (page == 1) {
      checkHasMore(group.orderList);
      adapter.setHeader(group);
      orderList.clear();
      orderList.addAll(group.orderList);
      adapter.notifyDataSetChanged();

      if (orderList.size() > 0) {
        statusLayout.showContent();
      }
      else {
        statusLayout.showEmpty();
      }
    }
    else {
      checkHasMore(group.orderList);
      orderList.addAll(group.orderList);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * An empty or null upcoming group leaves the footer and status state unchanged.
   */
  private void handleUpcomingGroup(OrderListBean.List group) {
    if (group.orderList != null && group.orderList.size() != 0) {
      statusLayout.showContent();
      adapter.setFooter(group);
    }
  }

  /**
   * Example: 20 rows on a normal tab sets hasMore true; 19 rows sets it false and scroll paging
   * stops.
   */
  private void checkHasMore(List<OrderListBean.List.OrderList> list) {
    // A full page of 20 turns paging back on, except on the "进行中" tab, which never paginates.
    if (list.size() < 20) {
      hasMore = false;
    }
    else if (!TextUtils.equals("进行中", orderStatus)) {
      hasMore = true;
    }
  }

  public void onOrdersFailed(int which) {
    loading = false;
    refreshLayout.setRefreshing(false);
    // A which of 1 swaps the whole list for the failure state; any other value only toasts and
    // keeps the current rows.
    if (which == 1) {
      statusLayout.showFailure();
    }
    else {
      ToastUtils.showShort(getString(R.string.request_error));
    }
  }

  public void onMessageSent(int position) {
    ToastUtils.showShort(getString(R.string.send_msg_succeed));
    // Clears the buttons of just the row at that position, without reloading the list.
    adapter.clearOperateButtons(position);
  }

  /**
   * Approval changes order states, so the list is reloaded from page 1.
   */
  public void onApproveSuccess() {
    ToastUtils.showShort("批准成功");
    page = 1;
    loadData();
  }

  public void onRejectSuccess() {
    ToastUtils.showShort("拒绝成功");
    page = 1;
    loadData();
  }

  public void onRequestError() {
    ToastUtils.showShort(getString(R.string.request_error));
  }

  /**
   * Goes through openCommentRating, which also flags a reload for when the user returns.
   */
  public void onCommentSuccess(String orderNo) {
    openCommentRating(orderNo);
  }

  public void onRequestSucceed() {
    // getString needs an attached fragment, so a callback that arrives after the fragment detaches
    // is dropped.
    if (getActivity() != null) {
      ToastUtils.showShort(getString(R.string.request_succeed));
      page = 1;
      loadData();
    }
  }

  /**
   * Views with id rv_order_list carry the order number as their plain tag and open the detail
   * screen. Any other view must carry three keyed tags holding the action code, row position and
   * order item, which go to handleOrderAction.
   */
  NoDoubleClickListener itemClickListener = new NoDoubleClickListener() {

    @Override public void onDebouncedClick(View v) {
      if (v.getId() == R.id.rv_order_list) {
        String orderNo = (String) v.getTag();
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtra(KEY_ORDER_NO, orderNo);
        startActivity(intent);
      }
      else {
        int action = (int) v.getTag(R.id.tag_order_list_item_type);
        int position = (int) v.getTag(R.id.tag_order_list_item_position);
        OrderListBean.List.OrderList orderItem = (OrderListBean.List.OrderList) v.getTag(R.id.tag_order_list_item);
        handleOrderAction(position, action, orderItem);
      }
    }
  };

  /**
   * The view's tag holds an order number, which goes into OrderListActivity.createStatusIntent
   * with this tab's owner type.
   */
  NoDoubleClickListener viewOrderListListener = new NoDoubleClickListener() {

    @Override public void onDebouncedClick(View v) {
      String orderNo = (String) v.getTag();
      Intent intent = OrderListActivity.createStatusIntent(getContext(), ownerType, orderNo);
      startActivity(intent);
    }
  };

  @Override public void onDestroy() {
    super.onDestroy();
    // Releases the presenter created in onCreate.
    if (presenter != null) {
      presenter.release();
    }
  }
}
