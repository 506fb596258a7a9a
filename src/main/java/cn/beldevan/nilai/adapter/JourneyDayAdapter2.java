/*
 * Binds one journey day's rows to a RecyclerView. Rows of type -100 are drawn as service rows with
 * a cost icon and a price; all other rows are places with a location icon and a city. setData
 * supplies the day and its row list, and must be called before the adapter is counted, since
 * places starts null. While binding, service rows record the two service prices. In edit mode a
 * tap on a service row opens AddJourneyServiceActivity with those prices and the day index. In
 * delete mode each row shows a button that removes it from the list and, for service rows, clears
 * the matching fields of the day.
 */
package cn.beldevan.nilai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.AddJourneyServiceActivity;
import cn.beldevan.nilai.data.JourneyDetail;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.views.GuideLineView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class JourneyDayAdapter2 extends RecyclerView.Adapter<JourneyDayAdapter2.JourneyDayViewHolder> {

    /**
     * The list given to setData, held as is; delete taps remove entries from it directly, so the
     * caller's list changes too.
     */
    private List<Place> places;

    /**
     * Day whose dayIndex goes to the service screen and whose airport and car service fields are
     * zeroed when a service row is deleted.
     */
    private JourneyDetail.Info journeyDetail;

    /**
     * When true and editable, rows show the delete button in place of the price or city, and
     * service rows lose their tap action.
     */
    private boolean deleteMode;

    private boolean editable;

    /**
     * Price of the service whose name matches the js label string, taken from that row's spotName
     * when it binds and cleared when it is deleted; null until such a row binds.
     */
    private String jsPrice;

    /**
     * Price of the service whose name matches the bc label string, set and cleared the same way as
     * jsPrice.
     */
    private String bcPrice;

    public void setData(JourneyDetail.Info data, List<Place> list) {
        journeyDetail = data;
        places = list;
        // A reused adapter may get another day, so the prices are taken again from its rows.
        jsPrice = null;
        bcPrice = null;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public JourneyDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JourneyDayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_journey_item, parent, false));
    }

    @Override
    public void onBindViewHolder(JourneyDayViewHolder holder, final int position) {
        final Place place = places.get(position);
        holder.nameText.setText(place.name);
        // Rows of type -100 get the cost icon, no city, and their spotName inserted into the
        // formatted price string.
        if (place.type == -100) {
            holder.labelView.setIconResource(R.drawable.ic_journey_day_item_cost);
            // Hides the guide line above the first row and below the last; with three rows, row 0
            // gets (false, true), row 1 (true, true) and row 2 (true, false).
            holder.labelView.setLinesVisible(position != 0, position != (places.size() - 1));
            holder.cityText.setVisibility(View.GONE);
            holder.priceText.setText(Html.fromHtml(SystemInfo.getFormattedString(R.string.activity_edit_journey_service_price, place.spotName)));
            // The price is hidden only while both editable and in delete mode, so that the delete
            // button takes its place.
            if (editable) {
                if (deleteMode) {
                    holder.priceText.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.VISIBLE);
            }

            // Prices are picked up only as rows bind, so they hold values from service rows bound
            // since the last setData; a row that has not bound yet has not set its price.
            if (SystemInfo.getResString(R.string.activity_add_service_js_label).equals(place.name)) {
                jsPrice = place.spotName;
            } else if (SystemInfo.getResString(R.string.activity_add_service_bc_label).equals(place.name)) {
                bcPrice = place.spotName;
            }

            // Every branch sets or clears the row's tap listener, because a recycled holder would
            // otherwise keep the listener of an earlier row.
            if (editable && !deleteMode) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Object> list = new ArrayList<>();
                        list.add(v);
                        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/JourneyDayAdapter$1",
                                "onClick", "onClick(Landroid/view/View;)V");
                        Activity act = AppContainer.getTopActivity();
                        if (act != null) {
                            Intent intent = new Intent(act, AddJourneyServiceActivity.class);
                            // The prices are read from the fields at tap time, not when this
                            // listener was made.
                            intent.putExtra("js_price", jsPrice);
                            intent.putExtra("bc_price", bcPrice);
                            intent.putExtra("day", journeyDetail.dayIndex);
                            // Request code 200 marks this launch in the result the top activity
                            // receives.
                            act.startActivityForResult(intent, 200);
                        }

                    }
                });
            } else {
                holder.itemView.setOnClickListener(null);
            }
        } else {
            // Place rows are never tappable; the city text takes the slot the price text has in
            // service rows.
            holder.itemView.setOnClickListener(null);
            holder.labelView.setIconResource(R.drawable.ic_journey_day_item_location);
            holder.labelView.setLinesVisible(position != 0, position == (places.size() - 1) ? false : true);
            holder.cityText.setText(place.spotName);
            holder.priceText.setVisibility(View.GONE);

            if (editable) {
                if (deleteMode) {
                    holder.cityText.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.cityText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.cityText.setVisibility(View.VISIBLE);
            }
        }
        // The listener is set on every row, but the button is visible only in editable delete
        // mode; it captures this row's place, so removal is by object, not by the bound position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/JourneyDayAdapter$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Deleting a service row also forgets its recorded price and, by source, zeroes
                // the airport service (1) or car service (2) and its price on the day.
                if (place.type == -100) {
                    if (SystemInfo.getResString(R.string.activity_add_service_js_label).equals(place.name)) {
                        jsPrice = null;
                    } else if (SystemInfo.getResString(R.string.activity_add_service_bc_label).equals(place.name)) {
                        bcPrice = null;
                    }
                    if (place.source == 1) {
                        journeyDetail.airportService = 0;
                        journeyDetail.airportServicePrice = 0;
                    } else if (place.source == 2) {
                        journeyDetail.carService = 0;
                        journeyDetail.carServicePrice = 0;
                    }
                }
                places.remove(place);
                // A full refresh rebinds every row, so the new first and last rows redraw their
                // guide lines after a removal.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Switching mode rebinds every row to swap the delete button in or out.
     */
    public void setDeleteMode(boolean on) {
        deleteMode = on;
        notifyDataSetChanged();
    }

    /**
     * Changes the mode without a refresh; rows already bound keep their old look until the caller
     * refreshes or they rebind.
     */
    public void setDeleteModeQuiet(boolean on) {
        deleteMode = on;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public static final class JourneyDayViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        private TextView cityText;

        private TextView priceText;

        private ImageView deleteButton;

        public GuideLineView labelView;

        /**
         * Looks up the row's views once so binding does not search the layout again.
         */
        public JourneyDayViewHolder(View v) {
            super(v);
            labelView = (GuideLineView) ViewFinder.find(v, R.id.label_view);
            nameText = (TextView) ViewFinder.find(v, R.id.tv_name);
            cityText = (TextView) ViewFinder.find(v, R.id.tv_city_name);
            priceText = (TextView) ViewFinder.find(v, R.id.tv_price);
            deleteButton = (ImageView) ViewFinder.find(v, R.id.btn_delete);
        }
    }
}
