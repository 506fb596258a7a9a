/*
 * Shows a trip as one row per day taken from a JSON array, plus a trailing remark row when the
 * remark text is non-empty. setData stores the array and caches its size. getItemCount and
 * getItemViewType both derive the rows from that cached count and the remark: view type 1 is the
 * remark row and 0 is a day row. Example: 3 days and a remark give 4 rows, with position 3 as the
 * remark.
 */
package cn.beldevan.nilai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.image.StringUtils;

public class JourneyDetailAdapter extends RecyclerView.Adapter<BaseHolder> {
    private JSONArray days;
    private String remark;
    private int dayCount;

    /**
     * days must be non-null, since its size is read here. Nothing notifies the list, so the caller
     * must do so after calling this.
     */
    public void setData(JSONArray days, String remark) {
        this.days = days;
        this.remark = remark;
        dayCount = days.size();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout;
        if (viewType == 1) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_journey_remark, parent,
                    false);
        } else {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_journey_details, parent,
                    false);
        }
        BaseHolder holder = new BaseHolder(layout, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder.viewType == 1) {
            TextView tvRemark = (TextView) holder.findView(R.id.tv_remark);
            tvRemark.setText(remark);
            return;
        }
        // Rows are recycled, so all three place sections are hidden first and shown again only for
        // the types this day has.
        holder.findView(R.id.layout_place).setVisibility(View.GONE);
        holder.findView(R.id.layout_stay).setVisibility(View.GONE);
        holder.findView(R.id.layout_food).setVisibility(View.GONE);

        JSONObject journeyItem = days.getJSONObject(position);
        ((TextView) holder.findView(R.id.tv_day_label)).setText("D" + journeyItem.getIntValue("dayIndex"));
        ((TextView) holder.findView(R.id.tv_spot)).setText(journeyItem.getString("title"));
        ((TextView) holder.findView(R.id.tv_ajb)).setText(journeyItem.getString("description"));
        JSONArray placeList = journeyItem.getJSONArray("placeList");
        final int pCount = placeList.size();
        if (pCount == 0) {
            holder.findView(R.id.layout_items).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.layout_items).setVisibility(View.VISIBLE);
            // Types 2, 1 and 0 fill the place, stay and food sections, other types are ignored,
            // and when a type repeats the last entry's text wins. Example: types [2, 0, 2] show
            // the third entry as the place and the second as food, and leave stay hidden.
            // getIntValue yields 0 for a missing type, so such an entry counts as food.
            for (int i = 0; i < pCount; ++i) {
                JSONObject placeJsonObject = placeList.getJSONObject(i);
                int placeType = placeJsonObject.getIntValue("type");
                if (2 == placeType) {
                    ((TextView) holder.findView(R.id.tv_place)).setText(placeJsonObject.getString("place"));
                    holder.findView(R.id.layout_place).setVisibility(View.VISIBLE);
                }
                if (1 == placeType) {
                    ((TextView) holder.findView(R.id.tv_stay)).setText(placeJsonObject.getString("place"));
                    holder.findView(R.id.layout_stay).setVisibility(View.VISIBLE);
                }
                if (0 == placeType) {
                    ((TextView) holder.findView(R.id.tv_food)).setText(placeJsonObject.getString("place"));
                    holder.findView(R.id.layout_food).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!StringUtils.isEmpty(remark) && position == dayCount) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (StringUtils.isEmpty(remark)) {
            return dayCount;
        }
        return dayCount + 1;
    }
}
