/*
 * Hosts one DestinationFragment in the window's content area and passes it the intent's
 * "open_action" integer as its mode, with 0 when the extra is missing.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.beldevan.nilai.fragment.DestinationFragment;

import com.zenteno.core.activity.BaseActivity;

/**
 * 目的地：DestinationFragment，"open_action" 为 1 时把选中的目的地（spot_id、name）作为结果返回
 */
public class DestinationActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a restore the fragment manager re-adds the old fragment,
        // so adding again would stack a second one.
        if (savedInstanceState == null) {
            DestinationFragment fragment = new DestinationFragment();
            fragment.setMode(getIntent().getIntExtra("open_action", 0));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
