/*
 * Hosts a list fragment and a detail fragment in one frame and switches between them with fragment
 * transactions. The list is placed in the frame on create, and showDetail is the entry to the
 * detail of one item. Back presses go either to the list's onBack or back to the list, and
 * handleBack runs the default back behavior without the override.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.IncomeDetail;
import cn.beldevan.nilai.fragment.IncomeDrawDetailFragment;
import cn.beldevan.nilai.fragment.IncomeListFragment;

import com.zenteno.core.activity.BaseActivity;

public class IncomeDetailActivity extends BaseActivity {

    private IncomeListFragment listFragment;
    private IncomeDrawDetailFragment detailFragment;

    private static final String TAG_LIST = "income_list";
    private static final String TAG_DETAIL = "income_detail";

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);

        if (savedInstanceState != null) {
            listFragment = (IncomeListFragment) getSupportFragmentManager().findFragmentByTag(TAG_LIST);
            detailFragment = (IncomeDrawDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_DETAIL);
        }
        if (listFragment == null) {
            listFragment = new IncomeListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_layout, listFragment, TAG_LIST);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    /**
     * The detail fragment is created once, from the first item. On later calls it is already
     * added, so it receives the new item through setItem and then showItem.
     */
    public void showDetail(IncomeDetail.IncomeDetailItem item) {
        if (detailFragment == null) {
            detailFragment = IncomeDrawDetailFragment.newInstance(item);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!detailFragment.isAdded()) {
            transaction.add(R.id.frame_layout, detailFragment, TAG_DETAIL);
        } else {
            transaction.show(detailFragment);
            detailFragment.setItem(item);
            detailFragment.showItem();
        }
        transaction.hide(listFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

    }

    /**
     * While the list is visible, the back press goes to its onBack. While the detail is visible, a
     * transaction brings the list back, and otherwise nothing happens.
     */
    @Override public void onBackPressed() {
        if (listFragment != null && listFragment.isVisible()) {
            listFragment.goBack();
        } else if (detailFragment != null && detailFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(detailFragment).show(listFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.commit();
        }
    }

    public void handleBack() {
        super.onBackPressed();
    }

}
