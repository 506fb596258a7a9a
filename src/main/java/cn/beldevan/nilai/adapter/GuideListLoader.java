/*
 * Supplies the rows for a refreshable list of guides. loadPage asks NilaiApi for one page using
 * the inherited city, keyword, sort key and category fields, and bindItem fills the
 * commented-guide row layout from each returned entity. loadPage clears the loaded flag before the
 * request and bindItem sets it after each row is filled, so isLoaded reads false from the start of
 * a fetch until a row has been bound. A failed response, an unparseable body or an empty guide
 * list all give an empty list, never null.
 */
package cn.beldevan.nilai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.data.SpotGuideList;

import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.image.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * The element class is handed to the base so it knows what type the rows hold.
 */
public class GuideListLoader extends ParamLoader<SpotDetailEntity> {
    /**
     * Each loader instance creates its own API client, used only by loadPage.
     */
    private NilaiApi dataApi = new NilaiApi();

    public GuideListLoader() {
        super(SpotDetailEntity.class);
    }

    @Override
    public View createItemView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        return inflater.inflate(R.layout.item_spot_detail_commoned_guide, parent, false);
    }

    @Override
    public void bindItem(BaseHolder holder, int position, SpotDetailEntity entity, int viewType) {
        holder.findDraweeView(R.id.sdv_head_portrait).setImageURI(entity.logo);
        holder.findTextView(R.id.tv_guide_name).setText(entity.name);
        holder.findTextView(R.id.tv_guide_city).setText(entity.city);
        // Each branch sets both views' visibility because a recycled holder may still show the
        // other state. A value of 1 shows the price text and hides the first child of
        // layout_comment; any other value reverses that.
        if (entity.hasIcePrice == 1) {
            TextView textView = holder.findTextView(R.id.tv_ice_price);
            textView.setText(entity.icePriceText);
            holder.findViewGroup(R.id.layout_comment).getChildAt(0).setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            holder.findTextView(R.id.tv_ice_price).setVisibility(View.GONE);
            holder.findViewGroup(R.id.layout_comment).getChildAt(0).setVisibility(View.VISIBLE);

        }
        // A guide with no comments hides the count, its unit and the rating bar together, so no
        // empty rating is shown.
        if (entity.commentCount == 0) {
            holder.findView(R.id.tv_comment_num).setVisibility(View.GONE);
            holder.findView(R.id.tv_comment_num_unit).setVisibility(View.GONE);
            holder.findView(R.id.rating_bar).setVisibility(View.GONE);
        } else {
            holder.findTextView(R.id.tv_comment_num).setText(String.valueOf(entity.commentCount));
            // A grade of 0 is drawn as 5 stars, while any other grade is used as is; for example 0
            // gives 5 and 3 gives 3.
            holder.findRatingBar(R.id.rating_bar).setRating(entity.commentGrade == 0 ? 5 : entity.commentGrade);
            holder.findView(R.id.tv_comment_num).setVisibility(View.VISIBLE);
            holder.findView(R.id.tv_comment_num_unit).setVisibility(View.VISIBLE);
            holder.findView(R.id.rating_bar).setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(entity.label)) {
            holder.findTextView(R.id.tv_guide_label).setText(entity.label);
            holder.findView(R.id.tv_guide_label).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.tv_guide_label).setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(entity.recommend)) {
            holder.findTextView(R.id.tv_recommend).setText(entity.recommend);
            holder.findView(R.id.ll_recommend).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.ll_recommend).setVisibility(View.GONE);
        }
        // The guide id is tagged on the scope layout even when that layout is hidden below.
        holder.findView(R.id.ll_service_scope).setTag(entity.guideId);
        if (!StringUtils.isEmpty(entity.serviceScope)) {
            // Every single space widens to three, so "A B" is displayed as "A   B".
            String scope = entity.serviceScope.replaceAll(" ", "   ");
            holder.findTextView(R.id.tv_service_scope).setText(scope);
            holder.findView(R.id.ll_service_scope).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.ll_service_scope).setVisibility(View.GONE);
        }
        // This runs after every row bind, marking the page as loaded once any row is on screen.
        setLoaded(true);
    }

    @Override
    public List<SpotDetailEntity> loadPage(int pageSize, int pageNumber) {
        // Reset before the request so isLoaded stays false while the page is being fetched.
        setLoaded(false);
        // regionId and typeId are not sent here; only city, keyword, sort key, category and the
        // page values go into the request.
        ApiResponse response = dataApi.getGuideListWithOptions(cityName, keyword, sortKey, categoryId,
                null, null, pageNumber, pageSize);
        if (response.isOk()) {
            SpotGuideList spotGuideList = response.toObject(SpotGuideList.class);
            if (spotGuideList != null && StringUtils.isNotEmpty(spotGuideList.guideList)) {
                return spotGuideList.guideList;
            }
        }
        // Returned when the response is not ok, the parsed body is null or the guide list is
        // empty.
        return Collections.emptyList();
    }
}
