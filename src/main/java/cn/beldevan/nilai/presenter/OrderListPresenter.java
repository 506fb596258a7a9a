/*
 * Drives one order-list page. It loads pages of orders for a single order status and sends
 * per-order actions: order message, guide agree, guide refuse with a score, guest pay confirm and
 * guide finish. Each request runs in a background task that reads the current user from
 * UserSession, calls NilaiApi, and posts the outcome to the fragment on the main thread. Any
 * failure of an action method goes to showEmptyState, which reports onRequestError; this includes
 * an empty orderId, a missing user, a null response and a non-OK response. Load failures go to
 * onOrdersFailed with the page number instead.
 */
package cn.beldevan.nilai.presenter;

import android.text.TextUtils;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.OrderListBean;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.OrderListPagerFragment;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class OrderListPresenter extends WeakHolder<OrderListPagerFragment> {

	/**
	 * Status filter fixed at construction and sent with every loadOrders request, so each
	 * presenter serves exactly one status tab.
	 */
	private int orderStatus;
    private NilaiApi api = new NilaiApi();

	public OrderListPresenter(OrderListPagerFragment fragment, int orderStatus) {
		super(fragment);
		this.orderStatus = orderStatus;
	}

	/**
	 * 加载订单
	 */
	public void loadOrders(final int page, final int size, final String direction, final int type) {

		// 获取信息
		AppContainer.runInBackground(new Runnable() {
			@Override
			public void run() {
				User user = UserSession.getInstance().getUser();
				// With no user or an empty userId, nothing is requested and the fragment receives
				// no callback at all, neither loaded nor failed.
				if(user != null && !TextUtils.isEmpty(user.userId)) {
					// The last argument is always "desc"; page, size, direction and type are
					// forwarded from the caller as given.
					ApiResponse response = api.getOrderList(user.userId, orderStatus, page, size, direction, type, "desc");
					if (response != null && response.isOk()) {
						final OrderListBean orders = response.toObject(OrderListBean.class);
						// A successful response whose body does not map to OrderListBean counts as
						// a failure for this page.
						if (orders == null) {
							// The page is handed back so the fragment knows which request failed;
							// a failure while loading page 3 calls onOrdersFailed(3).
							showLoadError(page);
						} else {
							showOrders(orders);
						}
					} else {
						showLoadError(page);
					}
				}
			}
		});
	}

	/* 显示订单 */
	private void showOrders(final OrderListBean orders) {
		AppContainer.postToMain(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs, since the fragment may be released after the
				// post was queued.
				if (get() != null)
					get().onOrderListLoaded(orders);
			}
		});
	}

	/* 加载错误 */
	private void showLoadError(final int page) {
		AppContainer.postToMain(new Runnable() {
			@Override
			public void run() {
				if (get() != null)
					get().onOrdersFailed(page);
			}
		});
	}

    /**
     * 发送消息删除订单
     */
	public void removeOrder(final int position, final String orderId) {
		// An empty or null orderId fails at once on the calling thread, and no background task is
		// started.
		if (TextUtils.isEmpty(orderId)) {
			showEmptyState();
			return;
		}
        // 获取信息
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                // As in payOrder and finishOrder, a missing session fails through showEmptyState.
                if (user == null) {
                    showEmptyState();
                    return;
                }
                ApiResponse response = api.sendOrderMsg(user.userId, orderId);
                if (response != null && response.isOk()) {
                    // If the fragment is already gone, showEmptyState is called, and it posts
                    // nothing because its own get() check fails too.
                    if (get() == null) {
                        showEmptyState();
                    } else {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (get() != null)
                                    get().onMessageSent(position);
                            }
                        });
                    }
                } else {
                    showEmptyState();
                }
            }
        });
    }

    /**
     * The single error path for the action methods, called from either the caller's thread or a
     * background task. The outer get() check skips posting when no fragment is held, and the inner
     * check covers the fragment going away before the post runs.
     */
    private void showEmptyState() {
        if (get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (get() != null)
                        get().onRequestError();
                }
            });
        }
    }

    /**
     * 向导确认订单
     */
    public void confirmOrder(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            showEmptyState();
            return;
        }
        // 获取信息
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
            	User user = UserSession.getInstance().getUser();
		        // Same as removeOrder: a missing session fails through showEmptyState.
		        if (user == null) {
		            showEmptyState();
		            return;
		        }
		        // Agrees to the order as the guide; only an OK response leads to onApproveSuccess.
		        ApiResponse response = api.guideAgreeOrder(user.userId, orderId);
                if (response != null && response.isOk()) {
                    if (get() == null) {
                        showEmptyState();
                    } else {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (get() != null)
                                    get().onApproveSuccess();
                            }
                        });
                    }
                } else {
                    showEmptyState();
                }
            }
        });
    }

    /**
     * 向导拒绝订单
     */
    public void rateOrder(final String orderId, final String score) {
        if (TextUtils.isEmpty(orderId)) {
            showEmptyState();
            return;
        }
        // 获取信息
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                // Same as removeOrder: a missing session fails through showEmptyState.
                if (user == null) {
                    showEmptyState();
                    return;
                }
                // The score string is forwarded unparsed to guideRefuseOrder, and an OK response
                // is reported through onRejectSuccess.
                ApiResponse response = api.guideRefuseOrder(user.userId, orderId, score);
                if (response != null && response.isOk()) {
                    if (get() == null) {
                        showEmptyState();
                    } else {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (get() != null)
                                    get().onRejectSuccess();
                            }
                        });
                    }
                } else {
                    showEmptyState();
                }
            }
        });
    }

    /**
     * 支付
     */
    public void payOrder(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            showEmptyState();
            return;
        }
        // 获取信息
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                if(user == null) {
                    showEmptyState();
                } else {
                    // Unlike the other actions, this call sends the session user's stored password
                    // along with the userId.
                    ApiResponse response = api.guestConfirmPay(user.userId, user.password, orderId);
                    if (response != null && response.isOk()) {
                        if (get() == null) {
                            showEmptyState();
                        } else {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Success is reported through onCommentSuccess, carrying the
                                    // same orderId that was sent.
                                    if (get() != null)
                                        get().onCommentSuccess(orderId);
                                }
                            });
                        }
                    } else {
                        showEmptyState();
                    }
                }
            }
        });
    }

    /**
     * 向导完成
     */
    public void finishOrder(final String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            showEmptyState();
            return;
        }
        // 获取信息
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                if(user == null) {
                    showEmptyState();
                    return;
                } else {
                    // An OK response is reported through onRequestSucceed, which takes no
                    // arguments.
                    ApiResponse response = api.finishGuideService(user.userId, orderId);
                    if (response != null && response.isOk()) {
                        if (get() == null) {
                            showEmptyState();
                        } else {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (get() != null)
                                        get().onRequestSucceed();
                                }
                            });
                        }
                    } else {
                        showEmptyState();
                    }
                }
            }
        });
    }

}
