/*
 * Offers four choices and a close icon. Each choice opens the play editor through
 * Navigator.startPlayEdit with its own index from 0 to 3 and then finishes, so the chooser does
 * not stay under the editor. Close only finishes.
 */
package cn.beldevan.nilai.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.navigation.Navigator;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class PlayTypeActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_type);

        bindClickListeners();
    }

    /**
     * All five views must exist in activity_play_type, because each found view gets this activity
     * as its click listener.
     */
    private void bindClickListeners() {

        View food = ViewFinder.find(this, R.id.ll_food);
        View hotel = ViewFinder.find(this, R.id.ll_hotel);
        View spot = ViewFinder.find(this, R.id.ll_spot);
        View taste = ViewFinder.find(this, R.id.ll_taste);
        View close = ViewFinder.find(this, R.id.iv_close);

        food.setOnClickListener(this);
        hotel.setOnClickListener(this);
        spot.setOnClickListener(this);
        taste.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Passes the clicked view and this method's signature to MobileDispatcher before
        // dispatching on the id.
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlayTypeActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        int id = v.getId();
        // Any other id falls through the switch and does nothing.
        switch (id) {
            case R.id.ll_food:
                Navigator.startPlayEdit(0);
                finish();
                break;
            case R.id.ll_hotel:
                Navigator.startPlayEdit(1);
                finish();
                break;
            case R.id.ll_spot:
                Navigator.startPlayEdit(2);
                finish();
                break;
            case R.id.ll_taste:
                Navigator.startPlayEdit(3);
                finish();
                break;
            case R.id.iv_close:
                finish();
        }
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }
}
