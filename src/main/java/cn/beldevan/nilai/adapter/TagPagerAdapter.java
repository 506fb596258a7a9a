/*
 * A ViewPager adapter where each page is a four-column grid of tag buttons built from one inner
 * list of rows. instantiateItem builds a RecyclerView for the page, adds it to the container and
 * returns the view itself as the page key. That is why isViewFromObject is an identity check and
 * destroyItem removes the same object. Every page's grid adapter shares the one click listener
 * given to the constructor.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.decoration.GridSpacingDecoration;

import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseAdapter2.OnItemClickListener;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;

import java.util.List;

/**
 * The adapter of the tag Pager.
 */

public class TagPagerAdapter extends PagerAdapter{
    private List<List<String>> rows;
    private OnItemClickListener<BaseHolder> listener;
    private int tagWidth;
    private int tagHeight;

    public TagPagerAdapter(List<List<String>> rows, OnItemClickListener<BaseHolder> listener) {
        this.rows = rows;
        this.listener = listener;
        tagWidth = SystemInfo.dp2px(74);
        tagHeight = SystemInfo.dp2px(36);
    }

    @Override
    public int getCount() {
        // One page per inner list.
        return rows.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup row = createRow(container.getContext(), position);
        container.addView(row);
        return row;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    private ViewGroup createRow(Context context, int position){
        RecyclerView rv = new RecyclerView(context);
        // Four columns, matching the span count passed to GridSpacingDecoration.
        rv.setLayoutManager(new GridLayoutManager(context, 4));
        List<String> tags = rows.get(position);
        TagGridAdapter adapter = new TagGridAdapter(tags);
        adapter.setOnItemClickListener(listener);
        rv.setAdapter(adapter);
        // 10dp spacing between the four grid columns.
        rv.addItemDecoration(new GridSpacingDecoration(4, SystemInfo.dp2px(10), false));
        return rv;
    }

    /**
     * Tag buttons are plain TextViews built in code, with white centred text on a blue background,
     * at least 74dp wide and 36dp tall.
     */
    private static final class TagGridAdapter extends BaseAdapter2<BaseHolder>{
        private List<String> tags;
        private int minWidth = SystemInfo.dp2px(74);
        private int height = SystemInfo.dp2px(36);

        public TagGridAdapter(List<String> tags) {
            this.tags = tags;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the tag string at this position.
            return getTag(pos);
        }

        public String getTag(int position){
            return tags.get(position);
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setTextSize(14);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setMinWidth(minWidth);
            tv.setHeight(height);
            tv.setBackgroundResource(R.drawable.bg_tg_btn_blue);
            return new BaseHolder(tv, viewType);
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            // Runs BaseAdapter2's binding first, then sets the tag text.
            super.onBindViewHolder(holder, position);
            TextView tv = (TextView) holder.itemView;
            tv.setText(tags.get(position));
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }
    }
}
