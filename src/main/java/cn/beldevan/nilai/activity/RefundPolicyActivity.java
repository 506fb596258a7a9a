/*
 * Shows one of five refund policy images full screen, chosen by the integer "refundPolicy" extra,
 * with a close button that finishes the activity. Opened with a quote ("quick", from
 * QuickListActivity) it lists the policies instead, and the one picked goes back in the quote with
 * result 204.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.RefundPolicyAdapter;
import cn.beldevan.nilai.enums.PolicyLevel;
import cn.beldevan.nilai.model.Quick;
import cn.beldevan.nilai.model.QuickAttri;
import cn.beldevan.nilai.utils.Constants;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class RefundPolicyActivity extends BaseActivity {

    /**
     * Indexed by refundPolicy - 1, so policy 1 maps to index 0 and policy 5 to index 4.
     */
    private static final int[] POLICY_IMAGES = new int[] {
            R.drawable.i_refundpoliceimage_1,
            R.drawable.i_refundpoliceimage_2,
            R.drawable.i_refundpoliceimage_3,
            R.drawable.i_refundpoliceimage_4,
            R.drawable.i_refundpoliceimage_5
    };


    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_policy);

        // When the extra is missing, the value defaults to policy 1, the first image.
        int refundPolicy = getIntent().getIntExtra("refundPolicy", 1);

        ImageView imageView = (ImageView) ViewFinder.find(this, R.id.iv_image_content);
        ViewFinder.find(this, R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/RefundPolicyActivity$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                finish();
            }
        });

        // policies are numbered from 1
        if (refundPolicy <= 5 && refundPolicy >= 1) {
            imageView.setBackgroundResource(POLICY_IMAGES[refundPolicy - 1]);
        }

        Quick quick = (Quick) getIntent().getSerializableExtra("quick");
        if (quick != null) {
            showPicker(quick);
        }
    }

    private void showPicker(final Quick quick) {
        String[] contents = getResources().getStringArray(R.array.refund_policy_contents);
        List<QuickAttri> policies = new ArrayList<>();
        for (int level = PolicyLevel.LEVEL_LOOSE; level <= PolicyLevel.LEVEL_UNSUPPORTED; level++) {
            QuickAttri policy = new QuickAttri();
            policy.setId(level);
            policy.setName(PolicyLevel.getLevelName(level));
            policy.setContent(contents[level - 1]);
            policy.setCheck(level == quick.getRefundPolicy());
            policies.add(policy);
        }
        // 758: the row at arg1 was picked
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.MSG_REFUNDPOLICY_ITEM_CLICK) {
                    quick.setRefundPolicy(msg.arg1 + 1);
                    setResult(204, new Intent().putExtra("quick", quick));
                    finish();
                }
            }
        };
        ListView listView = (ListView) ViewFinder.find(this, R.id.lv_refund_policy);
        listView.setAdapter(new RefundPolicyAdapter(this, handler, policies, null));
        listView.setVisibility(View.VISIBLE);
    }
}
