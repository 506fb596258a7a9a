/*
 * A ListView-style BaseAdapter that shows cities with a thumbnail, a name and an English name.
 * CityGroupAdapter creates one per group row and feeds it data and settings through the setters. A
 * tap is ignored while scrollLayout reports scrolling. Otherwise, sourceType decides whether the
 * tap opens SpotDetailActivity for the city or passes the choice back to the top activity. After
 * that, the city is usually saved to LocalDatabase history and the optional listener is told to
 * refresh.
 */
package cn.beldevan.nilai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.NewHomeActivity;
import cn.beldevan.nilai.activity.SpotDetailActivity;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.history.LocalDatabase;
import cn.beldevan.nilai.views.ScrollLinearLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.AppContainer;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class DestinationCityAdapter extends BaseAdapter {

    /**
     * Owned by this adapter. setCities copies entries into it, so later changes to the caller's
     * list do not show here.
     */
    private List<SearchCity.City> cities = new ArrayList<>();
    private ScrollLinearLayout scrollLayout;
    private MapListAdapter listener;
    // 0:打开目的地详情；1:返回选中的目的地
    private int sourceType = 0;

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public void setCities(List<SearchCity.City> cityList) {
        // Cleared before filling so a reused adapter drops the previous group's cities. A null
        // cityList makes addAll throw.
        this.cities.clear();
        this.cities.addAll(cityList);
    }

    public void setScrollLayout(ScrollLinearLayout scrollLayout) {
        this.scrollLayout = scrollLayout;
    }

    public void setListener(MapListAdapter listener) {
        this.listener = listener;
    }

    public SearchCity.City getCity(int position) {
        return cities.get(position);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the city.
        return position;
    }

    private class CityViewHolder {
        SimpleDraweeView image;
        TextView nameView;
        TextView englishNameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchCity.City city = cities.get(position);

        CityViewHolder viewHolder;
        // A new view has its child views looked up once and kept in a holder in its tag. Recycled
        // views reuse that holder instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_destination_city, null);

            viewHolder = new CityViewHolder();
            viewHolder.image = ViewFinder.find(convertView, R.id.dv_image);
            viewHolder.nameView = ViewFinder.find(convertView, R.id.tv_name);
            viewHolder.englishNameView = ViewFinder.find(convertView, R.id.tv_prefix);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CityViewHolder) convertView.getTag();
        }

        viewHolder.image.setImageURI(city.thumbnail);
        viewHolder.nameView.setText(city.name);
        viewHolder.englishNameView.setText(city.englishName);
        // A new listener is attached on every bind and captures this position's city, so a
        // recycled view always acts on the city it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/DestinationCityAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                //当前正在滑动, 不让点击
                if (scrollLayout.isScrolled()) {
                    return;
                }
                // Sound effects are switched on just long enough to play one click, then turned
                // off again for this view.
                v.setSoundEffectsEnabled(true);
                v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                v.setSoundEffectsEnabled(false);

                // With no top activity, nothing happens, including the history save.
                Activity activity = AppContainer.getTopActivity();
                if (activity != null) {
                    // Mode 0 opens the detail screen, passing the city's key as spot_id.
                    if (sourceType == 0) {
                        Intent intent = new Intent(activity, SpotDetailActivity.class);
                        intent.putExtra("spot_id", city.key);
                        activity.startActivity(intent);

                    } else if (sourceType == 1) {

                        // Inside NewHomeActivity the spot is shown in place. The early return
                        // means neither the history save nor the listener refresh runs on this
                        // path.
                        if (activity instanceof NewHomeActivity) {
                            ((NewHomeActivity) activity).showSpot(city.key);
                            return;
                        }

                        // In any other host, the name and key go back as an OK result and the
                        // activity closes.
                        Intent intent = new Intent();
                        intent.putExtra("name", city.name);
                        intent.putExtra("spot_id", city.key);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }

                    // Reached for mode 0, and for mode 1 outside NewHomeActivity. Any other
                    // sourceType skips both branches but still saves history and refreshes.
                    LocalDatabase.getInstance().saveHistory(city.name, city.key, 1);
                    if (listener != null) {
                        listener.refresh(1);
                    }
                }
            }
        });
        return convertView;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
