/*
 * Edits one free-text value: the caller passes title, hint and current content as extras, and
 * confirm returns the trimmed text under "content" with RESULT_OK.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.views.ActionToolBar;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

/**
 * 补充说明: 编辑一段文字, 以 content 返回
 */
public class AddContentActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_content);
        Intent intent = getIntent();
        ActionToolBar actionToolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        actionToolBar.setTitle(intent.getStringExtra("title"));
        actionToolBar.setOnClickListener(this);
        contentEdit = ViewFinder.findView(this, R.id.et_content);
        contentEdit.setHint(intent.getStringExtra("hint"));
        contentEdit.setText(intent.getStringExtra("content"));
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Back finishes without setResult, so the caller gets RESULT_CANCELED and no data.
            finish();
        } else if (id == R.id.btn_confirm) {
            Intent data = new Intent();
            // Because the text is trimmed, an entry of only spaces comes back as an empty string
            // rather than null.
            data.putExtra("content", contentEdit.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
