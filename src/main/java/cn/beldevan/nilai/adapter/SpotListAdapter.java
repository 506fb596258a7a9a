/*
 * Lists guide services as flat rows instead of grouped under guides. loadPage requests one page of
 * guides with region and type filters, then turns every service of every guide into a
 * SpotServiceItem that combines service fields with the owning guide's name, rating and price
 * flags. Guides with no service list add no rows, so the number of rows per page follows the
 * services returned and need not equal pageSize. bindItem then shows one item per row.
 */
package cn.beldevan.nilai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.GuideServiceEntity;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.data.SpotGuideList;

import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.image.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 目的地列表-领队项目列表
 */

public class SpotListAdapter extends ParamLoader<SpotListAdapter.SpotServiceItem> {
    /**
     * API client used by loadPage for each page request.
     */
    private NilaiApi loader;

    public SpotListAdapter(){
        super(SpotServiceItem.class);
        loader = new NilaiApi();
    }

    @Override
    public View createItemView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        return inflater.inflate(R.layout.item_spot_list_item_3, parent, false);
    }

    @Override
    public void bindItem(BaseHolder holder, int pos, SpotServiceItem entity, int layoutPos) {
        holder.getDraweeView(R.id.dv_image).setImageURI(entity.imageUrl);
        holder.getTextView(R.id.tv_user_name).setText(entity.userName);
        holder.getTextView(R.id.tv_price).setText(entity.price);
        holder.getTextView(R.id.tv_reception).setText(entity.tips);
        holder.getTextView(R.id.tv_title).setText(entity.title);
        // When hasIcePrice is 1, the ice price text replaces the first child of layout_comment;
        // otherwise that child is shown and the price hidden.
        if(entity.hasIcePrice == 1){
            TextView tvIcePrice = holder.getTextView(R.id.tv_ice_price);
            tvIcePrice.setText(entity.icePriceText);
            ViewGroup comment = holder.getViewGroup(R.id.layout_comment);
            comment.getChildAt(0).setVisibility(View.GONE);
            tvIcePrice.setVisibility(View.VISIBLE);
        }else{
            holder.getTextView(R.id.tv_ice_price).setVisibility(View.GONE);
            ViewGroup comment = holder.getViewGroup(R.id.layout_comment);
            comment.getChildAt(0).setVisibility(View.VISIBLE);
        }
        if(entity.commentCount > 0){
            // A grade of 0 is shown as 5 stars.
            final float rating = (entity.commentGrade == 0 ? 5 : entity.commentGrade);
            holder.getRatingBar(R.id.rating_bar).setRating(rating);
            holder.getTextView(R.id.tv_comment).setText(entity.comment);
            holder.getView(R.id.rating_bar).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_comment).setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE, so rows without comments keep the same layout height.
            holder.getView(R.id.rating_bar).setVisibility(View.INVISIBLE);
            holder.getView(R.id.tv_comment).setVisibility(View.INVISIBLE);
        }
        // layout_tag must hold at least four child TextViews. Up to four non-blank subjects fill
        // them in order and blank ones are skipped; for example subjects "a,,b" split into three
        // entries, so "a" and "b" fill children 0 and 1.
        LinearLayout layout_tag = holder.getLinearLayout(R.id.layout_tag);
        int index = 0;
        for (String tag : entity.subjects) {
            if (StringUtils.hasText(tag)) {
                TextView textTag = (TextView) layout_tag.getChildAt(index);
                textTag.setText(tag);
                textTag.setVisibility(View.VISIBLE);
                index++;
                // Stops once the fourth child is filled, since index has then reached 4.
                if (index > 3)
                    break;
            }
        }
        // Hides the children left unfilled, including any a recycled row had shown.
        for (int i = index; i < 4; i++) {
            layout_tag.getChildAt(i).setVisibility(View.GONE);
        }
        setLoaded(true);
    }

    @Override
    public List<SpotServiceItem> loadPage(int currentPage, int pageSize) {
        setLoaded(false);
        // Same request as the guide list, plus region and type filters.
        ApiResponse resp = loader.getGuideListWithOptions(cityName, keyword, sortKey, categoryId, regionId, typeId, pageSize, currentPage);
        List<SpotServiceItem> ret = new ArrayList<>();
        if(resp.isOk()){
            final SpotGuideList entity = resp.toObject(SpotGuideList.class);
            if(entity != null && StringUtils.isNotEmpty(entity.guideList)){
                for (SpotDetailEntity e : entity.guideList) {
                    if (e.guideServiceList == null) {
                        continue;
                    }
                    for (GuideServiceEntity service : e.guideServiceList) {
                        SpotServiceItem item = new SpotServiceItem();
                        item.serviceId = service.serviceId;
                        // The first image's thumbnail becomes the row image, or an empty string
                        // when there are none.
                        item.imageUrl = StringUtils.isNotEmpty(service.imageList) ? service.imageList.get(0).thumbnail : "";
                        // Adds a fixed prefix character to the service price.
                        item.price = "\uffe5" + service.price;
                        item.tips = service.tips;
                        item.title = service.title;
                        // City and guide name separated by two spaces, or the guide name alone
                        // when the service has no city.
                        item.userName = (service.city != null ? (service.city + "  " + e.name) : e.name);
                        item.commentGrade = e.commentGrade;
                        // The guide's comment count followed by a fixed text.
                        item.comment = e.commentCount + "\u6761\u597d\u8bc4";
                        item.commentCount = e.commentCount;
                        // A null subject gives an empty array, so the tag loop in bindItem always
                        // has an array to iterate.
                        item.subjects = service.subject != null ? (service.subject.split(",")) : new String[0];
                        item.hasIcePrice = e.hasIcePrice;
                        item.icePriceText = e.icePriceText;
                        ret.add(item);
                    }
                }

            }
        }
        return ret;
    }

    /**
     * One display row; the outer adapter reads its private fields directly, which nested classes
     * allow.
     */
    public static final class SpotServiceItem{
        private String imageUrl;
        private String price;
        private String tips;
        private String title;
        private String userName;
        private String[] subjects;
        private int commentGrade;
        private int commentCount;
        private String comment;
		public String serviceId;
        private int hasIcePrice;
        private String icePriceText;
    }
}
