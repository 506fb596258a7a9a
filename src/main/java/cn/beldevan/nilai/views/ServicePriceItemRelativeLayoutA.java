/*
 * Shows one priced service option: a title and hint, an on/off switch with a caption, and a price
 * field with its unit that is shown only while the switch is on. setConfig fills the fixed texts
 * from a PriceInfo. From then on, the switch listener swaps the caption and shows or hides the
 * price layout. When the switch is turned on with no price yet, it shows a set-price prompt, and
 * tapping that prompt reveals the field and opens the keyboard. Callers read the result with
 * isSwitchChecked and getEditTextValue, and setSwitchAndText puts back a saved state.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ServicePriceItemRelativeLayoutA extends RelativeLayout {

    private View priceLayout;
    private TextView labelView;
    private TextView labelHintView;
    private TextView switchTextView;
    private TextView editLabelView;
    private TextView priceUnitView;
    private TextView setPriceView;
    private EditText priceEditText;
    private SwitchCompat priceSwitch;

    /**
     * Holds the texts for both switch states, and the switch listener reads it on every toggle, so
     * setConfig must run before the switch can change or the listener dereferences null.
     */
    private PriceInfo priceInfo;

    public ServicePriceItemRelativeLayoutA(Context context) {
        super(context);
        initView(context, null);
    }

    public ServicePriceItemRelativeLayoutA(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ServicePriceItemRelativeLayoutA(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(21)
    public ServicePriceItemRelativeLayoutA(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    // 用于初始化 固定的文本
    public void setConfig(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
        labelView.setText(priceInfo.getTitle());
        labelHintView.setText(priceInfo.getHint());
        editLabelView.setText(priceInfo.getEditLabel());
        priceUnitView.setText(priceInfo.getUnit());
        // The caption is chosen from the switch's current state, so calling setConfig after a
        // restore still shows the matching on or off text.
        switchTextView.setText(priceSwitch.isChecked() ? priceInfo.getOnText() : priceInfo.getOffText());
    }

    /**
     * Returns the raw input, possibly empty; nothing is parsed here, and the text is kept even
     * while the price layout is hidden.
     */
    public String getEditTextValue() {
        return priceEditText.getText().toString();
    }

    // 当前是否打开了开关
    public boolean isSwitchChecked() {
        return priceSwitch.isChecked();
    }

    // 用于恢复现场
    public void setSwitchAndText(boolean checked, String price) {
        // setChecked fires the listener only when the state actually changes, and it does so
        // before the price is written. The listener may therefore find the field empty and show
        // the set-price prompt, and the block below then shows the field and unit again. When
        // unchecked, the price is still restored, although the price layout stays hidden.
        priceSwitch.setChecked(checked);
        priceEditText.setText(price);
        if (checked) {
            setPriceView.setVisibility(GONE);
            priceUnitView.setVisibility(VISIBLE);
            priceEditText.setVisibility(VISIBLE);
        }
    }

    private void initView(final Context context, AttributeSet attrs) {
        // Inflates into this view itself, so the layout's views become its children and the
        // lookups below search this view.
        inflate(context, R.layout.view_service_price_item_a, this);

        priceLayout = this.findViewById(R.id.layout_price);
        labelView = ViewFinder.findView(this, R.id.tv_label);
        labelHintView = ViewFinder.findView(this, R.id.tv_label_hint);
        switchTextView = ViewFinder.findView(this, R.id.tv_switch_text);
        editLabelView = ViewFinder.findView(this, R.id.tv_edit_label);
        priceUnitView = ViewFinder.findView(this, R.id.tv_price_unit);
        setPriceView = ViewFinder.findView(this, R.id.tv_set_price);
        priceEditText = ViewFinder.findView(this, R.id.et_price);
        priceSwitch = ViewFinder.findView(this, R.id.btn_switch);
        priceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<Object> list = new ArrayList<>();
                list.add(buttonView);
                list.add(Boolean.valueOf(isChecked));
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ServicePriceItemRelativeLayoutA$1",
                        "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
                // Caption and price layout follow the new state. Turning off hides the keyboard
                // only if the price field has focus and leaves the typed value in place. Turning
                // on with an empty field shows the set-price prompt in place of the field and
                // unit. With a value already present, the field stays and the keyboard opens for
                // it.
                switchTextView.setText(isChecked ? priceInfo.getOnText() : priceInfo.getOffText());
                priceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    // 自动保持在编辑框输入的数值
                    if (priceEditText.hasFocus()) { // 收起键盘
                        KeyboardUtils.hideKeyboard(priceEditText);
                    }
                } else {
                    if (TextUtils.isEmpty(priceEditText.getText().toString())) {
                        priceEditText.setVisibility(View.GONE);
                        priceUnitView.setVisibility(View.GONE);
                        setPriceView.setVisibility(View.VISIBLE);
                    } else {
                        KeyboardUtils.showKeyboard(priceEditText);
                    }
                }
            }
        });
        setPriceView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ServicePriceItemRelativeLayoutA$2",
                        "onClick", "onClick(Landroid/view/View;)V");
                // The prompt hides itself and gives its place to the field and unit, then opens
                // the keyboard so typing can start at once.
                v.setVisibility(View.GONE);
                priceUnitView.setVisibility(View.VISIBLE);
                priceEditText.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(priceEditText); // 弹出键盘
            }
        });
    }

    /**
     * Plain holder of the six display texts. Each getter turns null into an empty string, so
     * setConfig never passes null to setText. The setters return this so calls chain, e.g.
     * PriceInfo.create().setTitle(a).setUnit(b).
     */
    public static final class PriceInfo {
        private String title;
        private String hint;
        private String offText;
        private String onText;
        private String editLabel;
        private String unit;

        public PriceInfo() {
        }

        public PriceInfo(String title, String hint, String offText, String onText, String editLabel, String unit) {
            this.title = title;
            this.hint = hint;
            this.offText = offText;
            this.onText = onText;
            this.editLabel = editLabel;
            this.unit = unit;
        }

        public static PriceInfo create() {
            return new PriceInfo();
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public PriceInfo setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getHint() {
            return hint == null ? "" : hint;
        }

        public PriceInfo setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public String getOffText() {
            return offText == null ? "" : offText;
        }

        public PriceInfo setOffText(String offText) {
            this.offText = offText;
            return this;
        }

        public String getOnText() {
            return onText == null ? "" : onText;
        }

        public PriceInfo setOnText(String onText) {
            this.onText = onText;
            return this;
        }

        public String getEditLabel() {
            return editLabel == null ? "" : editLabel;
        }

        public PriceInfo setEditLabel(String editLabel) {
            this.editLabel = editLabel;
            return this;
        }

        public String getUnit() {
            return unit == null ? "" : unit;
        }

        public PriceInfo setUnit(String unit) {
            this.unit = unit;
            return this;
        }
    }

}
