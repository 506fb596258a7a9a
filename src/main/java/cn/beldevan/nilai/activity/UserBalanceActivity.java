/*
 * Shows the logged-in user's account balance. getData() starts one network request tagged
 * NET_USERBALANCE through the base class's getDataFromTask, and the result arrives in handle(),
 * which writes it into the label bound by ButterKnife. The request is only sent when a network is
 * available. The title bar reuses the shared sub-menu views, with the back area closing the
 * screen.
 */
package cn.beldevan.nilai.activity;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

public class UserBalanceActivity extends BaseActivity {


    // *********************************************
    // ************* Global Constant ***************
    // *********************************************

    static String TAG = UserBalanceActivity.class.getSimpleName();


    // *********************************************
    // ************* Global Variable ***************
    // *********************************************

    RelativeLayout rl_sub_menu;
    TextView tv_sub_title1, tv_sub_title2, tv_sub_next;

    @InjectView(R.id.tv_userbalance_balance)
    TextView tv_userbalance_balance;

    @Override
    protected void refreshDefault() {

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_userbalance);
        // ButterKnife must run after setContentView, because the injector looks the label up in
        // the inflated layout.
        ButterKnife.inject(this);
    }

    @Override
    protected void findViewById() {
        rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
        tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
        tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
        tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
    }

    @Override
    protected void setListener() {
        rl_sub_menu.setOnClickListener(this);
        tv_sub_next.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // Without a network no request is made and the balance label keeps its layout text.
        if (CommonUtils.hasNetwork(context)) {
            // The request map holds a single request under key 0. It queries the balance endpoint
            // with the user id and the login user's password as query parameters.
            SparseArray<Request> reqs = new SparseArray<>();
            req = new Request();
            req.paramers = "";
            req.host = "https://api.travel-guide.example/rest";
            req.path = "/user/getBalance?userId=" + Constants.userId + "&password=" + myApplication.loginUser.getPassword();
            reqs.put(0, req);
            getDataFromTask(context, Constants.NET_USERBALANCE, reqs, null, true, true, false);
        }
    }

    @Override
    protected void process() {
        tv_sub_title1.setText("我的余额");
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setVisibility(View.GONE);
        // The button gets its "exchange" label, but it stays hidden, as hidden by the line above.
        tv_sub_next.setText("兑换");

        handler.sendEmptyMessage(684);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_sub_menu:
                finishAnim();
                break;
        }
    }

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 625:
                    int freshType = msg.arg1;
                    break;
            }
        }
    };

    @Override
    public void handle(int tag, Object object) {
        super.handle(tag, object);
        switch (tag) {
            case Constants.NET_USERBALANCE:
                // A non-null result is treated as the balance string and shown as is. A null
                // result shows the failure toast only when the network is down; a null with the
                // network up changes nothing on screen.
                if (object != null) {
                    String balance = (String) object;
                    tv_userbalance_balance.setText(balance);
                    LogUtil.i(TAG, "NET_COUPONLIST|balance|" + balance);
                } else if (!CommonUtils.hasNetwork(context)) {
                    CommonUtils.showToast(context, "获取余额失败！");
                }
                break;
        }
    }
}
