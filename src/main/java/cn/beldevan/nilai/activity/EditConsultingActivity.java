/*
 * Lets the user write a question and an optional city, and shows the other party's logo and name
 * from the intent. The send button checks the question, turns the city into a sentence through a
 * string resource, sets RESULT_OK with "__text" and "__content", hides the keyboard and finishes.
 * A click with id btn_back finishes with no result.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.ViewFinder;

/**
 * 首次咨询: 写下要咨询的问题和想去的城市, 以 __text 和 __content 返回给咨询页发送
 */
public class EditConsultingActivity extends BaseActivity implements View.OnClickListener {

    private EditText textEdit;
    private EditText cityEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_consulting);
        Intent intent = getIntent();
        ActionToolBar actionToolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        actionToolBar.setTitle(getString(R.string.edit_consulting_title));
        actionToolBar.setOnClickListener(this);
        String logo = intent.getStringExtra("__logo");
        // A missing or empty "__logo" leaves the view's default image.
        if (!TextUtils.isEmpty(logo)) {
            ((SimpleDraweeView) ViewFinder.findView(this, R.id.dv_logo)).setImageURI(Uri.parse(logo));
        }
        ((TextView) ViewFinder.findView(this, R.id.tv_name)).setText(intent.getStringExtra("__user_name"));
        textEdit = ViewFinder.findView(this, R.id.et_text);
        cityEdit = ViewFinder.findView(this, R.id.et_city);
        // The city field is prefilled from "__service_city", so the user can keep it or change it.
        cityEdit.setText(intent.getStringExtra("__service_city"));
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_send) {
            String text = textEdit.getText().toString().trim();
            // The text is trimmed first, so a question of only spaces counts as empty: a toast is
            // shown and no result is set.
            if (text.length() == 0) {
                ToastUtils.showShort(getString(R.string.edit_consulting_text_empty));
                return;
            }
            String city = cityEdit.getText().toString().trim();
            Intent data = new Intent();
            data.putExtra("__text", text);
            // An empty city gives an empty "__content". Otherwise the city, for example "Tokyo",
            // is put into the edit_consulting_city_content format string.
            data.putExtra("__content", city.length() == 0 ? "" : getString(R.string.edit_consulting_city_content, city));
            setResult(RESULT_OK, data);
            KeyboardUtils.hideKeyboard(textEdit);
            finish();
        }
    }
}
