/*
 * Hosts a GoodCommentFragment in the shared fragment-host layout. The toolbar title comes from the
 * "title" extra, and the GoodCommentFragment.SPOT_ID extra is passed to the fragment.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.fragment.GoodCommentFragment;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

/**
 * 好评当地人：标题取自 "title"，列表为 "spotId" 目的地的好评（空则全部）
 */
public class GoodCommentActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        ActionToolBar toolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        toolBar.setTitle(getIntent().getStringExtra("title"));
        // Skipped on recreation, because the fragment manager restores the fragment already added
        // to frame_layout.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, GoodCommentFragment.newInstance(getIntent().getStringExtra(GoodCommentFragment.SPOT_ID)))
                    .commit();
        }
    }
}
