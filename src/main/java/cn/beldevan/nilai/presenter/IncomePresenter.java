/*
 * Fetches the session user's income summary in the background, keeps it for getIncome and posts it
 * to the activity on the main thread.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.IncomeActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.IncomeInfo;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class IncomePresenter extends WeakHolder<IncomeActivity> {

    private NilaiApi apiClient = new NilaiApi();
    private IncomeInfo income;

    public IncomePresenter(IncomeActivity holder) {
        super(holder);
    }

    public void loadIncome() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User u = UserSession.getInstance().getUser();
                // Nothing is requested and no callback follows when there is no session user.
                if (u != null) {
                    ApiResponse response = apiClient.getUserIncome(u.userId, u.password);

                    if (response.isOk()) {
                        final IncomeInfo info = response.toObject(IncomeInfo.class);
                        // Stored before the null check, so a body that fails to parse sets
                        // getIncome to null and skips the callback.
                        income = info;

                        if (info != null) {
                            final IncomeActivity holder = get();
                            // The holder is captured on the background thread, so the posted task
                            // uses that reference.
                            if (holder != null) {
                                AppContainer.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.showIncome(info);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    public IncomeInfo getIncome() {
        return income;
    }
}
