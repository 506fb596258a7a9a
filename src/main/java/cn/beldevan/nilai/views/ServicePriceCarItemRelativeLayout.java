/*
 * A pricing row with an on/off switch and, when on, a free or paid choice whose paid option
 * reveals a price field. The caller constructs it, calls setConfig to supply the label, the on and
 * off captions and the unit-price text, and may call applyState to restore a saved choice. The
 * switch listener shows or hides the radio group and swaps the caption, and the radio listener
 * shows or hides the price field and unit; both move the soft keyboard to match. The getters read
 * the switch, the paid choice and the typed price back out.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ServicePriceCarItemRelativeLayout extends RelativeLayout {

    private TextView tvLabel;

    private SwitchCompat switchButton;

    private TextView tvSwitchText;

    private TextView tvUnitPrice;

    private RadioGroupReal radioGroup;

    private RadioButton freeButton;

    private RadioButton feeButton;

    private EditText priceEditText;

    /**
     * Set by setConfig; the switch listener reads it, so setConfig must run before the switch
     * first changes state, whether by touch or through applyState.
     */
    private ItemConfig config;

    public ServicePriceCarItemRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ServicePriceCarItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ServicePriceCarItemRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ServicePriceCarItemRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public String getEditTextValue() {
        // Trimmed text, so " 120 " yields "120"; getPrice returns the same field untrimmed.
        return priceEditText.getText().toString().trim();
    }

    public void setConfig(ItemConfig config) {
        this.config = config;
        tvLabel.setText(config.getLabel());
        // The caption follows the current switch state, since the switch may already be on when
        // the config arrives.
        tvSwitchText.setText(switchButton.isChecked() ? config.getOnText() : config.getOffText());
        tvUnitPrice.setText(config.getUnitPrice());
    }

    /**
     * 启用状态
     */
    public void applyState(boolean isChecked, int specPrice) {
        // This fires the switch listener only when the state actually changes, and that listener
        // then updates the radio group visibility and caption.
        switchButton.setChecked(isChecked);
        // Any positive price selects the paid option and writes the number, for example 150
        // becomes the text "150"; zero or a negative value selects free and leaves the price
        // field's text as it was.
        if (specPrice > 0) {
            freeButton.setChecked(false);
            feeButton.setChecked(true);
            priceEditText.setText(String.valueOf(specPrice));
        } else {
            freeButton.setChecked(true);
            feeButton.setChecked(false);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates the row layout into this view itself, so every constructor has the child views
        // in place before findViews runs.
        inflate(context, R.layout.view_service_price_car_item, this);
        findViews();
        setListeners();
    }

    private void findViews() {
        tvLabel = (TextView) ViewFinder.findViewById(this, R.id.tv_label);
        switchButton = (SwitchCompat) ViewFinder.findViewById(this, R.id.btn_switch);
        tvSwitchText = (TextView) ViewFinder.findViewById(this, R.id.tv_switch_text);
        tvUnitPrice = (TextView) ViewFinder.findViewById(this, R.id.tv_unit_price);
        radioGroup = (RadioGroupReal) ViewFinder.findViewById(this, R.id.radio_group);
        freeButton = (RadioButton) ViewFinder.findViewById(this, R.id.btn_free);
        feeButton = (RadioButton) ViewFinder.findViewById(this, R.id.btn_fee);
        priceEditText = (EditText) ViewFinder.findViewById(this, R.id.et_price);
    }

    private void setListeners() {
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<Object> list = new ArrayList<>();
                list.add(buttonView);
                list.add(Boolean.valueOf(isChecked));
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ServicePriceCarItemRelativeLayout$1",
                        "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
                // Turning the switch off hides the whole free/paid choice but keeps its selection
                // and the typed price.
                radioGroup.setVisibility(isChecked ? VISIBLE : GONE);
                tvSwitchText.setText(isChecked ? config.getOnText() : config.getOffText());
                if (!isChecked) {
                    if (priceEditText.hasFocus()) {
                        KeyboardUtils.hideKeyboard(priceEditText);
                    }
                } else {
                    // On switch-on the keyboard opens only when the paid option is already
                    // selected, because the radio listener shows the price field only for that
                    // option.
                    if (feeButton.isChecked()) {
                        KeyboardUtils.showKeyboard(priceEditText);
                    }
                }
            }
        });
        radioGroup.setOnCheckedListener(new RadioGroupReal.OnCheckedListener() {
            @Override
            public void onChecked(CompoundButton radioButton) {
                // Buttons are compared by identity against the two fields; a checked button that
                // is neither changes nothing.
                if (radioButton == freeButton) {
                    priceEditText.setVisibility(GONE);
                    tvUnitPrice.setVisibility(GONE);
                    KeyboardUtils.hideKeyboard(priceEditText);
                } else if (radioButton == feeButton) {
                    priceEditText.setVisibility(VISIBLE);
                    tvUnitPrice.setVisibility(VISIBLE);
                    KeyboardUtils.showKeyboard(priceEditText);
                }
            }
        });
    }

    /**
     * Raw text, including surrounding spaces, unlike getEditTextValue.
     */
    public String getPrice() {
        return priceEditText.getText().toString();
    }

    public boolean isSwitchChecked() {
        return switchButton.isChecked();
    }

    public boolean isFeeChecked() {
        return feeButton.isChecked();
    }

    /**
     * Text settings for one row, built either with the full constructor or by chaining setters
     * after create(), each of which returns the same instance. Every getter turns null into an
     * empty string, so the views never receive null text.
     */
    public static final class ItemConfig {

        private String label;

        private String offText;

        private String onText;

        private String unitPrice;

        public ItemConfig() {

        }

        public ItemConfig(String label, String offText, String onText, String unitPrice) {
            this.label = label;
            this.offText = offText;
            this.onText = onText;
            this.unitPrice = unitPrice;
        }

        public static ItemConfig create() {
            return new ItemConfig();
        }

        public String getLabel() {
            return label == null ? "" : label;
        }

        public ItemConfig setLabel(String label) {
            this.label = label;
            return this;
        }

        public String getOffText() {
            return offText == null ? "" : offText;
        }

        public ItemConfig setOffText(String offText) {
            this.offText = offText;
            return this;
        }

        public String getOnText() {
            return onText == null ? "" : onText;
        }

        public ItemConfig setOnText(String onText) {
            this.onText = onText;
            return this;
        }

        public String getUnitPrice() {
            return unitPrice == null ? "" : unitPrice;
        }

        public ItemConfig setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
            return this;
        }
    }
}
