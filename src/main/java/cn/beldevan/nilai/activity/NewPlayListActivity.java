/*
 * Hosts a PlayListFragment that shows either the plays of one user or the plays of a destination,
 * chosen by the intent extras. A non-empty "user_id" gives the fixed "mine" title. Otherwise
 * "city_name", when present, is put in front of the list title. Only the user id and the spot id
 * are passed to the fragment; the city name is used for the title alone.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.fragment.PlayListFragment;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

/**
 * 玩法列表：目的地的玩法（"spot_id"、"city_name"），或某个用户发布的玩法（"user_id"）
 */
public class NewPlayListActivity extends BaseActivity {

    /**
     * 列表变化时由 PlayListFragment 通知（可为空）
     */
    public Callback callback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        String userId = getIntent().getStringExtra("user_id");
        String spotId = getIntent().getStringExtra("spot_id");
        String cityName = getIntent().getStringExtra("city_name");
        ActionToolBar toolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        if (!TextUtils.isEmpty(userId)) {
            toolBar.setTitle(getString(R.string.play_list_mine));
        } else {
            toolBar.setTitle(TextUtils.isEmpty(cityName) ? getString(R.string.play_list_title) : cityName + getString(R.string.play_list_title));
        }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one, and adding it again would stack a second list on top.
        if (savedInstanceState == null) {
            PlayListFragment fragment = new PlayListFragment();
            fragment.setQueryParams(userId, spotId, null, null);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }

    public interface Callback {
        void refreshList();

        void loadData();

        void clearList();

        void notifyChanged();
    }
}
