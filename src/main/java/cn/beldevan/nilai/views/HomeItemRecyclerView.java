/*
 * RecyclerView that shows one of three kinds of home-page cards. Each setter refills one shared
 * items list in place and swaps in a new spacing decoration built for the new item count. On first
 * use it creates the adapter that matches the setter; after that it only notifies the existing
 * adapter. Whichever setter runs first fixes the adapter type. A later setter of another kind
 * refills the same list and refreshes that first adapter.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.beldevan.nilai.adapter.PeopleCardAdapter;
import cn.beldevan.nilai.adapter.PlayCardAdapter2;
import cn.beldevan.nilai.adapter.ServiceCardAdapter;
import cn.beldevan.nilai.data.GuideListEntity;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.decoration.EdgeSpacingDecoration;

import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 首页条目RecyclerView
 */
public class HomeItemRecyclerView extends RecyclerView {

    /**
     * Created lazily by the first setter call and never replaced afterwards.
     */
    private RecyclerView.Adapter adapter;
    private EdgeSpacingDecoration itemDecoration;
    /**
     * This is the same list instance handed to the adapter. Clearing and refilling it in place is
     * what the adapter sees on notifyDataSetChanged.
     */
    private List<Object> items;

    public HomeItemRecyclerView(Context context) {
        super(context);
        init();
    }

    public HomeItemRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeItemRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(false);
    }

    public void setGuideItems(List<GuideListEntity> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // list must not be null, since addAll throws on null.
        items.addAll(list);

        // RecyclerView adds up the offsets of all its decorations. Without this removal, every
        // call would stack one more spacing decoration on top of the previous ones.
        if (itemDecoration != null) {
            removeItemDecoration(itemDecoration);
        }
        // The decoration is built with the current item count, so it has to be rebuilt whenever
        // the count can change. The sizes 10dp and 16dp are converted to pixels by
        // SystemInfo.dp2px.
        itemDecoration = new EdgeSpacingDecoration(SystemInfo.dp2px(10.0F), SystemInfo.dp2px(16.0F), items.size());
        addItemDecoration(itemDecoration);

        if (adapter == null) {
            adapter = new PeopleCardAdapter(getContext(), items);
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same steps as setGuideItems, except that a ServiceCardAdapter is made on first use.
     */
    public void setServiceItems(List<HomeBean.Data.ServiceSetList.GuideServiceList> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(list);

        if (itemDecoration != null) {
            removeItemDecoration(itemDecoration);
        }
        itemDecoration = new EdgeSpacingDecoration(SystemInfo.dp2px(10.0F), SystemInfo.dp2px(16.0F), items.size());
        addItemDecoration(itemDecoration);

        if (adapter == null) {
            adapter = new ServiceCardAdapter(getContext(), items);
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same steps as setGuideItems, except that a PlayCardAdapter2 is made on first use.
     */
    public void setPlayItems(List<HomeBean.Data.PlayList> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(list);

        if (itemDecoration != null) {
            removeItemDecoration(itemDecoration);
        }
        itemDecoration = new EdgeSpacingDecoration(SystemInfo.dp2px(10.0F), SystemInfo.dp2px(16.0F), items.size());
        addItemDecoration(itemDecoration);

        if (adapter == null) {
            adapter = new PlayCardAdapter2(getContext(), items);
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
