/*
 * Shows one to three service explanations as rows inside a weighted LinearLayout. The rows are
 * children 0, 2 and 4. Each one is a LinearLayout with content in its first TextView and the title
 * in its second. The list size sets the weight sum and decides which children get hidden, so the
 * rows that are shown split the space evenly.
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

import cn.beldevan.nilai.data.ServiceDetail;

import com.zenteno.core.image.StringUtils;

import java.util.List;

public class ServiceExplainView extends LinearLayout {
    public ServiceExplainView(Context context) {
        super(context);
    }

    public ServiceExplainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceExplainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public ServiceExplainView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setExplainList(List<ServiceDetail.Explain> explains){
        if (!StringUtils.isEmpty(explains)){
            int size = explains.size();
            // The weight sum tracks the list size even for four or more items. Those larger lists
            // fill no rows.
            setWeightSum(size);
            if (size == 1){
                setExplainRow(getChildAt(0), explains.get(0));
                // Nothing here sets a hidden child back to VISIBLE, so a view reused for a longer
                // list keeps these children GONE.
                getChildAt(1).setVisibility(GONE);
                getChildAt(2).setVisibility(GONE);
                getChildAt(3).setVisibility(GONE);
                getChildAt(4).setVisibility(GONE);
            }else if (size == 2){
                setExplainRow(getChildAt(0), explains.get(0));
                // With two items, child 1 stays visible between the two rows, while children 3 and
                // 4 are hidden.
                setExplainRow(getChildAt(2), explains.get(1));
                getChildAt(3).setVisibility(GONE);
                getChildAt(4).setVisibility(GONE);
            }else if (size == 3){
                setExplainRow(getChildAt(0), explains.get(0));
                setExplainRow(getChildAt(2), explains.get(1));
                setExplainRow(getChildAt(4), explains.get(2));
            }
        }
    }

    private void setExplainRow(View v, ServiceDetail.Explain explain){
        TextView ldata, rdata;
        LinearLayout wrapper = (LinearLayout) v;
        ldata = (TextView) wrapper.getChildAt(0);
        rdata = (TextView) wrapper.getChildAt(1);
        // The content goes on the left view and the title on the right view.
        ldata.setText(explain.content);
        rdata.setText(explain.title);
    }
}
