/*
 * Fetches the session user's balance list in the background and posts it to the fragment, keeping
 * the last parsed result for later filtering. Each successful load calls showDetail and then
 * updateTypeList on the main thread. filterItems works only on the kept result, so it returns an
 * empty list until a load has parsed one.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.IncomeDetail;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.IncomeListFragment;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailPresenter extends WeakHolder<IncomeListFragment> {

    private NilaiApi apiClient = new NilaiApi();
    private IncomeDetail incomeDetail;

    public IncomeDetailPresenter(IncomeListFragment holder) {
        super(holder);
    }

    /**
     * timeStamp is passed through to the balance request; the fragment shows the whole list it
     * gets and applies its type filter again (isAppend is not used).
     */
    public void loadIncomeDetail(final String timeStamp, final boolean isAppend) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // With no session user, no request is made and the fragment gets no callback.
                User u = UserSession.getInstance().getUser();
                if (u != null) {
                    ApiResponse response = apiClient.getBalanceList(u.userId, u.password, timeStamp);

                    if (response.isOk()) {
                        final IncomeDetail detail = response.toObject(IncomeDetail.class);
                        // This is assigned before the null check, so a body that fails to parse
                        // clears the earlier result and filterItems then returns an empty list.
                        incomeDetail = detail;

                        if (detail != null) {
                            final IncomeListFragment fragment = get();
                            if (fragment != null) {
                                AppContainer.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The detail is shown before the type list is rebuilt from
                                        // the same object.
                                        fragment.showDetail(detail);
                                        fragment.updateTypeList(detail);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    public IncomeDetail getIncomeDetail() {
        return incomeDetail;
    }

    /**
     * Type 0 means all items; any other value keeps only exact matches. For example, items of
     * types 1, 2, 2 filtered with type 2 give two items.
     */
    public List<IncomeDetail.IncomeDetailItem> filterItems(int type) {
        List<IncomeDetail.IncomeDetailItem> retItems;
        if (incomeDetail == null) {
            retItems = new ArrayList<>();

        } else if (type == 0) {
            // This is the list held by incomeDetail itself, so changing the returned list changes
            // the kept detail.
            retItems = incomeDetail.list;

        } else {
            retItems = new ArrayList<>();
            for (IncomeDetail.IncomeDetailItem item : incomeDetail.list) {
                if (item.type == type) {
                    retItems.add(item);
                }
            }
        }

        return retItems;
    }
}
