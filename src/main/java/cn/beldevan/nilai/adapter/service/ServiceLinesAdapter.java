/*
 * Drives a RecyclerView of trip routes framed by an optional header row and a footer row, all held
 * in one list whose viewType field picks the layout: -1 for the header, 1 for the footer, any
 * other value for a route. With headerMode 1 the header sits at index 0 and a WheelPicker edits
 * its departure and return hours. The footer is appended last, and setLines and addLine put routes
 * between the header and the footer. Clicks go through one LineClickListener per view, kept in the
 * view's tag, which maps viewType and an action code to showing the picker, starting
 * AddPlayLineActivity, or confirming a delete. Each route row fills a nested ItemsLayout through
 * ImageGridAdapter.
 */
package cn.beldevan.nilai.adapter.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ap.AddPlayLineActivity;
import cn.beldevan.nilai.activity.ap.ServiceLinesActivity;
import cn.beldevan.nilai.data.LineItem;
import cn.beldevan.nilai.dialog.WheelPicker;
import cn.beldevan.nilai.views.ItemsLayout;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.views.edit.RichTextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceLinesAdapter extends BaseAdapter2 {

    /**
     * Request code passed to startActivityForResult when the footer's add button opens
     * AddPlayLineActivity, so the activity can tell which result it is receiving.
     */
    public static final int REQUEST_CODE_ADD_LINE = 100;

    private ServiceLinesActivity activity;
    /**
     * Created only when headerMode is 1 and null otherwise; only the header row, which exists only
     * in that mode, opens it.
     */
    private WheelPicker timePicker;
    /**
     * A value of 1 adds a header row at index 0 with a time picker; any other value builds the
     * list with the footer alone.
     */
    private int headerMode;

    /**
     * Backing list for every row, header and footer included, so adapter positions index it
     * directly.
     */
    private List<LineItem> lines = new ArrayList<>();
    private LineItem headerItem;
    private LineItem footerItem;

    public ServiceLinesAdapter(ServiceLinesActivity activity, int headerMode) {
        this.activity = activity;
        this.headerMode = headerMode;

        if (headerMode == 1) {
            timePicker = new WheelPicker(activity);
            timePicker.setHiddenColumns(false, true);
            timePicker.setTitle("选择游玩时长");
            List<WheelPicker.Item> hours = new ArrayList<WheelPicker.Item>();
            // Builds 24 entries with text "00:00" to "23:00" and the two-digit hour "00" to "23"
            // as value, and the same list serves all three columns.
            for (int i = 0; i < 24; i++) {
                String text = String.format("%02d", i);
                hours.add(new WheelPicker.Item(text + ":00", text));
            }
            timePicker.setItems(hours, hours, hours);
            // Index i holds hour i, so 9 and 18 point at the 09 and 18 entries of the first two
            // columns.
            timePicker.setSelectedIndices(9, 18, 0);

            timePicker.setConfirmListener(new WheelPicker.OnConfirmListener() {
                @Override
                public void onConfirm(WheelPicker.Item firstItem, WheelPicker.Item secondItem, WheelPicker.Item thirdItem) {
                    // Only the first two columns are read, as the departure and return hour in
                    // two-digit form.
                    String departure = (String) firstItem.value;
                    String back = (String) secondItem.value;

                    int departureHour = Integer.parseInt(departure);
                    int backHour = Integer.parseInt(back);
                    // A return hour before the departure hour is refused, for example 18 then 09;
                    // equal hours such as 10 and 10 are accepted.
                    if (departureHour > backHour) {
                        ToastUtils.showShort("请选择正确的时间区间！");
                    } else {
                        // Minutes are always "00" because the picker offers only whole hours; the
                        // header is at position 0, so only that row is rebound.
                        headerItem.meetingHour = departure;
                        headerItem.meetingMinute = "00";
                        headerItem.backHour = back;
                        headerItem.backMinute = "00";
                        notifyItemChanged(0);
                    }
                }
            });

            // The header uses viewType -1 and is put at index 0.
            headerItem = new LineItem();
            headerItem.viewType = -1;
            lines.add(headerItem);
        }

        // The footer uses viewType 1 and is added in every mode, after the header if there is one.
        footerItem = new LineItem();
        footerItem.viewType = 1;
        lines.add(footerItem);
    }

    public LineItem getHeaderItem() {
        return headerItem;
    }

    public List<LineItem> getLines() {
        return lines;
    }

    /**
     * Rebuilds the list as the header (mode 1 only), then the given routes, then the footer; it
     * does not notify the RecyclerView, so a notify call must follow before the change shows.
     */
    public void setLines(List<LineItem> lines) {
        this.lines.clear();
        if (headerMode == 1)
            this.lines.add(headerItem);

        this.lines.addAll(lines);
        this.lines.add(footerItem);
    }

    /**
     * Inserts just before the footer, for example with 3 entries the new line goes in at index 2.
     * The footer, now one further on, is rebound so its add button takes its new position.
     */
    public void addLine(LineItem newLine) {
        int count = getItemCount();
        lines.add(count - 1, newLine);
        notifyItemInserted(count - 1);
        notifyItemChanged(count);
    }

    /**
     * Removes the row, then rebinds every row from that position to the end because each row's
     * click listener stores its own position; for example, with 5 rows, removing index 2 leaves 4
     * and rebinds indices 2 and 3.
     */
    private void removeLine(int position) {
        lines.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, lines.size() - position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLine((BaseHolder) holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // viewType -1 gets the header layout, 1 gets the footer layout, and any other value gets
        // the route layout.
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_line_header, parent, false);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_line_footer, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_line, parent, false);
        }
        return new BaseHolder(itemView, viewType);
    }

    public void bindLine(final BaseHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        LineItem item = lines.get(position);
        if (holder.viewType == -1) {
            TextView tvPlayDuration = (TextView) holder.getView(R.id.tv_play_duration);
            // The duration text is written only when both hours are set, and a null minute shows
            // as "00", giving for example "09:00 - 18:00".
            if (StringUtils.isNotEmpty(item.meetingHour) && StringUtils.isNotEmpty(item.backHour)) {
                tvPlayDuration.setText(String.format("%s:%s - %s:%s", item.meetingHour, item.meetingMinute != null ? item.meetingMinute : "00", item.backHour, item.backMinute != null ? item.backMinute : "00"));
            }
            // Action codes: 0 opens the picker from the header, 1 adds a route from the footer, 2
            // deletes a route row.
            bindClickAction(holder, position, R.id.layout_play_duration, 0);
        } else if (holder.viewType == 1) {
            bindClickAction(holder, position, R.id.tv_add_item, 1);
        } else {
            ((TextView) holder.getView(R.id.tv_index)).setText(activity.getRouteLabel(position));
            ((TextView) holder.getView(R.id.tv_hour)).setText(item.route.hour + "小时行程");
            bindClickAction(holder, position, R.id.iv_delete, 2);

            ((TextView) holder.getView(R.id.tv_title)).setText(item.route.name);
            ((RichTextView) holder.getView(R.id.tv_introduction)).setHtml(item.route.description);

            // A recycled route row keeps the ImageGridAdapter already attached to its ItemsLayout,
            // so a new one is created only the first time the layout is bound.
            ItemsLayout gridLayout = (ItemsLayout) holder.getView(R.id.image_items);
            ImageGridAdapter gridAdapter = null;
            if (gridLayout.getAdapter() == null) {
                gridAdapter = new ImageGridAdapter();
                gridLayout.setAdapter(gridAdapter);
            } else {
                gridAdapter = (ImageGridAdapter) gridLayout.getAdapter();
            }
            gridAdapter.setImages(item.route.imageList);
            // setImages does not notify, so the grid's views are rebuilt here explicitly.
            gridLayout.updateViews();
        }
    }

    private void bindClickAction(BaseHolder holder, int position, int viewId, int action) {
        View view = holder.findView(viewId);
        // The listener is kept in the view's tag and updated when the view is rebound
        Object tag = view.getTag();
        // A non-null tag is cast to LineClickListener, so the tag of these views must hold nothing
        // else.
        if (tag == null) {
            LineClickListener listener = new LineClickListener(holder.viewType, position, action);
            view.setOnClickListener(listener);
            view.setTag(listener);
        } else {
            ((LineClickListener) tag).update(holder.viewType, position, action);
        }
    }

    /**
     * The fields can change so that bindClickAction can point a reused listener at a new row;
     * onClick reads them when the click happens, not when the row is bound.
     */
    private class LineClickListener implements View.OnClickListener {

        public int viewType;
        public int position;
        public int action;

        private LineClickListener(int viewType, int position, int action) {
            this.viewType = viewType;
            this.position = position;
            this.action = action;
        }

        private void update(int viewType, int position, int action) {
            this.viewType = viewType;
            this.position = position;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            List<Object> args = new ArrayList<>();
            args.add(v);
            MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/adapter/ap/ServiceLinesAdapter$Click", "onClick",
                    "onClick(Landroid/view/View;)V");
            // Dispatches first on the row's viewType and then on the action code; any other
            // combination does nothing.
            if (viewType == -1) {
                switch (action) {
                    case 0:
                        timePicker.show();
                        break;
                }
            } else if (viewType == 1) {
                switch (action) {
                    case 1:
                        Intent intent = new Intent(activity, AddPlayLineActivity.class);
                        // The title comes from the activity for the footer's current position, and
                        // the result returns to the activity under REQUEST_CODE_ADD_LINE.
                        intent.putExtra("extra_title", activity.getRouteTitle(position));
                        activity.startActivityForResult(intent, REQUEST_CODE_ADD_LINE);
                        break;
                }
            } else {
                switch (action) {
                    case 2:
                        new AlertDialog.Builder(activity).setMessage("确认要删除此行程吗？").setTitle("提示").setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the listener's position field as it stands when the confirm
                                // button is pressed.
                                removeLine(position);
                             }
                        }).setNegativeButton("取消", null).show();
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored viewType as it is, so createHolder and bindLine branch on the -1, 1
        // or other value set on each LineItem.
        return lines.get(position).viewType;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so a row's id changes when rows are inserted or removed before
        // it.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getLine(position);
    }

    public LineItem getLine(int position) {
        return lines.get(position);
    }

    private static final class ImageGridAdapter extends BaseAdapter {

        /**
         * Holds the current route's images; the list is cleared and refilled on each setImages
         * call.
         */
        private List<cn.beldevan.nilai.data.Image> images = new ArrayList<>();
        private int cornerRadius;

        {
            // A 3dp corner radius converted to pixels once per adapter instance.
            cornerRadius = SystemInfo.dp2px(3.0F);
        }

        private void setImages(List<cn.beldevan.nilai.data.Image> images) {
            this.images.clear();
            // A list that StringUtils.isNotEmpty rejects leaves the grid with no images.
            if (StringUtils.isNotEmpty(images))
                this.images.addAll(images);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        public cn.beldevan.nilai.data.Image getImage(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getImage(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            cn.beldevan.nilai.data.Image image = (cn.beldevan.nilai.data.Image) getItem(position);
            SimpleDraweeView dv = null;
            // The placeholder and rounding are set only when a view is created; a reused view
            // keeps them, and only its image URI changes.
            if (convertView != null) {
                dv = (SimpleDraweeView) convertView;
            } else {
                dv = new SimpleDraweeView(parent.getContext());
                dv.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_image_big);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(cornerRadius);
                dv.getHierarchy().setRoundingParams(roundingParams);
            }
            dv.setImageURI(image.image);
            return dv;
        }
    }
}
