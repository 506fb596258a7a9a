/*
 * Builds a horizontal row of equal-width segment buttons from a list of TableBarItem descriptors,
 * keeps a selection list, and restyles the segments for error and disabled states. setItems copies
 * the descriptors and rebuilds every child. Each item's checked state is read from selectedItems
 * only at build time, so changes made through selectItem or clearSelectedItems show up on the next
 * setItems. Toggleable items become CheckBoxes handled by onCheckedChanged, which enforces
 * exclusivity, updates selectedItems and notifies the TabListener; click-only items become plain
 * Buttons handled by onClick. The first and last segments get end backgrounds and the rest get
 * center backgrounds.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

public class TableBarView extends LinearLayout implements View.OnClickListener,
                                                          CompoundButton.OnCheckedChangeListener {
    /**
     * Callback for both kinds of segment; the id passed to onTabClicked is the clicked view's id,
     * which only the first and last segments set.
     */
    public interface TabListener {
        void onTabClicked(TableBarView tabBar, int id);

        void onTabCheckedChanged(TableBarView tabBar,
                                 CompoundButton button,
                                 TableBarItem item, boolean isChecked);
    }

    /**
     * Describes one segment. Selection is matched by object identity, since equals is not
     * overridden, so the same instance given to selectItem must be the one passed to setItems for
     * its box to start checked.
     */
    public static final class TableBarItem {
        public String label;
        /**
         * When checked, this item clears every other checked segment; checking any other segment
         * also clears a checked exclusive one.
         */
        public boolean exclusive;
        /**
         * True builds a plain Button that reports through onTabClicked and is never selected;
         * false builds a CheckBox.
         */
        public boolean clickOnly;
        public int position;

        public TableBarItem() {
        }

        public TableBarItem(String label, boolean exclusive, int position) {
            this.label = label;
            this.exclusive = exclusive;
            this.position = position;
        }

        public TableBarItem(String label, boolean exclusive, boolean clickOnly, int position) {
            this.label = label;
            this.exclusive = exclusive;
            this.clickOnly = clickOnly;
            this.position = position;
        }
    }

    /**
     * These flags only choose backgrounds and colors; when both are set at build time, the error
     * background wins but the disabled text colors still apply.
     */
    private boolean error;
    private boolean disabled;

    private TabListener listener;

    /**
     * The checked exclusive CheckBox, if any; reset by rebuildItems and restored in createItemView
     * from selectedItems.
     */
    private CompoundButton checkedButton;
    /**
     * Live selection, returned as-is by getSelectedItems; the add calls do not check for
     * duplicates.
     */
    private List<TableBarItem> selectedItems = new ArrayList<>();
    private List<TableBarItem> items = new ArrayList<>();
    /**
     * A weight of 1 on each child with MATCH_PARENT splits the bar's width equally among the
     * segments.
     */
    private LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT, 1.0f);

    public TableBarView(Context context) {
        super(context);
        init(null);
    }

    public TableBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TableBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TableBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
    }

    public void setItems(List<TableBarItem> items) {
        this.items.clear();
        this.items.addAll(items);
        rebuildItems();
    }

    /**
     * checkedButton is cleared before the views are recreated so it no longer points at a detached
     * CheckBox; createItemView sets it again if an exclusive item is still selected.
     */
    private void rebuildItems() {
        removeAllViews();
        checkedButton = null;
        int index = 0;
        int count = items.size();
        for (TableBarItem item : items) {
            createItemView(item, index, count);
            index++;
        }
    }

    /**
     * Only when the flag actually changes does this repaint each existing child's background by
     * position: index 0 left, the last index right, the others center. With one child, index 0 is
     * also the last and takes the left background. Clearing the error restores the normal
     * background even if the bar is disabled.
     */
    public void setError(boolean error) {
        if (this.error != error) {
            this.error = error;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (error) {
                    if (i == 0) {
                        child.setBackgroundResource(R.drawable.bg_table_bar_left_item_error_border);
                    } else if (i == count - 1) {
                        child.setBackgroundResource(R.drawable.bg_table_bar_right_item_error_border);
                    } else {
                        child.setBackgroundResource(R.drawable.bg_table_bar_center_item_error_border);
                    }
                } else {
                    if (i == 0) {
                        child.setBackgroundResource(R.drawable.bg_table_bar_left_item_border);
                    } else if (i == count - 1) {
                        child.setBackgroundResource(R.drawable.bg_table_bar_right_item_border);
                    } else {
                        child.setBackgroundResource(R.drawable.bg_table_bar_center_item_border);
                    }
                }
            }
        }
    }

    /**
     * Works like setError but also resets text colors on Button children, which covers CheckBox
     * segments too. Enabling restores the normal background whatever the error flag is.
     */
    public void setDisabled(boolean disabled) {
        if (this.disabled != disabled) {
            this.disabled = disabled;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (disabled) {
                    if (i == 0) {
                        child.setBackgroundResource(R.drawable.bg_table_bar_left_item_disable_border);
                    } else if (i == count - 1) {
                        child.setBackgroundResource(R.drawable.bg_table_bar_right_item_disable_border);
                    } else {
                        child.setBackgroundResource(R.drawable.bg_table_bar_center_item_disable_border);
                    }

                    // Disabled passes one color for both states, so checked segments look the same
                    // as unchecked ones.
                    if (child instanceof Button) {
                        applyTextColors((Button) child, 0xFF757575, 0xFF757575);
                    }
                } else {
                    if (i == 0) {
                        child.setBackgroundResource(R.drawable.bg_table_bar_left_item_border);
                    } else if (i == count - 1) {
                        child.setBackgroundResource(R.drawable.bg_table_bar_right_item_border);
                    } else {
                        child.setBackgroundResource(R.drawable.bg_table_bar_center_item_border);
                    }

                    if (child instanceof Button) {
                        applyTextColors((Button) child, 0xFF00AAFC, 0xFFFFFFFF);
                    }
                }
            }
        }
    }

    /**
     * Builds one segment and appends it. index and count decide its id and which end background it
     * gets, and error takes precedence over disabled when choosing that background.
     */
    private void createItemView(TableBarItem item, int index, int count) {
        Button button;
        if (item.clickOnly) {
            button = new Button(getContext());
            button.setOnClickListener(this);
        } else {
            button = new CheckBox(getContext());
            ((CheckBox) button).setButtonDrawable(android.R.color.transparent);
            ((CheckBox) button).setChecked(selectedItems.contains(item));
            if (item.exclusive && ((CheckBox) button).isChecked()) {
                checkedButton = (CheckBox) button;
            }
            ((CheckBox) button).setOnCheckedChangeListener(this);
        }
        // The label is parsed as HTML, so markup in it is rendered and characters such as < must
        // be escaped.
        button.setText(Html.fromHtml(item.label));
        button.setTextSize(14.0f);
        button.setLineSpacing(5.0f, 1.0f);
        button.setTextColor(0xff00aafc);
        button.setGravity(Gravity.CENTER);
        button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The tag carries the item back to onCheckedChanged, which casts it to TableBarItem.
        button.setTag(item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the default state list animator that buttons carry from Lollipop on, so
            // pressing does not animate the button.
            button.setStateListAnimator(null);
        }
        if (index == 0) {
            // Only the ends get ids; middle segments keep the default no-id value, which is what
            // onTabClicked receives for a middle click-only segment.
            button.setId(R.id.button_edit_demand_table_left);

            if (error) {
                button.setBackgroundResource(R.drawable.bg_table_bar_left_item_error_border);
            } else if (disabled) {
                button.setBackgroundResource(R.drawable.bg_table_bar_left_item_disable_border);
            } else {
                button.setBackgroundResource(R.drawable.bg_table_bar_left_item_border);
            }
        } else if (index == count - 1) {
            button.setId(R.id.button_edit_demand_table_right);
            if (error) {
                button.setBackgroundResource(R.drawable.bg_table_bar_right_item_error_border);
            } else if (disabled) {
                button.setBackgroundResource(R.drawable.bg_table_bar_right_item_disable_border);
            } else {
                button.setBackgroundResource(R.drawable.bg_table_bar_right_item_border);
            }
        } else {
            if (error) {
                button.setBackgroundResource(R.drawable.bg_table_bar_center_item_error_border);
            } else if (disabled) {
                button.setBackgroundResource(R.drawable.bg_table_bar_center_item_disable_border);
            } else {
                button.setBackgroundResource(R.drawable.bg_table_bar_center_item_border);
            }
        }
        // Replaces the single text color set above with a state list.
        if (disabled) {
            applyTextColors(button, 0xFF757575, 0xFF757575);
        } else {
            applyTextColors(button, 0xFF00AAFC, 0xFFFFFFFF);
        }
        addView(button, childParams);
    }

    /**
     * Entries in a ColorStateList are matched in order and the first match wins, so pressing shows
     * checkedColor even on an unchecked segment. A plain Button is never checked, so it matches
     * the second row and shows normalColor unless pressed. Example: applyTextColors(b, N, C) gives
     * pressed → C, unchecked → N, checked → C.
     */
    private void applyTextColors(TextView textView, int normalColor, int checkedColor) {
        int states[][] = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int colors[] = new int[]{
                checkedColor,
                normalColor,
                checkedColor
        };
        ColorStateList list = new ColorStateList(states, colors);
        textView.setTextColor(list);
    }

    /**
     * Returning true while disabled routes every touch to the bar itself, so no segment receives
     * it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return disabled;
    }

    @Override
    public void onClick(View v) {
        // Passes the call's argument and its class and method names to MobileDispatcher before
        // handling the click.
        List<Object> invokedParams = new ArrayList<Object>();
        invokedParams.add(v);
        MobileDispatcher.monitorListener(invokedParams, "cn/beldevan/nilai/views/TableBarView", "onClick", "onClick(Landroid/view/View;)V");
        if (listener != null) {
            listener.onTabClicked(this, v.getId());
        }
    }

    /**
     * Updates only the selection list; existing checkboxes change state on the next setItems. With
     * replaceSelection false this behaves like setSelectedItem.
     */
    public void selectItem(TableBarItem item, boolean replaceSelection) {
        if (replaceSelection) {
            selectedItems.clear();
        }
        selectedItems.add(item);
    }

    public void setSelectedItem(TableBarItem item) {
        selectedItems.add(item);
    }

    public void clearSelectedItems() {
        selectedItems.clear();
    }

    /**
     * Returns the internal list, so a caller's edits change the selection directly.
     */
    public List<TableBarItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Keeps selectedItems in step with the checkboxes. Example with A exclusive and B, C not:
     * checking A unchecks B and C and leaves [A]; checking B next first unchecks A, so the list
     * becomes [B]. Programmatic unchecks detach the listener around setChecked, so they neither
     * re-enter this method nor reach the TabListener; only the toggled segment is reported.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        List<Object> invokedParams = new ArrayList<Object>();
        invokedParams.add(buttonView);
        invokedParams.add(isChecked);
        MobileDispatcher.monitorListener(invokedParams, "cn/beldevan/nilai/views/TableBarView", "onCheckedChanged",
                "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
        // A null tag skips all handling, including the listener call.
        Object tag = buttonView.getTag();
        if (tag != null) {
            TableBarItem item = (TableBarItem) tag;
            // Runs before the exclusive check, so a checked exclusive segment is cleared whenever
            // any other segment toggles.
            if (checkedButton != null && checkedButton.isChecked()) {
                checkedButton.setOnCheckedChangeListener(null);
                checkedButton.setChecked(false);
                selectedItems.remove(checkedButton.getTag());
                checkedButton.setOnCheckedChangeListener(this);
                checkedButton = null;
            }

            if (item.exclusive) {
                if (isChecked) {
                    checkedButton = buttonView;
                } else {
                    checkedButton = null;
                }
                // Clears every other checked segment, exclusive or not; this loop also runs when
                // the exclusive segment is being unchecked.
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child instanceof CompoundButton) {
                        CompoundButton otherItem = (CompoundButton) child;
                        if (buttonView != otherItem && otherItem.isChecked()) {
                            otherItem.setOnCheckedChangeListener(null);
                            otherItem.setChecked(false);
                            selectedItems.remove(otherItem.getTag());
                            otherItem.setOnCheckedChangeListener(this);
                        }
                    }
                }
            }

            // The toggled item is added or removed only after the other segments have been
            // cleared.
            if (isChecked) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }

            if (listener != null) {
                listener.onTabCheckedChanged(this, buttonView, item, isChecked);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops both kinds of callback.
     */
    public void setOnTabCheckedChangedListener(TabListener listener) {
        this.listener = listener;
    }
}
