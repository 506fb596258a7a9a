/*
 * Fills a vertical layout of car detail rows from a Car. Children 1 through 4 are each expected to
 * be a LinearLayout whose second child is a TextView. Model, seat count, passenger insurance and
 * bag space are written into those rows in that order; child 0 is never touched.
 */
package cn.beldevan.nilai.views.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.data.Car;
import cn.beldevan.nilai.utils.CryptoUtil;

public class CarInfoView extends LinearLayout {
    public CarInfoView(Context context) {
        super(context);
    }

    public CarInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CarInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi (value = Build.VERSION_CODES.LOLLIPOP)
    public CarInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCarInfo(Car car){
        // A null car, or fewer than five children, throws here.
        setRowText(getChildAt(1), car.carModel);
        // Formats seatCount with %d into a fixed label. The field therefore has to be an integer
        // type, or String.format throws.
        setRowText(getChildAt(2), String.format("%d个（包含司机）", car.seatCount));
        setRowText(getChildAt(3), car.passengerInsurance);
        setRowText(getChildAt(4), car.bagSpace);
    }

    private void setRowText(View v, String text){
        // These casts throw if the row is not a LinearLayout or its second child is not a
        // TextView.
        TextView txt = (TextView) ((LinearLayout) v).getChildAt(1);
        // Every value is shown as given.
        txt.setText(text);
    }
}
