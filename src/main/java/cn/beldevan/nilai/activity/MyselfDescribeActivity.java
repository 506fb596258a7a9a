/*
 * Lets the user edit a free-text self description and returns it to the caller as an activity
 * result. newIntent carries the starting text, and submit returns the trimmed text under the same
 * extra key with RESULT_OK, but only if it has at least 20 characters. Both the toolbar back
 * button and the system back key compare the current text with the starting text. If they differ,
 * a reusable dialog is shown before the screen closes. A text watcher keeps a character counter
 * updated.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.dialog.AbandonChangeDialog;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class MyselfDescribeActivity extends BaseActivity {
    public static final String EXTRA_CONTENT = "content";

    private ActionToolBar toolBar;
    private EditText editText;
    private TextView wordCountView;
    private View backgroundView;

    private AlertDialog discardDialog;

    private String originalContent;

    /**
     * The edited text comes back under EXTRA_CONTENT only when the caller starts this screen for a
     * result.
     */
    public static Intent newIntent(Context context, String content) {
        Intent intent = new Intent(context, MyselfDescribeActivity.class);
        intent.putExtra(MyselfDescribeActivity.EXTRA_CONTENT, content);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_describe);
        bindViews();
        setListeners();

        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        // Kept untrimmed for the back-key comparison; a null extra is stored as empty text.
        originalContent = content == null ? "" : content;
        // Empty starting text leaves the field untouched, so the counter keeps its layout text
        // until the first edit. Non-empty text fires the watcher and fills in the counter.
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }
    }

    private void bindViews() {
        toolBar = (ActionToolBar) findViewById(R.id.action_tool_bar);
        editText = (EditText) findViewById(R.id.et_content);
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        backgroundView = findViewById(R.id.view_bg);
    }

    private void setListeners() {
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_back) {
                    // Routing through onBackPressed means the unsaved-change check also applies to
                    // the toolbar's back button.
                    onBackPressed();
                } else if (id == R.id.btn_right) {
                    submit();
                }
            }
        });

        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/MyselfDescribeActivity$2",
                        "onClick", "onClick(Landroid/view/View;)V");
                KeyboardUtils.hide(editText);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the untrimmed length. For example, "  abc  " shows 7, while submit would
                // send "abc".
                wordCountView.setText(String.format(getString(R.string.word_count),
                        editText.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog here keeps its window from outliving the activity.
        KeyboardUtils.hide(editText);
        if (discardDialog != null && discardDialog.isShowing()) {
            discardDialog.dismiss();
        }
        super.onDestroy();
    }

    private void submit() {
        // Trimmed before checking, so leading and trailing spaces do not count toward the minimum.
        // After trimming, 19 characters are rejected and 20 are accepted.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入内容");
        } else if (content.length() < 20) {
            ToastUtils.showShort("再多写一些哦～");
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CONTENT, content);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Compares untrimmed text, so adding only a trailing space counts as a change. With a null
        // extra, an empty field matches "" and back exits directly.
        if (!TextUtils.equals(editText.getText().toString(), originalContent)) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDiscardDialog() {
        // Created once and reused on later back presses. Its listener finishes without calling
        // setResult, so the caller receives RESULT_CANCELED.
        if (discardDialog == null) {
            discardDialog = AbandonChangeDialog.create(this,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
        discardDialog.show();
    }
}
