/*
 * Shows one of five refund policy images full screen, chosen by the integer "refundPolicy" extra,
 * with a close button that finishes the activity.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.beldevan.nilai.R;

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
    }
}
