/*
 * Supplies the text and views for a scrolling wheel picker, in one of two modes chosen by the
 * format string. With the date format, item i shows the date i days after the moment the adapter
 * was created. Otherwise item i shows the integer minValue + i, formatted when a format is set and
 * followed by any suffix. getItem inflates or reuses a view and fills its TextView from
 * getItemText.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.datepicker.adapter.WheelTextAdapter;

import java.util.Calendar;

/**
 * date wheel adapter
 */

public class DateWheelAdapter extends WheelTextAdapter {
    // Postfix
    private String suffix;
    // Format
    private String format;
    // Values range
    private int minValue, maxValue;
    private static final int DEFAULT_MIN = 0;
    public static final int DEFAULT_MAX = 9;

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    
    /**
     * Created once per adapter, so date mode counts days from the moment of construction;
     * formatDate moves it temporarily and puts it back.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Constructor
     * @param context
     *            the current context
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     * @param format
     *            the format string
     */
    public DateWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }
    
    public DateWheelAdapter(Context context){
        // Defaults give ten items showing 0 through 9.
        this(context, DEFAULT_MIN, DEFAULT_MAX);
    }

    /**
     * Constructor
     * @param context
     *            the current context
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     */
    public DateWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0..count-1 fall through to the null return, which getItem turns into
        // empty text.
        if (index >= 0 && index < getItemsCount()) {
            CharSequence itemText = null;
            // The format is compared to the date pattern by value, so any equal string selects
            // date mode.
            if (DATE_FORMAT.equals(format)) {
                itemText = formatDate(index);
            } else {
                int value = minValue + index;
                // The suffix is appended when set; if setSuffix has not been called, nothing is
                // appended.
                String tail = suffix != null ? suffix : "";
                // Example: minValue 0, format "%02d", suffix "h", index 3 gives value 3 and text
                // "03h"; with no format it would be "3h".
                itemText = format != null ? String.format(format, value) + tail : Integer.toString(value) + tail;
            }
            return itemText;
        }
        return null;
    }

    private CharSequence formatDate(int index) {
        // Shifts the shared calendar forward by index days and then back again, so the next call
        // still starts from the original date.
        calendar.add(Calendar.DAY_OF_MONTH, index);
        CharSequence format = DateFormat.format(DATE_FORMAT, calendar);
        calendar.add(Calendar.DAY_OF_MONTH, -index);
        return format;
    }

    @Override  
    public int getItemsCount() {  
        // Inclusive range, so min 1 and max 12 give 12 items.
        return maxValue - minValue + 1;  
    }  

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index >= 0 && index < getItemsCount()) {
            View view = cachedView;  
            if (view == null){
                view = inflateView(itemResourceId, parent);  
            }
            TextView textView = findTextView(view, itemTextResourceId);  
            if (textView != null) {  
                CharSequence text = getItemText(index);  
                if (text == null) {  
                    text = "";  
                }  
  
                textView.setText(text);  
                  
                // The TextView is styled in code only when itemResourceId is -1.
                if (itemResourceId == -1) {
                    configureTextView(textView);
                }  
            }  
            return view;  
        }  
        return null;  
    }

    public void setSuffix(String suffix){
        this.suffix = suffix;
    }
    
}
