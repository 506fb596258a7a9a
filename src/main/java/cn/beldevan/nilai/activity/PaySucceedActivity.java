/*
 * Lets the user choose one source from a comma-separated list passed in the orderSource extra,
 * then submit it with the orderNo extra through PaymentPresenter. onCreate must call initViews
 * before loadSources, because the grid's SourceAdapter has to exist before the split sources are
 * added to it. SourceAdapter keeps the chosen position: the grid click listener writes it and the
 * submit button reads it back. The back action and the see-order button both open
 * OrderDetailActivity for the same order and finish; the home button opens NewHomeActivity and
 * finishes.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.PaymentPresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.InScrollGridView;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class PaySucceedActivity extends BaseActivity {
    public static final String ORDER_SOURCE_KEY = "orderSource";
    public static final String ORDER_NO_KEY = "orderNo";

    private PaymentPresenter presenter;

    private ActionToolBar toolBar;
    private InScrollGridView gridView;
    private TextView seeOrderView;
    private TextView goHomeView;
    private TextView submitView;

    private SourceAdapter sourceAdapter;
    private String orderNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_succeed);

        presenter = new PaymentPresenter(this);

        initViews();
        setListeners();
        loadSources();
    }

    private void loadSources() {
        Intent intent = getIntent();
        String sourceString = intent.getStringExtra(ORDER_SOURCE_KEY);
        orderNo = intent.getStringExtra(ORDER_NO_KEY);

        // The extra must be present. String.split drops trailing empty parts, so "a,b," gives two
        // sources, while an empty string gives one empty source, which submit rejects with a
        // toast.
        String[] sources = sourceString.split(",");
        sourceAdapter.addAll(sources);
        sourceAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        toolBar = (ActionToolBar) ViewFinder.find(this, R.id.action_tool_bar);
        gridView = (InScrollGridView) ViewFinder.find(this, R.id.grid_view);

        seeOrderView = (TextView) ViewFinder.find(this, R.id.tv_see_order);
        goHomeView = (TextView) ViewFinder.find(this, R.id.tv_go_home);
        submitView = (TextView) ViewFinder.find(this, R.id.tv_submit);

        sourceAdapter = new SourceAdapter(this, R.layout.item_pay_succeed, new ArrayList<String>());
        gridView.setAdapter(sourceAdapter);
    }

    private void setListeners() {
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Only the back button id is handled, and it leads to the order detail instead of
                // just finishing.
                switch (v.getId()) {
                    case R.id.btn_back:
                        goToOrderDetail();
                        break;
                    default:
                        break;
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Object> list = new ArrayList<>();
                list.add(parent);
                list.add(view);
                list.add(Integer.valueOf(position));
                list.add(Long.valueOf(id));
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PaySucceedActivity$2",
                        "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                // Storing the index and then notifying makes getView redraw every row with only
                // this position checked.
                sourceAdapter.setSelectedIndex(position);
                sourceAdapter.notifyDataSetChanged();
            }
        });

        seeOrderView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                goToOrderDetail();
            }
        });

        goHomeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startActivity(new Intent(PaySucceedActivity.this, NewHomeActivity.class));
                finish();
            }
        });

        submitView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // selectedIndex starts at 0, so without any tap the first source is the one
                // submitted.
                String selectedSource = sourceAdapter.getSelectedSource();
                if (TextUtils.isEmpty(selectedSource)) {
                    ToastUtils.showShort(getString(R.string.no_order_source));
                    return;
                }

                presenter.submitPayment(orderNo, selectedSource);
            }
        });
    }

    public void goToOrderDetail() {
        Intent intent = new Intent(PaySucceedActivity.this, OrderDetailActivity.class);
        intent.putExtra(ORDER_NO_KEY, orderNo);
        startActivity(intent);
        finish();
    }

    /**
     * Renders each source as a radio button and tracks a single selected position.
     */
    class SourceAdapter extends ArrayAdapter<String> {
        private int itemLayout;
        private List<String> sources;
        private int selectedIndex;

        public SourceAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.itemLayout = resource;
            // The same list is ArrayAdapter's backing list, so items added through addAll are also
            // seen by getSelectedSource.
            this.sources = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView, and the radio state is
            // set from selectedIndex each time.
            View itemView = LayoutInflater.from(getContext()).inflate(itemLayout, null);
            RadioButton radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);

            // 控制圆点选中状态
            radioButton.setChecked(selectedIndex == position);
            radioButton.setText(getItem(position));
            return itemView;
        }

        public String getSelectedSource() {
            // Reads the backing list at the stored index, which is 0 until a row is clicked.
            return sources.get(selectedIndex);
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }
    }
}
