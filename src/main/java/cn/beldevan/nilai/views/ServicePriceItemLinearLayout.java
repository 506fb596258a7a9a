/*
 * A pricing row made of a tappable item line, an add line and a switch that opens an edit area
 * with a price field. After construction the caller passes an ItemConfig through setConfig for the
 * labels, hint, add text, captions and unit, and may fill in the item text and the price. The row
 * listens to its own switch: each change goes to MobileDispatcher.monitorListener, then the
 * caption is swapped, the edit area shown or hidden and the keyboard moved. Click listeners are
 * forwarded to the item line rather than kept by the row.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ServicePriceItemLinearLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Read by onCheckedChanged, so setConfig must be called before the switch first changes,
     * including through setEditTextValue.
     */
    private ItemConfig config;

    private View itemLayout;

    private View addLayout;

    private View editLayout;

    private TextView tvItemLabel;

    private TextView tvItemLabelHint;

    private TextView tvItemText;

    private TextView tvAddLabel;

    private TextView tvSwitchText;

    private TextView tvEditLabel;

    private TextView tvPriceUnit;

    private SwitchCompat switchButton;

    private EditText priceEditText;

    /**
     * Holds whatever setItemTextValue last received, even null or empty text that the views
     * ignored.
     */
    private String itemTextValue;

    public ServicePriceItemLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ServicePriceItemLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ServicePriceItemLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ServicePriceItemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        itemLayout.setOnClickListener(l);
    }

    public void setConfig(ItemConfig config) {
        this.config = config;
        tvItemLabel.setText(config.getLabel());
        tvItemLabelHint.setText(config.getHint());
        tvAddLabel.setText(config.getAddText());
        tvEditLabel.setText(config.getEditLabel());
        tvPriceUnit.setText(config.getUnitPrice());
        // The caption follows the switch's current state, which may already be on from an earlier
        // setEditTextValue.
        tvSwitchText.setText(switchButton.isChecked() ? config.getOnText() : config.getOffText());
    }

    public void setItemTextValue(String text) {
        itemTextValue = text;
        // Text that StringUtils.isNotEmpty rejects is still stored in itemTextValue but leaves the
        // shown text and the add line untouched.
        if (StringUtils.isNotEmpty(text)) {
            tvItemText.setText(text);
            addLayout.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    public void setEditTextValue(String value) {
        // A non-empty value turns the switch on, which opens the edit area and keyboard through
        // onCheckedChanged, and then fills the field; an empty value changes nothing and never
        // turns the switch off.
        if (StringUtils.isNotEmpty(value)) {
            switchButton.setChecked(true);
            priceEditText.setText(value);
        }
    }

    public String getItemTextValue() {
        return itemTextValue;
    }

    public String getEditTextValue() {
        // Trimmed, so " 80 " returns "80" and spaces alone give an empty string.
        return priceEditText.getText().toString().trim();
    }

    public boolean isSwitchChecked() {
        return switchButton.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button and its new state go to MobileDispatcher.monitorListener before the row
        // reacts to the change.
        List<Object> list = new ArrayList<>();
        list.add(buttonView);
        list.add(Boolean.valueOf(isChecked));
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ServicePriceItemLinearLayout",
                "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
        // Example: with onText "On" and offText "Off", switching on shows "On" and the edit area;
        // switching off shows "Off", hides the edit area and closes the keyboard only if the price
        // field had focus.
        tvSwitchText.setText(isChecked ? config.getOnText() : config.getOffText());
        editLayout.setVisibility(isChecked ? VISIBLE : GONE);
        if (!isChecked) {
            if (priceEditText.hasFocus()) {
                KeyboardUtils.hideKeyboard(priceEditText);
            }
        } else {
            // Switching on always requests the keyboard for the price field, since the edit area
            // has no free/paid step in between.
            KeyboardUtils.showKeyboard(priceEditText);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Children are inflated into this view, so every field below is set before any public
        // method can run.
        inflate(context, R.layout.view_service_price_item, this);
        itemLayout = findViewById(R.id.layout_item);
        addLayout = findViewById(R.id.layout_add);
        editLayout = findViewById(R.id.layout_edit);
        tvItemLabel = (TextView) ViewFinder.findViewById(this, R.id.tv_item_label);
        tvItemLabelHint = (TextView) ViewFinder.findViewById(this, R.id.tv_item_label_hint);
        tvItemText = (TextView) ViewFinder.findViewById(this, R.id.tv_item_text);
        tvAddLabel = (TextView) ViewFinder.findViewById(this, R.id.tv_add_label);
        tvSwitchText = (TextView) ViewFinder.findViewById(this, R.id.tv_switch_text);
        tvEditLabel = (TextView) ViewFinder.findViewById(this, R.id.tv_edit_label);
        tvPriceUnit = (TextView) ViewFinder.findViewById(this, R.id.tv_price_unit);
        switchButton = (SwitchCompat) ViewFinder.findViewById(this, R.id.btn_switch);
        // The listener is attached during construction, so every later change, including those
        // from setEditTextValue, reaches onCheckedChanged.
        switchButton.setOnCheckedChangeListener(this);
        priceEditText = (EditText) ViewFinder.findViewById(this, R.id.et_price);
    }

    /**
     * Text settings for one row; setters return the same instance for chaining after create(), and
     * every getter turns null into an empty string so the views never get null text.
     */
    public static final class ItemConfig {

        private String label;

        private String hint;

        private String addText;

        private String offText;

        private String onText;

        private String editLabel;

        private String unitPrice;

        public ItemConfig() {

        }

        public ItemConfig(String label, String hint, String addText, String offText, String onText, String editLabel, String unitPrice) {
            this.label = label;
            this.hint = hint;
            this.addText = addText;
            this.offText = offText;
            this.onText = onText;
            this.editLabel = editLabel;
            this.unitPrice = unitPrice;
        }

        public static ItemConfig create() {
            return new ItemConfig();
        }

        public ItemConfig setLabel(String label) {
            this.label = label;
            return this;
        }

        public String getLabel() {
            return label == null ? "" : label;
        }

        public ItemConfig setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public String getHint() {
            return hint == null ? "" : hint;
        }

        public ItemConfig setAddText(String addText) {
            this.addText = addText;
            return this;
        }

        public String getAddText() {
            return addText == null ? "" : addText;
        }

        public ItemConfig setOffText(String offText) {
            this.offText = offText;
            return this;
        }

        public String getOffText() {
            return offText == null ? "" : offText;
        }

        public ItemConfig setOnText(String onText) {
            this.onText = onText;
            return this;
        }

        public String getOnText() {
            return onText == null ? "" : onText;
        }

        public ItemConfig setEditLabel(String editLabel) {
            this.editLabel = editLabel;
            return this;
        }

        public String getEditLabel() {
            return editLabel == null ? "" : editLabel;
        }

        public ItemConfig setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
            return this;
        }

        public String getUnitPrice() {
            return unitPrice == null ? "" : unitPrice;
        }

    }
}
