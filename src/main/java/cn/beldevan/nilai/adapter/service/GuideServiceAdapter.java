/*
 * Loads the signed-in user's guide services page by page and draws each as a card with a type
 * label, a review-status tag, a price and up to three images. loadPage supplies the pages to
 * RefreshFetchAdapter and bindItem draws one entity per row. The status drawables are built once
 * in the constructor and shared by every row, so bindItem only swaps them in.
 */
package cn.beldevan.nilai.adapter.service;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter2.RefreshFetchAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.GuideServiceEntity;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.SquareImage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;

import java.util.Collections;
import java.util.List;

public class GuideServiceAdapter extends RefreshFetchAdapter<GuideServiceEntity> {
    /**
     * Each colour is used both for a drawable built in initDrawables and for the matching tag
     * text, so changing one changes both.
     */
    private int rejectedColor = 0xFFFF6E40;
    private int reviewingColor = 0xFF00AAFC;
    private int draftColor = 0xFF888888;
    private GradientDrawable rejectedStroke;
    private GradientDrawable reviewingStroke;
    private GradientDrawable draftStroke;
    private GradientDrawable highlightBackground;
    private GradientDrawable normalBackground;
    private NilaiApi api = new NilaiApi();

    public GuideServiceAdapter() {
        super(GuideServiceEntity.class);
        initDrawables();
    }

    @Override
    public View createItemView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        return inflater.inflate(R.layout.item_my_service, parent, false);
    }

    @Override
    public void bindItem(BaseHolder holder, int position, GuideServiceEntity item, int index) {
        TextView tvType = holder.findTextView(R.id.tv_type);
        // Types outside the four listed leave the recycled label text unchanged.
        switch (item.type) {
            case ServiceType.SERVICE_PICKUP: {
                tvType.setText("接送机");
                break;
            }
            case ServiceType.SERVICE_LOCAL_LINE: {
                tvType.setText("当地线路");
                break;
            }
            case ServiceType.SERVICE_EXPERIENCE: {
                tvType.setText("特色体验");
                break;
            }
            case ServiceType.SERVICE_CHARTER: {
                tvType.setText("包车");
                break;
            }
        }
        // Status 3 gets the orange-filled type label; every other status gets the grey fill.
        if (item.status == 3) {
            tvType.setBackgroundDrawable(highlightBackground);
        } else {
            tvType.setBackgroundDrawable(normalBackground);
        }

        TextView tagStatus = holder.findTextView(R.id.tv_status);
        TextView tvAction = holder.findTextView(R.id.tv_action);
        switch (item.status) {
            case 1:
                tagStatus.setText("未提交");
                tagStatus.setBackgroundDrawable(draftStroke);
                tagStatus.setTextColor(draftColor);
                tvAction.setText("点击修改");
                tvAction.setVisibility(View.VISIBLE);
                break;
            case 2:
                tagStatus.setText("审核中");
                tagStatus.setBackgroundDrawable(reviewingStroke);
                tagStatus.setTextColor(reviewingColor);
                tvAction.setText("");
                tvAction.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tagStatus.setText("");
                // Status 3 shows no tag: empty text and a zero (fully transparent) background
                // colour instead of a stroke drawable.
                tagStatus.setBackgroundColor(0);
                tvAction.setText("点击修改");
                tvAction.setVisibility(View.VISIBLE);
                break;
            case 4:
                tagStatus.setText("未通过");
                tagStatus.setBackgroundDrawable(rejectedStroke);
                tagStatus.setTextColor(rejectedColor);
                tvAction.setText("点击修改");
                tvAction.setVisibility(View.VISIBLE);
                break;
        }

        holder.findTextView(R.id.tv_title).setText(item.title);
        holder.findTextView(R.id.tv_price).setText(item.price);
        holder.findTextView(R.id.tv_price_unit).setText("元/" + item.priceUnit);

        SquareImage imageLayout = (SquareImage) holder.findView(R.id.layout_images);
        if (StringUtils.isNotEmpty(item.imageList)) {
            // Shows at most three images: 5 images give the first 3, 2 images give both.
            int size = 3;
            if (item.imageList.size() > 3) {
                size = 3;
            } else {
                size = item.imageList.size();
            }
            Image[] arr = new Image[size];
            for (int i = 0; i < size; i++) {
                arr[i] = item.imageList.get(i);
            }
            imageLayout.setImages(arr);
        } else {
            imageLayout.removeAllViews();
        }
    }

    @Override
    public List<GuideServiceEntity> loadPage(int pageIndex, int pageSize) {
        // Without a signed-in user or with a failed response the page is empty.
        User user = UserSession.getInstance().getUser();
        if (user != null) {
            ApiResponse res = api.getServiceListByUser(user.userId, pageSize, pageIndex);
            if (res.isOk()) {
                JSONObject data = res.toJsonObject();
                // The array is written back to JSON text and then parsed into GuideServiceEntity
                // objects; pageSize is passed before pageIndex.
                JSONArray array = data.getJSONObject("data").getJSONArray("guideServiceList");
                String jsonText = array.toString();
                List<GuideServiceEntity> list = JSON.parseArray(jsonText, GuideServiceEntity.class);
                return list;
            }
        }
        return Collections.emptyList();
    }

    private void initDrawables() {
        // Corner radius 2dp and stroke 1dp are converted to pixels once and shared by all five
        // drawables.
        int radius = SystemInfo.dp2px(2.0F);
        int strokeWidth = SystemInfo.dp2px(1.0F);

        this.rejectedStroke = new GradientDrawable();
        this.rejectedStroke.setCornerRadius(radius);
        this.rejectedStroke.setStroke(strokeWidth, rejectedColor);
        this.reviewingStroke = new GradientDrawable();
        this.reviewingStroke.setCornerRadius(radius);
        this.reviewingStroke.setStroke(strokeWidth, reviewingColor);
        this.draftStroke = new GradientDrawable();
        this.draftStroke.setCornerRadius(radius);
        this.draftStroke.setStroke(strokeWidth, draftColor);

        this.highlightBackground = new GradientDrawable();
        this.highlightBackground.setCornerRadius(radius);
        // The type label's highlight fill reuses the rejected orange, and its normal fill reuses
        // the draft grey.
        this.highlightBackground.setColor(rejectedColor);
        this.normalBackground = new GradientDrawable();
        this.normalBackground.setCornerRadius(radius);
        this.normalBackground.setColor(draftColor);
    }
}
