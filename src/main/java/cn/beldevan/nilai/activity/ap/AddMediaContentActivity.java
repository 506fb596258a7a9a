/*
 * Edits a single text passed in "extra_data" and hands it back as a result. Before editing, the
 * text goes through CryptoUtil.toMediaContent and then toDisplayText. The saved text goes back
 * trimmed, as typed, together with the caller's "extra_code" so the caller can tell which text it
 * asked for.
 */
package cn.beldevan.nilai.activity.ap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.utils.CryptoUtil;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.ViewFinder;

/**
 * Edits one text of a service ("extra_title" as title, "extra_data" as content) and returns it as
 * "extra_data" with the caller's "extra_code", which tells the caller which text it is.
 */
public class AddMediaContentActivity extends BaseActivity {

  private EditText contentEdit;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_media_content);
    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setTitle(getIntent().getStringExtra("extra_title"));
    toolBar.setOnClickListener(clickListener);
    contentEdit = ViewFinder.find(this, R.id.et_content);
    contentEdit.setText(CryptoUtil.toDisplayText(CryptoUtil.toMediaContent(getIntent().getStringExtra("extra_data"))));
    BottomButton saveButton = ViewFinder.find(this, R.id.btn_bottom);
    saveButton.setOnClickListener(clickListener);
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_back) {
        // The keyboard is hidden before finishing, on both exits.
        KeyboardUtils.hideSoftInput(v);
        finish();
      } else if (id == R.id.tv_commit) {
        Intent data = new Intent();
        // -1 when the caller gave no code.
        data.putExtra("extra_code", getIntent().getIntExtra("extra_code", -1));
        data.putExtra("extra_data", contentEdit.getText().toString().trim());
        KeyboardUtils.hideSoftInput(v);
        // Only the commit path sets a result; leaving by the back button gives the caller
        // RESULT_CANCELED.
        setResult(RESULT_OK, data);
        finish();
      }
    }
  };
}
