/*
 * Lists activity notices, each with an image, description, date and a new-item marker, on a
 * RefreshFetchAdapter that asks loadPage for one page of Notice items at a time. loadPage fetches
 * the page through NilaiApi and parses the data.list array of the response into Notice objects.
 */
package cn.beldevan.nilai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter2.RefreshFetchAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Notice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.api.ApiResponse;

import java.util.Collections;
import java.util.List;

public class NoticeAdapter extends RefreshFetchAdapter<Notice> {

    private NilaiApi api = new NilaiApi();

    public NoticeAdapter() {
        super(Notice.class);
    }

    @Override
    public View createItemView(ViewGroup parent, LayoutInflater inflater, int type) {
        return inflater.inflate(R.layout.item_notice_activity, parent, false);
    }

    @Override
    public void bindItem(BaseHolder holder, int type, Notice item, int position) {
        ((SimpleDraweeView) holder.getView(R.id.dv_image)).setImageURI(item.thumbnail);
        ((TextView) holder.getView(R.id.tv_description)).setText(item.description);
        ((TextView) holder.getView(R.id.tv_date)).setText(item.date);

        // Only isNew == 1 shows the marker; both branches set the visibility so a recycled row
        // does not keep an earlier row's marker.
        if (item.isNew == 1) {
            holder.findView(R.id.iv_new).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.iv_new).setVisibility(View.GONE);
        }
    }

    @Override
    public List<Notice> loadPage(int page, int pageSize) {
        // getActivityList takes the page size first and the page number second.
        ApiResponse res = api.getActivityList(pageSize, page);
        if (!res.isSuccess()) {
            // A failed request yields an empty page rather than an error.
            return Collections.emptyList();
        }
        JSONObject object = res.getJson().getJSONObject("data");
        // The array is turned back into a JSON string so fastjson can map it straight into Notice
        // objects.
        String json = object.getJSONArray("list").toJSONString();
        List<Notice> list = JSON.parseArray(json, Notice.class);
        return list;
    }
}
