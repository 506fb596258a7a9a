/*
 * Shows the user's orders in one of two forms, chosen by the intent. Without a status extra, it
 * shows a tabbed OrderListFragment opened at the given index, for the role read from preferences.
 * With a status extra, it shows an OrderListPagerFragment for that single status, and the status
 * text also becomes the title.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.OrderListFragment;
import cn.beldevan.nilai.fragment.OrderListPagerFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.image.ViewFinder;

/**
 * 我的订单。{@link #createIndexIntent} 打开按状态分页的列表（页序见 {@link OrderListFragment}），订单归属按
 * “我的”页当前的角色；{@link #createStatusIntent} 只列出一个状态的订单。
 */
public class OrderListActivity extends BaseActivity {

    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_OWNER_TYPE = "ownerType";
    private static final String EXTRA_STATUS = "status";

    /**
     * Leaves the status extra unset, which is what makes onCreate pick the tabbed list.
     */
    public static Intent createIndexIntent(Context context, int index) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        return intent;
    }

    /**
     * Setting the status selects the single-status list. ownerType is passed through as given, and
     * onCreate falls back to 1 when it is absent.
     */
    public static Intent createStatusIntent(Context context, int ownerType, String status) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra(EXTRA_OWNER_TYPE, ownerType);
        intent.putExtra(EXTRA_STATUS, status);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        Intent intent = getIntent();
        String status = intent.getStringExtra(EXTRA_STATUS);

        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_bar);
        toolBar.setTitle(status == null ? getString(R.string.order_list_title) : status);
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    finish();
                }
            }
        });

        // The fragment is added only on a fresh start because the fragment manager restores it
        // after recreation.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (status == null) {
                // The index defaults to 0, the first page, when the intent carries none.
                fragment = OrderListFragment.newInstance(getOwnerType(), intent.getIntExtra(EXTRA_INDEX, 0));
            } else {
                fragment = OrderListPagerFragment.newInstance(intent.getIntExtra(EXTRA_OWNER_TYPE, 1), status);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        }
    }

    /**
     * “我的”页保存的角色（MineTabFragment.USER_ROLE_KEY，未保存时为用户类型）：1 游客，2 当地人
     */
    private static int getOwnerType() {
        User user = UserSession.getInstance().getUser();
        // A stored role takes precedence. With no stored value the user's type is used, or 1 when
        // nobody is logged in.
        int role = PreferenceUtil.getInt("user_role_key", user == null ? 1 : user.type);
        // Any value other than 2 is treated as 1, so a stored 0 or 3 still lists tourist orders.
        return role == 2 ? 2 : 1;
    }
}
