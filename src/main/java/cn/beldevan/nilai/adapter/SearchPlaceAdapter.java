/*
 * Lists places, each with an optional checkbox, and tracks the selected places in a separate list
 * compared by equals. A tap on a row toggles its checkbox. The checkbox's CheckListener then adds
 * or removes the place and reports the whole selection to the OnSelectionChangedListener. Binding
 * sets each checkbox from the selection with its listener detached, so drawing rows never changes
 * the selection.
 */
package cn.beldevan.nilai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Place;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class SearchPlaceAdapter extends BaseAdapter2<SearchPlaceAdapter.PlaceViewHolder> {
    private List<Place> places;
    private ArrayList<Place> selected;
    private boolean showCheckbox;
    private OnSelectionChangedListener listener;

    public SearchPlaceAdapter(boolean showCheckbox) {
        super();
        places = new ArrayList<>();
        selected = new ArrayList<>();
        this.showCheckbox = showCheckbox;
        // Row clicks only flip the checkbox, and the selection change happens in CheckListener.
        // This runs even when the checkbox is hidden, so rows stay selectable without it.
        setOnItemClickListener(new OnItemClickListener<PlaceViewHolder>() {
            @Override
            public void onItemClick(PlaceViewHolder holder, int position) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
    }

    /**
     * Replaces the contents in place without redrawing and leaves the selection untouched, so
     * places selected earlier stay selected if equal ones come back.
     */
    public void setPlaces(List<Place> places) {
        this.places.clear();
        this.places.addAll(places);
    }

    public List<Place> getPlaces() {
        return places;
    }

    /**
     * The added places are also marked selected, replacing any equal one selected. The
     * listener is told, but the list is not notified.
     */
    public void prependPlaces(List<Place> places) {
        this.places.addAll(0, places);
        for (Place place : places) {
            selectPlace(place);
        }
        if (null != listener) {
            listener.onSelectionChanged(selected);
        }
    }

    /**
     * Unlike prependPlaces, this adds the place without selecting it or telling the listener.
     */
    public void prependPlace(Place place) {
        this.places.add(0, place);
    }

    /**
     * Removing first keeps the list free of duplicates and moves a re-selected place to the end.
     * Example: with [A, B] selected, selecting A gives [B, A].
     */
    public void selectPlace(Place place) {
        this.selected.remove(place);
        this.selected.add(place);
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getItem(int i) {
        return places.get(i);
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_attractuibs_place, parent, false), showCheckbox);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CheckListener checkListener;
        // One CheckListener per checkbox is kept in its tag and reused on rebind, with only its
        // position updated.
        if (holder.checkBox.getTag() == null) {
            checkListener = new CheckListener();
            holder.checkBox.setOnCheckedChangeListener(checkListener);
            holder.checkBox.setTag(checkListener);
        } else {
            checkListener = (CheckListener) holder.checkBox.getTag();
        }
        checkListener.setPosition(position);
        // Detached while the box is set from the selection, so the programmatic change does not
        // run CheckListener and report a selection change.
        holder.checkBox.setOnCheckedChangeListener(null);

        Place place = places.get(position);
        if (selected.contains(place)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnCheckedChangeListener(checkListener);
        holder.name.setText(place.name);
        // The address line is hidden when the place has no address.
        if (StringUtils.isNotEmpty(place.address)) {
            holder.address.setText(place.address);
            holder.address.setVisibility(View.VISIBLE);
        } else {
            holder.address.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Returns the live list, so the caller sees later changes, and edits to it change the
     * adapter's selection.
     */
    public List<Place> getSelected() {
        return selected;
    }

    public static final class PlaceViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView address;
        public CheckBox checkBox;

        public PlaceViewHolder(View itemView, boolean showCheckbox) {
            super(itemView);
            name = (TextView) ViewFinder.find(itemView, R.id.tv_name);
            address = (TextView) ViewFinder.find(itemView, R.id.tv_place);
            checkBox = (CheckBox) ViewFinder.find(itemView, R.id.cb_check);
            if (!showCheckbox) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                ViewFinder.setCheckDrawables(checkBox, R.drawable.ic_search_item_normal, R.drawable.ic_search_item_checked);
            }
        }
    }

    private class CheckListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Set on each bind, so it names the row last bound to this checkbox.
         */
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The listener's arguments go to MobileDispatcher.monitorListener with fixed class and
            // method name strings before the selection is touched.
            List<Object> args = new ArrayList<>();
            args.add(buttonView);
            args.add(Boolean.valueOf(isChecked));
            MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/adapter/SearchPlaceAdapter$CheckListener",
                    "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
            // Each place is selected once, so remove takes it out entirely.
            if (isChecked) {
                selectPlace(places.get(position));
            } else {
                selected.remove(places.get(position));
            }
            if (null != listener) {
                listener.onSelectionChanged(selected);
            }
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<Place> selected);
    }
}
