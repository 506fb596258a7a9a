/*
 * Lets the user fill in a quick quote for another user and hands it to SpeedinessMadePresenter,
 * keyed by the id from the "guide_user_id" extra. onCreate parses the "json" extra into a
 * ToUserInfo for the title, then refills the form from any quote the presenter has cached under
 * that same id. Submitting checks the two required fields, builds a Quick from the form and passes
 * it to the presenter with that id. showSubmitFailed only shows a toast.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Quick;
import cn.beldevan.nilai.data.ToUserInfo;
import cn.beldevan.nilai.presenter.SpeedinessMadePresenter;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

/**
 * 快速定制：当地人给对方报价。Extras "json"（对方的ToUserInfo）和 "guide_user_id"（对方的id，报价发给他）。
 */
public class SpeedinessMadeActivity extends BaseActivity implements View.OnClickListener {

    private SpeedinessMadePresenter presenter = new SpeedinessMadePresenter(this);

    /**
     * Id of the other user, read once from the extras; it keys both the cached-quote lookup and
     * the save, so the form loads and saves under the same id.
     */
    private String guestId;
    private ToUserInfo userInfo;

    private EditText priceEdit, adultEdit, childEdit, reachDateEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speediness_made);
        guestId = getIntent().getStringExtra("guide_user_id");
        // userInfo can end up null, so each use below checks it before reading toUser or user.
        userInfo = JSON.parseObject(getIntent().getStringExtra("json"), ToUserInfo.class);

        TextView titleText = ViewFinder.find(this, R.id.tv_title);
        if (userInfo != null && userInfo.toUser != null) {
            titleText.setText(userInfo.toUser.name);
        }
        priceEdit = ViewFinder.find(this, R.id.et_price);
        adultEdit = ViewFinder.find(this, R.id.et_adult_count);
        childEdit = ViewFinder.find(this, R.id.et_child_count);
        reachDateEdit = ViewFinder.find(this, R.id.et_reach_date);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Refills the form from a cached quote for this id; the counts are ints, so they are
        // turned back into text, e.g. 2 adults shows as "2".
        Quick quick = presenter.loadCachedQuick(guestId);
        if (quick != null) {
            priceEdit.setText(quick.price);
            adultEdit.setText(String.valueOf(quick.adultCount));
            childEdit.setText(String.valueOf(quick.childCount));
            reachDateEdit.setText(quick.reachDate);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            // Price and adult count are required; child count may be left empty, and reach date is
            // taken as typed, even if empty.
            if (TextUtils.isEmpty(priceEdit.getText()) || TextUtils.isEmpty(adultEdit.getText())) {
                Toast.makeText(this, R.string.speediness_made_required, Toast.LENGTH_SHORT).show();
                return;
            }
            Quick quick = new Quick();
            quick.price = priceEdit.getText().toString();
            quick.adultCount = Integer.parseInt(adultEdit.getText().toString());
            // An empty child field counts as zero children.
            quick.childCount = TextUtils.isEmpty(childEdit.getText()) ? 0 : Integer.parseInt(childEdit.getText().toString());
            quick.reachDate = reachDateEdit.getText().toString();
            // The city is the other user's service city; with no user info it stays null.
            quick.city = userInfo == null || userInfo.user == null ? null : userInfo.user.serviceCity;
            presenter.saveQuick(quick, guestId);
        }
    }

    /**
     * Public so a failed submit can be reported from outside the activity; it only shows a toast.
     */
    public void showSubmitFailed() {
        Toast.makeText(this, R.string.speediness_made_failed, Toast.LENGTH_SHORT).show();
    }
}
