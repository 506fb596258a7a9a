/*
 * Shows a list of coupons passed in as JSON, lets the user pick one and returns the whole list as
 * JSON with the pick marked. The extra key EXTRA_SELECT_COUPON_LIST is used for both input and
 * output. The adapter shares the coupons list instance, so loadCoupons fills that list in place
 * and then notifies the adapter. The starting selection is the first coupon whose currentSelected
 * is 1.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.CouponListAdapter;
import cn.beldevan.nilai.data.Coupon;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;

import com.alibaba.fastjson.JSONArray;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponListActivity extends BaseActivity {

  public static final String EXTRA_SELECT_COUPON_LIST = "extra_select_coupon_list";

  private ActionToolBar actionBar;
  private ArrayList<Coupon> coupons;
  private CouponListAdapter couponAdapter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_coupon_list);

    initViews();
    loadCoupons();
    setToolbarListener();
  }

  private void initViews() {
    actionBar = ViewFinder.find(this, R.id.action_bar);
    RecyclerView recyclerView = ViewFinder.find(this, R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    coupons = new ArrayList<>();
    // The adapter gets this same list object, which is why loadCoupons changes it in place instead
    // of replacing it.
    couponAdapter = new CouponListAdapter(this, coupons, true);
    recyclerView.setAdapter(couponAdapter);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
  }

  private void loadCoupons() {
    String stringExtra = getIntent().getStringExtra(EXTRA_SELECT_COUPON_LIST);
    ArrayList<Coupon> list = (ArrayList<Coupon>) JSONArray.parseArray(stringExtra, Coupon.class);
    coupons.clear();
    coupons.addAll(list);
    // The first coupon flagged currentSelected 1 becomes the pre-selected row, or -1 if none is
    // flagged.
    couponAdapter.setSelectedPosition(findSelectedIndex(list));
    couponAdapter.notifyDataSetChanged();
  }

  private void setToolbarListener() {
    actionBar.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right) {
          // The confirm button returns the result; back closes without one, so the caller gets
          // RESULT_CANCELED.
          confirmSelection();
        } else if (id == R.id.btn_back) {
          finish();
        }
      }
    });
  }

  private void confirmSelection() {
    int selectedPosition = couponAdapter.getSelectedPosition();
    Intent data = new Intent();
    data.putExtra(EXTRA_SELECT_COUPON_LIST, JSONArray.toJSONString(markSelected(selectedPosition)));
    setResult(RESULT_OK, data);
    finish();
  }

  /**
   * Rewrites every flag, so at most one coupon carries 1. For example, index 2 of 4 gives flags
   * 0,0,1,0, and -1 clears them all. The shared list itself is changed and returned.
   */
  private List<Coupon> markSelected(int selectedIndex) {
    for (int i = 0; i < coupons.size(); i++) {
      coupons.get(i).currentSelected = (i == selectedIndex ? 1 : 0);
    }
    return coupons;
  }

  /**
   * Returns the first match only, so if the input flags several coupons, the lowest index wins.
   */
  private int findSelectedIndex(ArrayList<Coupon> list) {
    int index = 0;
    for (index = 0; index < list.size(); ++index) {
      if (list.get(index).currentSelected == 1) {
        return index;
      }
    }
    return -1;
  }


}
