/*
 * Lists guides, each with an optional list of their services, as a paged list backed by
 * ParamLoader. loadPage asks the API for one page of guides, using the search fields ParamLoader
 * holds. bindItem fills a recycled row, setting both the shown and the hidden state of every
 * optional part so no data from an earlier binding remains. A click on the guide header opens the
 * guide's main page, and a click on a service row opens that service's detail screen.
 */
package cn.beldevan.nilai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ServiceDetailActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.GuideServiceEntity;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.data.SpotGuideList;
import cn.beldevan.nilai.navigation.Navigator;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 行程详情的领队列表
 */

public class SpotGuideAdapter extends ParamLoader<SpotDetailEntity>{
    /**
     * API client used by loadPage for each page request.
     */
    private NilaiApi loader;

    public SpotGuideAdapter(){
        // Hands the entity class to ParamLoader.
        super(SpotDetailEntity.class);
        loader = new NilaiApi();
    }

    @Override
    public View createItemView(ViewGroup parent, LayoutInflater inflater, int viewType) {
        return inflater.inflate(R.layout.item_spot_forward_guide, parent, false);
    }

    @Override
    public void bindItem(BaseHolder holder, int pos, SpotDetailEntity entity, int layoutPos) {
        holder.getDraweeView(R.id.sdv_head_portrait).setImageURI(entity.logo);
        holder.getTextView(R.id.tv_guide_name).setText(entity.name);
        holder.getTextView(R.id.tv_guide_city).setText(entity.city);

        View view = holder.getView(R.id.rl_spot_guide_base);
        // The row's click listener is stored in the view's tag. A recycled row keeps its listener
        // and only gets the new guide id, while a new row gets a listener created and stored once.
        Object tag = view.getTag();
        if(tag != null){
            ((ItemClickListener)tag).setData(entity.guideId, 0);
        }else{
            ItemClickListener l = new ItemClickListener();
            l.setData(entity.guideId, 0);
            view.setOnClickListener(l);
            view.setTag(l);
        }

        //评论
        if(entity.hasIcePrice == 1){
            // When hasIcePrice is 1, the ice price text replaces the first child of
            // layout_comment; any other value shows that child and hides the price.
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
        // With no comments the count, its unit and the rating bar are all hidden. Otherwise they
        // are all made visible again, because a recycled row may have hidden them.
        if(entity.commentCount == 0){      //无评论
            holder.getView(R.id.tv_comment_num).setVisibility(View.GONE);
            holder.getView(R.id.tv_comment_num_unit).setVisibility(View.GONE);
            holder.getView(R.id.rating_bar).setVisibility(View.GONE);
        }else{
            holder.getTextView(R.id.tv_comment_num).setText(String.valueOf(entity.commentCount));
            // A grade of 0 is shown as a full 5; for example 12 comments with grade 0 show "12"
            // and five stars.
            final float grade = (entity.commentGrade == 0 ? 5 : entity.commentGrade);
            holder.getRatingBar(R.id.rating_bar).setRating(grade);
            holder.getView(R.id.tv_comment_num).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_comment_num_unit).setVisibility(View.VISIBLE);
            holder.getView(R.id.rating_bar).setVisibility(View.VISIBLE);
        }

        //领队的tag
        if(!StringUtils.isEmpty(entity.label)){
            // The label and recommendation blocks are shown only for non-empty text and hidden
            // otherwise.
            holder.getTextView(R.id.tv_guide_label).setText(entity.label);
            holder.getView(R.id.tv_guide_label).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_guide_label).setVisibility(View.GONE);
        }

        //领队推荐
        if(!StringUtils.isEmpty(entity.recommend)){
            holder.getTextView(R.id.tv_recommend).setText(entity.recommend);
            holder.getView(R.id.ll_recommend).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.ll_recommend).setVisibility(View.GONE);
        }

        //绑定领队项目列表
        if(entity.guideServiceList != null && entity.guideServiceList.size() > 0){
            LinearLayout parent = holder.getLinearLayout(R.id.ll_spot_guide_service_parent);
            // Service rows are inflated fresh on every bind. Clearing first stops a recycled row
            // from collecting the service rows of earlier bindings.
            parent.removeAllViews();
            parent.setVisibility(View.VISIBLE);
            for (GuideServiceEntity e : entity.guideServiceList) {
                View child = View.inflate(parent.getContext(), R.layout.layout_spot_guide_service, null);
                ((TextView)child.findViewById(R.id.tv_service_name)).setText(e.title);
                ((TextView)child.findViewById(R.id.tv_price)).setText(e.price);
                ((TextView)child.findViewById(R.id.tv_price_unit)).setText(parent.getContext().getString(R.string.spot_service_price_unit, e.priceUnit));

                // Fills the service's photo strip inside the newly inflated child before it is
                // added.
                bindServiceImages(e, child);

                parent.addView(child);
                // Each service row gets its own listener with source type 1, so a click opens that
                // service rather than the guide.
                ItemClickListener l = new ItemClickListener();
                l.setData(e.serviceId, 1);
                child.setOnClickListener(l);
            }

        }else{
            LinearLayout parent = holder.getLinearLayout(R.id.ll_spot_guide_service_parent);
            parent.removeAllViews();
            parent.setVisibility(View.GONE);
        }
        // Marks loading as finished once a row has been bound; loadPage clears the flag before
        // each request.
        setLoaded(true);
    }

    /**
     * 绑定服务的图片
     */
    private void bindServiceImages(GuideServiceEntity service, View parent){
        // The photo strip is found inside the inflated service row, not the list row itself.
        LinearLayout layout = (LinearLayout) parent.findViewById(R.id.ll_photo);
        if(StringUtils.isNotEmpty(service.imageList)){
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();

            // At most three thumbnails are shown: a service with 5 images shows the first 3, one
            // with 2 shows both.
            int thumbSize = service.imageList.size();
            final int MAX_THUMB_SIZE = 3;
            if(thumbSize > MAX_THUMB_SIZE){
                thumbSize = MAX_THUMB_SIZE;
            }
            for (int i = 0; i < thumbSize; i++) {
                Image thumb = service.imageList.get(i);
                // Each thumbnail is fixed at 104dp square through its min and max sizes, with an
                // 8dp left gap and a placeholder until the image loads.
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(parent.getContext());
                simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_image_big);
                simpleDraweeView.setMaxHeight(SystemInfo.dp2px(104));
                simpleDraweeView.setMaxWidth(SystemInfo.dp2px(104));
                simpleDraweeView.setMinimumWidth(SystemInfo.dp2px(104));
                simpleDraweeView.setMinimumHeight(SystemInfo.dp2px(104));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(SystemInfo.dp2px(8), 0, 0, 0);
                simpleDraweeView.setLayoutParams(params);
                simpleDraweeView.setImageURI(thumb.thumbnail);
                layout.addView(simpleDraweeView);
            }
        }else{
            // The strip is hidden when the service has no images.
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public List<SpotDetailEntity> loadPage(int currentPage, int pageSize) {
        setLoaded(false);
        // Region and type filters are passed as null here.
        ApiResponse resp = loader.getGuideListWithOptions(cityName, keyword, sortKey, categoryId, null, null, pageSize, currentPage);
        if(resp.isOk()){
            SpotGuideList entity = resp.toObject(SpotGuideList.class);
            if(entity != null && StringUtils.isNotEmpty(entity.guideList)){
                // Only a successful response with a non-empty guide list yields items; every other
                // case returns an empty list.
                return entity.guideList;
            }
        }
        return Collections.emptyList();
    }

    private final class ItemClickListener implements View.OnClickListener{
        /**
         * Chooses the screen that onClick opens for targetId.
         */
        private int sourceType;    //0:guide;1:service
        private String targetId;

        private ItemClickListener(){

        }

        /**
         * Also called to retarget a reused listener when its row is bound again.
         */
        private void setData(String targetId, int sourceType){
            this.sourceType = sourceType;
            this.targetId = targetId;
        }

        @Override
        public void onClick(View v) {
            List<Object> args = new ArrayList<>();
            args.add(v);
            // Reports the click, with the clicked view as the argument, to MobileDispatcher before
            // navigating.
            MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/adapter/SpotPlayItemAdapterStyle2$Click",
                    "onClick", "onClick(Landroid/view/View;)V");
            if(sourceType == 0){
                Navigator.startMainPage(targetId, 0);
            }else{
                // A service detail opens only when there is a top activity; otherwise the click
                // does nothing after it is reported.
                Activity topActivity = AppContainer.getTopActivity();
                if(topActivity != null)
                    topActivity.startActivity(ServiceDetailActivity.createIntent(topActivity, targetId, 0));
            }
        }
    }
}
