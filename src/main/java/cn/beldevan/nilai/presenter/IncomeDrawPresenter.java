/*
 * Loads the session user's withdrawal account data and submits withdrawals, both on background
 * threads. loadIncomeDraw keeps the parsed account data for getIncomeDraw and only signals the
 * activity, which reads the data back. submitDraw sends the selected entry and posts only the
 * returned status. It leaves the kept account data unchanged.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.IncomeDrawActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.IncomeDraw;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.CryptoUtils;

public class IncomeDrawPresenter extends WeakHolder<IncomeDrawActivity> {

    private NilaiApi apiClient = new NilaiApi();
    private IncomeDraw incomeDraw;

    public IncomeDrawPresenter(IncomeDrawActivity holder) {
        super(holder);
    }

    public void loadIncomeDraw() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User u = UserSession.getInstance().getUser();

                // Nothing is loaded while no session user is present.
                if (u == null) {
                    return;
                }
                ApiResponse response = apiClient.getEncashAccount(u.userId, u.password);

                if (response.isOk()) {
                    // The field is assigned even when parsing yields null, which replaces any
                    // earlier result.
                    incomeDraw = response.toObject(IncomeDraw.class);

                    // The holder is checked before posting and again inside the task, because the
                    // activity can be released in between.
                    if (incomeDraw != null && get() != null) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                IncomeDrawActivity holder = get();
                                if (holder != null) {
                                    holder.loadExistingDraw();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void submitDraw(final IncomeDraw.IncomeDrawList selectedDraw, final String loginPass) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User u = UserSession.getInstance().getUser();
                // Without a session user the withdrawal is dropped silently.
                if (u == null) {
                    return;
                }
                // The login password is sent in the form returned by CryptoUtils.encrypt, not as
                // typed.
                String encoded = CryptoUtils.encrypt(loginPass);

                // The entry's type is passed separately, alongside the whole selected entry.
                ApiResponse response = apiClient.submitEncash(u.userId, encoded,
                        selectedDraw.type, selectedDraw);

                // Here only a null response is rejected, not a failed one. Any body that parses as
                // IncomeDraw reaches onWithdrawResult with its status.
                if (response != null) {
                    final IncomeDraw drawResult = response.toObject(IncomeDraw.class);

                    if (drawResult != null) {
                        final IncomeDrawActivity holder = get();
                        if (holder != null) {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    holder.onWithdrawResult(drawResult.status);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public IncomeDraw getIncomeDraw() {
        return incomeDraw;
    }
}
