/*
 * After a payment, sends the reservation id and its source to the server in a background task. On
 * an OK response it moves the success screen on with goToOrderDetail on the main thread. A missing
 * user or a non-OK response produces no callback.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.PaySucceedActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

/**
 * 支付成功界面框架
 * 
 */
public class PaymentPresenter extends WeakHolder<PaySucceedActivity> {

	private NilaiApi api = new NilaiApi();
	
	public PaymentPresenter(PaySucceedActivity host) {
		super(host);
	}

	/**
	 * 提交支付
	 */
	public void submitPayment(final String reserveId, final String source) {
		AppContainer.runInBackground(new Runnable() {
			@Override
			public void run() {
                User user = UserSession.getInstance().getUser();
				// Expects a logged-in user; without a session nothing is submitted.
				if (user == null) {
					return;
				}
				// The session user's id goes first, followed by reserveId and source exactly as
				// the caller passed them.
				ApiResponse response = api.getReserveInfoWithSource(user.userId, reserveId, source);
				if (response.isOk()) {
					// The activity is read once here, and that same reference is used later inside
					// the posted runnable.
					final PaySucceedActivity view = get();
					if (view != null) {
						AppContainer.postToMain(new Runnable() {
							@Override
							public void run() {
								view.goToOrderDetail();
							}
						});
					}
				}
			}
		});
	}

}
