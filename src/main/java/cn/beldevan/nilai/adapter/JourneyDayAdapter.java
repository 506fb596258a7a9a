/*
 * Shows a journey day by day, each day with its own nested list of places that can be reordered by
 * dragging. setDays loads the days and addDay appends one; each day's add button opens
 * AddJourneyActivity, and its delete button removes the day after a confirmation dialog.
 * addPlacesToDay later merges the places given for a day, matched by the dayIndex that each bind
 * writes into the day. showButtons turns on the buttons and dragging, and editing switches the
 * visible button from add to delete.
 */
package cn.beldevan.nilai.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.AddJourneyActivity;
import cn.beldevan.nilai.data.JourneyDetail;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按天显示行程, 每天的地点可拖动排序
 */
public class JourneyDayAdapter extends RecyclerView.Adapter {
    private List<JourneyDetail.Info> days = new ArrayList<>();
    /**
     * Per-day record of places, keyed by the day object: filled from day.prices in setDays and
     * overwritten or created by addPlacesToDay. addPlacesToDay uses it to tell places it added
     * earlier apart from the day's other places.
     */
    private android.support.v4.util.ArrayMap<JourneyDetail.Info, List<Place>> placesByDay = new android.support.v4.util.ArrayMap<>();
    private boolean showButtons, editing;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Days with non-empty prices get that list recorded in placesByDay before the days replace the
     * current list; entries already in the map are kept.
     */
    public void setDays(List<JourneyDetail.Info> list, boolean showButtons) {
        this.showButtons = showButtons;

        for (JourneyDetail.Info day : list) {
            if (StringUtils.isNotEmpty(day.prices)) {
                placesByDay.put(day, day.prices);
            }
        }

        days.clear();
        days.addAll(list);
        notifyDataSetChanged();
    }

    public void addDay(JourneyDetail.Info day) {
        days.add(day);
        // Only the new last row is notified, so existing rows keep their labels.
        notifyItemInserted(getLastIndex());
    }

    public void setShowButtons(boolean showButtons) {
        this.showButtons = showButtons;
        notifyDataSetChanged();
    }

    public DayViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_journey, parent, false);
        DayViewHolder dayViewHolder = new DayViewHolder(view);
        return dayViewHolder;
    }

    /**
     * All click listeners are recreated on each bind, so they capture this day's info and
     * position.
     */
    public void bindViewHolder(final DayViewHolder holder, final int position) {
        final JourneyDetail.Info info = days.get(position);

        // Labels and dayIndex follow the current position, so a full refresh renumbers every day
        // after a removal. Example: binding position 2 writes dayIndex 3.
        holder.labelView.setText(holder.itemView.getResources().getString(R.string.activity_edit_journey_day_label, (position + 1)));
        info.dayIndex = position + 1; // 第一天 start from 1
        // 日期
        if (StringUtils.isNotEmpty(info.serviceDate)) {
            holder.dateView.setText(info.serviceDate);
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }
        // 添加/删除按钮
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/JourneyAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                Activity activity = AppContainer.getTopActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, AddJourneyActivity.class);
                    intent.putExtra("day", info.dayIndex);
                    // The day is sent as its 1-based dayIndex, the same value addPlacesToDay
                    // matches on.
                    activity.startActivityForResult(intent, 200);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/JourneyAdapter$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                final Activity activity = AppContainer.getTopActivity();
                if (activity != null) {
                    new AlertDialog.Builder(activity)
                            .setMessage(SystemInfo.getFormattedString(R.string.activity_edit_journey_day_delete_tip, holder.getAdapterPosition() + 1))
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (days.size() == 1) { // 你的行程中至少要有一天
                                        ToastUtils.showLong(SystemInfo.getResString(R.string.activity_edit_journey_delete_day_tip));
                                    } else {
                                        // Removal is by the day object captured at bind, not by
                                        // position.
                                        days.remove(info);
                                        dialog.dismiss();

                                        long time = 0;
                                        if (StringUtils.isNotEmpty(info.serviceDate)) {
                                            time = PriceFormatter.parseDate("yyyy-MM-dd", info.serviceDate);
                                        }
                                        if (time > 0) { // 重新算天数
                                            int diff = 0;
                                            // Days from the removed position onward get
                                            // consecutive dates starting at the removed day's
                                            // date, one day (86400000 ms) apart. Example: days
                                            // dated D, D+1 and D+2; removing the day at position 1
                                            // leaves D, then D+1 for the former third day.
                                            for (int i = position; i < days.size(); i++) {
                                                JourneyDetail.Info day = days.get(i);
                                                day.serviceDate = PriceFormatter.formatDate("yyyy-MM-dd", time + (diff * 86400000L));
                                                diff++;
                                            }
                                        }

                                        // A full refresh renumbers the labels and dayIndex values
                                        // of the remaining days.
                                        notifyDataSetChanged();
                                    }
                                }
                            }).show();
                }
            }
        });

        // 地点 List
        JourneyDayAdapter2 dayAdapter;
        // The first bind of a holder creates its place adapter, drag callback and ItemTouchHelper
        // and keeps the callback in the recycler's tag; later binds of the recycled holder reuse
        // them and only reload the data.
        if (holder.placesRecycler.getAdapter() == null) {
            dayAdapter = new JourneyDayAdapter2();
            dayAdapter.setEditable(showButtons);
            holder.placesRecycler.setAdapter(dayAdapter);
            dayAdapter.setData(info, info.places);
            dayAdapter.setDeleteMode(editing);
            PlaceDragCallback callback = new PlaceDragCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0, dayAdapter, info.places);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(holder.placesRecycler);

            holder.placesRecycler.setTag(callback);
        } else {
            dayAdapter = (JourneyDayAdapter2) holder.placesRecycler.getAdapter();
            dayAdapter.setEditable(showButtons);
            dayAdapter.setData(info, info.places);
            dayAdapter.setDeleteMode(editing);
        }
        // The callback is pointed at the current day's places list on each bind, since a recycled
        // holder may now show another day; dragging then reorders that list in place.
        Object tag = holder.placesRecycler.getTag();
        if (tag != null && tag instanceof PlaceDragCallback) {
            ((PlaceDragCallback) tag).setDragEnabled(showButtons);
            ((PlaceDragCallback) tag).setPlaces(info.places);
        }
        // An empty place list hides the nested recycler.
        if (dayAdapter.getItemCount() > 0) {
            holder.placesRecycler.setVisibility(View.VISIBLE);
        } else {
            holder.placesRecycler.setVisibility(View.GONE);
        }
        // Add shows when buttons are on and not editing, delete when both are on, and neither
        // shows when buttons are off.
        if (showButtons) {
            if (editing) {
                holder.addButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live list, so callers see and can change the adapter's days.
     */
    public List<JourneyDetail.Info> getDays() {
        return days;
    }

    /**
     * Only the first day whose dayIndex matches is updated. With keepOldPrice, the incoming places
     * are first taken out of the day and recorded in placesByDay, then appended: places A,B,C with
     * new B,D become A,C,B,D. Without it, the recorded places are taken out, the new ones
     * appended, and the recorded ones appended after them: A,B,C with recorded B and new D become
     * A,C,D,B. Places already in the day's list are not added again.
     */
    public void addPlacesToDay(int dayIndex, List<Place> places, boolean keepOldPrice) {
        for (int i = 0, size = days.size(); i < size; i++) {
            JourneyDetail.Info info = days.get(i);
            if (info.dayIndex == dayIndex) { // 找到对应的那天
                if (keepOldPrice) {
                    for (Place place : places) {
                        info.places.remove(place); // 先把要添加的地点删除
                    }

                    List<Place> oldPlaces = placesByDay.get(info);
                    if (oldPlaces == null) {
                        oldPlaces = new ArrayList<>();
                        placesByDay.put(info, oldPlaces);
                    }
                    oldPlaces.clear();
                    oldPlaces.addAll(places);
                } else {
                    List<Place> oldPlaces = placesByDay.get(info);
                    if (oldPlaces != null) {
                        for (Place place : oldPlaces) {
                            info.places.remove(place);
                        }
                    } else {
                        oldPlaces = new ArrayList<>(); // 保存
                        placesByDay.put(info, oldPlaces);
                    }
                }

                for (Place place : places) {
                    if (!info.places.contains(place)) {
                        info.places.add(place);
                    }
                }
                if (!keepOldPrice) {
                    List<Place> placesInDay = placesByDay.get(info);
                    for (Place place : placesInDay) {
                        if (!info.places.contains(place)) {
                            info.places.add(place);
                        }
                    }
                }
                // The payload call reaches the two-argument onBindViewHolder through
                // RecyclerView's default, so the day is fully rebound.
                notifyItemChanged(i, "payload");
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public int getLastIndex() {
        return days.size() - 1;
    }

    /**
     * Returns null instead of throwing for any position outside the list, including when the list
     * is empty.
     */
    public JourneyDetail.Info getDay(int position) {
        int size = days.size();
        if (size > 0 && (position >= 0 && size > position)) {
            return days.get(position);
        } else {
            return null;
        }
    }

    /**
     * Every row is rebound, so each day switches between its add and delete buttons and its place
     * list gets the new delete mode.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged(); // DayViewHolder 默认不出现删除按钮
    }

    /**
     * Lets the user drag places up or down within one day, never swipe, and keeps the footer place
     * (type -100) fixed. It edits the same list the day owns, so a drag changes the journey data
     * directly.
     */
    private static final class PlaceDragCallback extends ItemTouchHelper.SimpleCallback {
        private boolean dragEnabled;
        private JourneyDayAdapter2 adapter;
        private List<Place> places;

        private PlaceDragCallback(int dragDirs, int swipeDirs, JourneyDayAdapter2 adapter, List<Place> places) {
            super(dragDirs, swipeDirs);
            this.adapter = adapter;
            this.places = places;
        }

        public void setDragEnabled(boolean dragEnabled) {
            this.dragEnabled = dragEnabled;
        }

        // 拖动时交换地点位置
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            JourneyDayAdapter2.JourneyDayViewHolder sourceViewHolder = (JourneyDayAdapter2.JourneyDayViewHolder) viewHolder;
            JourneyDayAdapter2.JourneyDayViewHolder targetViewHolder = (JourneyDayAdapter2.JourneyDayViewHolder) target;
            int fromPosition = sourceViewHolder.getAdapterPosition();
            int toPosition = targetViewHolder.getAdapterPosition();

            Place place = places.get(toPosition);
            if (place.type == -100) {
                return false; // 最后一项不可以拖动
            }

            // Adjacent swaps move one item and shift the ones between. Example, moving from 0 to 2
            // on A,B,C: swap(0,1) gives B,A,C, then swap(1,2) gives B,C,A.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(places, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(places, i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition); // 重新插入
            return true;
        }

        // 拖动结束后刷新列表
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (!dragEnabled) { // editing = false
                return 0;
            }

            // With dragging on, the footer gets no flags and every other place gets the up/down
            // drag directions passed to the constructor.
            int position = viewHolder.getAdapterPosition();
            Place place = places.get(position);

            if (place.type == -100) {
                return 0; // FOOTER 不能拖动
            } else {
                return super.getMovementFlags(recyclerView, viewHolder);
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 向左或者向右滑动没有效果
        }

        public void setPlaces(List<Place> places) {
            this.places = places;
        }
    }

    /**
     * Holds the views of one day row; the nested recycler gets a vertical LinearLayoutManager and
     * has nested scrolling turned off, once, at creation.
     */
    public static final class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private TextView dateView;
        private TextView addButton;
        private TextView deleteButton;
        private RecyclerView placesRecycler;

        public DayViewHolder(View holderView) {
            super(holderView);
            this.labelView = (TextView) ViewFinder.findView(holderView, R.id.tv_label);
            this.dateView = (TextView) ViewFinder.findView(holderView, R.id.tv_date);
            this.addButton = (TextView) ViewFinder.findView(holderView, R.id.btn_add); // 编辑状态取反
            this.deleteButton = (TextView) ViewFinder.findView(holderView, R.id.btn_delete);
            this.placesRecycler = (RecyclerView) ViewFinder.findView(holderView, R.id.recycler_view);
            this.placesRecycler.setNestedScrollingEnabled(false);
            this.placesRecycler.setLayoutManager(new LinearLayoutManager(holderView.getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }
}
