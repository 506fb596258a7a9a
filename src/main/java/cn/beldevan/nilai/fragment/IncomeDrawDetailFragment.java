/*
 * Shows one withdrawal record: the amount, then a type label and a type-specific layout filled
 * from the record's detail. The record comes from the "detailItem" parcelable argument set by
 * newInstance and is rendered in onViewCreated through showItem. setItem can swap the record,
 * after which showItem redraws it. The host must be an IncomeDetailActivity, whose back handling
 * is used by the back button.
 */
package cn.beldevan.nilai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.IncomeDetailActivity;
import cn.beldevan.nilai.data.IncomeDetail;
import cn.beldevan.nilai.views.ActionToolBar;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own toolbar clicks; only the back button id is acted on.
 */
public class IncomeDrawDetailFragment extends BaseFragment implements View.OnClickListener {
    private IncomeDetailActivity activity;
    private IncomeDetail.IncomeDetailItem item;
    private TextView typeText;
    private FrameLayout detailContainer;
    private TextView moneyText;

    /**
     * The record is stored under "detailItem", the key onCreate reads back.
     */
    public static IncomeDrawDetailFragment newInstance(IncomeDetail.IncomeDetailItem item) {
        IncomeDrawDetailFragment fragment = new IncomeDrawDetailFragment();
        Bundle data = new Bundle();
        data.putParcelable("detailItem", item);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an IncomeDetailActivity.
        activity = (IncomeDetailActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, as newInstance guarantees; a null record is allowed and makes
        // showItem do nothing.
        item = getArguments().getParcelable("detailItem");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_income_draw_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((ActionToolBar) ViewFinder.find(view, R.id.action_tool_bar)).setOnClickListener(this);
        // The text views and container are cached for showItem, which runs only after they are
        // found.
        typeText = (TextView) ViewFinder.find(view, R.id.tv_type);
        moneyText = (TextView) ViewFinder.find(view, R.id.tv_money);
        detailContainer = (FrameLayout) ViewFinder.find(view, R.id.frame_layout);
        showItem();
    }

    /**
     * Needs the views from onViewCreated. The amount is always shown. Detail types 1 to 4 pick the
     * Alipay, inland bank, PayPal and overseas layouts. Any other type, or a null detail, leaves
     * the type label and container as they were.
     */
    public void showItem() {
        if (item == null) {
            return;
        }
        moneyText.setText(getString(R.string.rmb_string, item.price));
        IncomeDetail.IncomeDetailItem.DrawDetail detail = item.detail;
        if (detail != null) {
            if (detail.type == 1) {
                showAlipayDetail(item);
            } else if (detail.type == 2) {
                showInlandDetail(item);
            } else if (detail.type == 3) {
                showPaypalDetail(item);
            } else if (detail.type == 4) {
                showOverseasDetail(item);
            }
        }
    }

    /**
     * Each show method clears the container first, so calling showItem again replaces the layout
     * instead of stacking a second one. The null-detail return leaves the label set and the
     * container empty.
     */
    private void showOverseasDetail(IncomeDetail.IncomeDetailItem item) {
        typeText.setText(R.string.draw_type_overseas);
        detailContainer.removeAllViews();
        IncomeDetail.IncomeDetailItem.DrawDetail detail = item.detail;
        if (detail == null) {
            return;
        }
        // Inflating with the container as root attaches the layout and returns the container, so
        // the finds below search within it.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_income_draw_detail_overseas, detailContainer);
        ((TextView) ViewFinder.find(v, R.id.tv_status)).setText(detail.status);
        ((TextView) ViewFinder.find(v, R.id.tv_date)).setText(detail.date);
        ((TextView) ViewFinder.find(v, R.id.tv_name)).setText(detail.name);
        ((TextView) ViewFinder.find(v, R.id.tv_country)).setText(detail.bankCountry);
        ((TextView) ViewFinder.find(v, R.id.tv_swift_code)).setText(detail.bankSwift);
        ((TextView) ViewFinder.find(v, R.id.tv_iban)).setText(detail.bankIban);
        ((TextView) ViewFinder.find(v, R.id.tv_account)).setText(detail.no);
        ((TextView) ViewFinder.find(v, R.id.tv_address)).setText(detail.bankAddress);
    }

    private void showPaypalDetail(IncomeDetail.IncomeDetailItem item) {
        typeText.setText(R.string.draw_type_paypal);
        detailContainer.removeAllViews();
        IncomeDetail.IncomeDetailItem.DrawDetail detail = item.detail;
        if (detail == null) {
            return;
        }
        // The PayPal layout shows only status, date and account number.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_income_draw_detail_payple, detailContainer);
        ((TextView) ViewFinder.find(v, R.id.tv_status)).setText(detail.status);
        ((TextView) ViewFinder.find(v, R.id.tv_date)).setText(detail.date);
        ((TextView) ViewFinder.find(v, R.id.tv_accounts)).setText(detail.no);
    }

    private void showInlandDetail(IncomeDetail.IncomeDetailItem item) {
        typeText.setText(R.string.draw_type_inland);
        detailContainer.removeAllViews();
        IncomeDetail.IncomeDetailItem.DrawDetail detail = item.detail;
        if (detail == null) {
            return;
        }
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_income_draw_detail_inland, detailContainer);
        ((TextView) ViewFinder.find(v, R.id.tv_status)).setText(detail.status);
        ((TextView) ViewFinder.find(v, R.id.tv_date)).setText(detail.date);
        ((TextView) ViewFinder.find(v, R.id.tv_name)).setText(detail.name);
        ((TextView) ViewFinder.find(v, R.id.tv_bank)).setText(detail.bankName);
        ((TextView) ViewFinder.find(v, R.id.tv_account)).setText(detail.no);
        ((TextView) ViewFinder.find(v, R.id.tv_bank_address)).setText(String.format("%s  %s", detail.bankProvince, detail.bankCity));
        ((TextView) ViewFinder.find(v, R.id.tv_subsidiary_bank)).setText(detail.bankSubbranch);
    }

    private void showAlipayDetail(IncomeDetail.IncomeDetailItem item) {
        typeText.setText(R.string.draw_type_alipay);
        detailContainer.removeAllViews();
        IncomeDetail.IncomeDetailItem.DrawDetail detail = item.detail;
        if (detail == null) {
            return;
        }
        // The Alipay layout shows status, date, account name and account number.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_income_draw_detail_alipay, detailContainer);
        ((TextView) ViewFinder.find(v, R.id.tv_status)).setText(detail.status);
        ((TextView) ViewFinder.find(v, R.id.tv_date)).setText(detail.date);
        ((TextView) ViewFinder.find(v, R.id.tv_name)).setText(detail.name);
        ((TextView) ViewFinder.find(v, R.id.tv_accounts)).setText(detail.no);
    }

    /**
     * Replaces the record without redrawing; call showItem afterwards to see the change.
     */
    public void setItem(IncomeDetail.IncomeDetailItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is wrapped in a list and passed, with this method's class path, name
        // and signature, to the dispatcher before the click is handled.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/IncomeDrawDetailFragment", "onClick",
                "onClick(Landroid/view/View;)V");
        // Only btn_back is handled, and it defers to the host activity's back handling; any other
        // id is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                activity.onBackPressed();
                break;
        }
    }
}
