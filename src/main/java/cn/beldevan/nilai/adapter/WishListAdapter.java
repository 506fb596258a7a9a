/*
 * Shows a user's favorites in a RecyclerView where every row is the same kind, fixed by the
 * viewType given at construction: a guide card, a play card or a service card. Each row's layout
 * is wrapped in a SlideLayout whose opened state follows editMode. In edit mode, tapping a row
 * flips its radio button and adds or removes the row's favoriteId in checkedIds, which callers
 * read through getCheckedIds. Inner views carry an id in their tag and open that guide, play or
 * service through NoDoubleClickListener instances. clearSelection empties the set and leaves edit
 * mode without redrawing, while setEditMode redraws every row.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.data.Favorite;
import cn.beldevan.nilai.data.GuideDetail;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.TGPlay;
import cn.beldevan.nilai.data.WishServiceDetail;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.PlayCardView;
import cn.beldevan.nilai.views.SlideLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These three constants are the values the viewType argument is expected to take. Any other
     * value matches no case in onCreateViewHolder.
     */
    private static final int TYPE_COMMONED_GUIDE = 2;
    private static final int TYPE_PLAY_CARD = 3;
    private static final int TYPE_SERVICE = 1;
    private final Context context;
    private LayoutInflater inflater;
    private final List<Favorite.FavoriteList> favorites;
    /**
     * Changed through setEditMode and clearSelection. checkedIds only changes from taps while this
     * is true.
     */
    private boolean editMode;

    /**
     * getItemViewType returns this for every position, so one adapter never mixes kinds of rows.
     */
    private final int viewType;

    /**
     * A LinkedHashSet keeps ids in the order they were first checked and ignores a second add of
     * the same id. getCheckedIds hands out this same set, not a copy.
     */
    private LinkedHashSet<String> checkedIds = new LinkedHashSet<String>();

    public WishListAdapter(Context context,List<Favorite.FavoriteList> favorites,int viewType){
        this.context = context;
        this.favorites =favorites;
        this.viewType=viewType;
        // Created once here and reused for every row inflated in createItemView.
        inflater=LayoutInflater.from(context);
    }

    /**
     * Attached to each row's SlideLayout. The view's tag is the favoriteId set in
     * onBindViewHolder.
     */
    private View.OnClickListener itemClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/WishListAdapter$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            // Outside edit mode, or on a view with no tag, the tap changes nothing here.
            if(editMode&&v.getTag()!=null){
                String favoriteId=(String)v.getTag();
                RadioButton radioButton=(RadioButton)v.findViewById(R.id.wish_list_item_rb);
                if(radioButton!=null){
                    // The radio button and checkedIds are flipped together. For example, the first
                    // tap on row "f1" checks it and adds "f1", and a second tap unchecks it and
                    // removes "f1".
                    if(radioButton.isChecked()){
                        radioButton.setChecked(false);
                        checkedIds.remove(favoriteId);
                    }else{
                        radioButton.setChecked(true);
                        checkedIds.add(favoriteId);
                    }
                }

            }
        }
    };

    /**
     * The tag is the guideId set in onBindViewHolder and bindGuideInfo. A missing or empty id is
     * ignored.
     */
    private NoDoubleClickListener guideClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            if (view.getTag() != null) {
                String guideId = (String) view.getTag();
                if (!TextUtils.isEmpty(guideId)) {
                    Intent intent = new Intent(context, PCCMainActivity.class);
                    intent.putExtra("__user_id", guideId);
                    context.startActivity(intent);
                }
            }
        }
    };

    /**
     * The tag is the play's placeId turned into a String in onBindViewHolder. An empty id is
     * ignored.
     */
    private NoDoubleClickListener playCardClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            if (view.getTag() != null) {
                String playId = (String) view.getTag();
                if (!TextUtils.isEmpty(playId)) {
                    Navigator.startPlayDetail(playId);
                }
            }
        }
    };

    /**
     * The tag is the serviceId set on the service card's root layout in onBindViewHolder.
     */
    private NoDoubleClickListener serviceClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            if (view.getTag() != null) {
                String serviceId = (String) view.getTag();
                if (!TextUtils.isEmpty(serviceId)) {

                    Navigator.startServiceDetail(serviceId, 1);
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_COMMONED_GUIDE:
                holder = new CommonedGuideHolder(this.createItemView(R.layout.item_spot_detail_commoned_guide));
                break;
            case TYPE_PLAY_CARD:
                holder = new PlayCardHolder(this.createItemView(R.layout.item_play_card));
                break;
            case TYPE_SERVICE:
                holder = new ServiceHolder(this.createItemView(R.layout.item_wish_list_service));
                break;
        }
        return holder;
    }

    private View createItemView(int layoutId){
        // Every row is wrapped in a fresh SlideLayout, so holder.itemView is always a SlideLayout,
        // which the cast in onBindViewHolder relies on.
        SlideLayout itemView=new SlideLayout(context);
        View child=inflater.inflate(layoutId,null);
        itemView.addView(child);

        // Inflating with a null root gives the child no layout params. addView supplies default
        // ones, and their width is then set to the screen width, so the content is exactly one
        // screen wide inside the container.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.width = SystemInfo.screenWidth;

        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every per-row setting is applied again on each bind because rows are recycled: the
        // opened state, the click listener, the favoriteId tag and the checked state all come from
        // this position.
        SlideLayout container=(SlideLayout)holder.itemView;
        container.setOpened(editMode);
        container.setOnClickListener(itemClickListener);
        Favorite.FavoriteList favoriteItem=favorites.get(position);
        container.setTag(favoriteItem.favoriteId);
        RadioButton checkedView =(RadioButton)container.findViewById(R.id.wish_list_item_rb);
        // The check mark comes from checkedIds, not from the recycled view. If "f7" is in the set,
        // whichever row now shows f7 appears checked.
        checkedView.setChecked(checkedIds.contains(favoriteItem.favoriteId));

        if (holder instanceof CommonedGuideHolder) {
            // The guide's id is tagged on scopeLayout too, so tapping the scope row opens the same
            // guide as tapping the card.
            GuideDetail guide=favoriteItem.guide;
            bindGuideInfo(guide, (CommonedGuideHolder) holder);
            ((CommonedGuideHolder) holder).scopeLayout.setTag(guide.guideId);
            ((CommonedGuideHolder) holder).scopeLayout.setOnClickListener(guideClickListener);
            // The service scope row is shown only when the text is non-empty, and hidden otherwise
            // so a recycled row does not keep old text.
            if (!TextUtils.isEmpty(guide.serviceScope)) {
                ((CommonedGuideHolder) holder).scopeLayout.setVisibility(View.VISIBLE);
                // Each single space becomes three, widening the gaps between scope entries. For
                // example, "A B" becomes "A   B".
                String scope = guide.serviceScope.replaceAll(" ", "   ");
                ((CommonedGuideHolder) holder).scopeView.setText(scope);
            }else {
                ((CommonedGuideHolder) holder).scopeLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof PlayCardHolder){
            // Clicks on the play card use its placeId, stored as a String because the click
            // listener reads the tag as a String.
            TGPlay play=favoriteItem.play;
            ((PlayCardHolder) holder).playCardView.bindPlay( play,false);
            ((PlayCardHolder) holder).playCardView.setTag(String.valueOf(play.placeId));
            ((PlayCardHolder) holder).playCardView.setOnClickListener(playCardClickListener);
        }else if(holder instanceof ServiceHolder){
                // The collect count is formatted into the collection_num string. The photos are
                // looked up on the whole container rather than through the holder.
                WishServiceDetail service=favoriteItem.service;
                ((ServiceHolder)holder).collectNumView.setText(context.getString(R.string.collection_num,Integer.valueOf(favoriteItem.collectCount)));
                bindServiceInfo(service,(ServiceHolder) holder);
                bindPhotos(service, container);
                ((ServiceHolder)holder).rootLayout.setTag(service.serviceId);
                ((ServiceHolder)holder).rootLayout.setOnClickListener(serviceClickListener);
        }
    }


    private void bindServiceInfo(WishServiceDetail service, ServiceHolder holder) {
        holder.titleView.setText(service.title);
        // With both area and guide name, the text reads "area  guideName" with two spaces, and
        // with only one, that one alone. When both are empty, the text is not set here.
        if (!TextUtils.isEmpty(service.area) && !TextUtils.isEmpty(service.guideName)) {
            holder.areaView.setText(service.area + "  " + service.guideName);
        } else if (!TextUtils.isEmpty(service.area)) {
            holder.areaView.setText(service.area);
        } else if (!TextUtils.isEmpty(service.guideName)) {
            holder.areaView.setText(service.guideName);
        }

        holder.priceView.setText(service.price);
        holder.priceUnitView.setText(context.getString(R.string.spot_service_price_unit, service.priceUnit));
        // A comment count of 0 hides the count, its unit and the rating bar together. Any other
        // count shows all three again, which matters for recycled rows.
        if (service.commentCount == 0) {
            holder.commentNumView.setVisibility(View.GONE);
            holder.commentNumUnitView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
        } else {
            holder.commentNumView.setText(String.valueOf(service.commentCount));
            // A grade of 0 is drawn as five stars. For example, grade 4 shows 4 and grade 0 shows
            // 5.
            holder.ratingBar.setRating(service.commentGrade == 0 ? 5 : service.commentGrade);
            holder.commentNumView.setVisibility(View.VISIBLE);
            holder.commentNumUnitView.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.VISIBLE);
        }

     }


    private void bindPhotos(WishServiceDetail service, View itemView) {
        LinearLayout photoLayout = (LinearLayout) itemView.findViewById(R.id.ll_photo);
        // A null or empty image list hides the photo strip.
        if (service.imageList != null && service.imageList.size() > 0) {
            photoLayout.setVisibility(View.VISIBLE);
            // Old photos are removed first so a recycled row does not keep pictures from the
            // service it showed before.
            photoLayout.removeAllViews();
            int photoNum;
            int count = service.imageList.size();
            // At most three photos are shown. Five images show the first three, and two images
            // show both.
            if (count > 3) {
                photoNum = 3;
            } else {
                photoNum = count;
            }
            for (int i = 0; i < photoNum; i++) {
                Image image = service.imageList.get(i);
                SimpleDraweeView photo = new SimpleDraweeView(context);
                photo.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_image_big);
                // Each photo is held to a fixed 104dp square, and its 8dp left margin spaces it
                // from the one before.
                photo.setMaxHeight(SystemInfo.dp2px(104.0f));
                photo.setMaxWidth(SystemInfo.dp2px(104.0f));
                photo.setMinimumWidth(SystemInfo.dp2px(104.0f));
                photo.setMinimumHeight(SystemInfo.dp2px(104.0f));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(SystemInfo.dp2px(8.0f), 0, 0, 0);
                photo.setLayoutParams(layoutParams);
                photo.setImageURI(image.thumbnail);
                photoLayout.addView(photo);
            }
        } else {
            photoLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The base for guide-card holders. It looks up the shared guide views once at creation, and
     * bindGuideInfo fills them.
     */
    private abstract static class GuideHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView portraitView;
        TextView guideNameView;
        TextView guideCommentNumView;
        TextView guideCommentNumUnitView;
        RatingBar guideRatingBar;
        TextView labelView;
        LinearLayout recommendLayout;
        TextView recommendView;
        RelativeLayout rootView;

        private GuideHolder(View itemView){
            super(itemView);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head_portrait);
            guideNameView = (TextView) itemView.findViewById(R.id.tv_guide_name);
            guideCommentNumView = (TextView) itemView.findViewById(R.id.tv_comment_num);
            guideCommentNumUnitView = (TextView) itemView.findViewById(R.id.tv_comment_num_unit);
            guideRatingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            labelView = (TextView) itemView.findViewById(R.id.tv_guide_label);
            recommendLayout = (LinearLayout) itemView.findViewById(R.id.ll_recommend);
            recommendView = (TextView) itemView.findViewById(R.id.tv_recommend);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rl_spot_guide_base);
        }
     }




    /**
     * Adds the service-scope row on top of the shared guide views.
     */
    private static class CommonedGuideHolder extends GuideHolder {
        LinearLayout scopeLayout;
        TextView scopeView;

        private CommonedGuideHolder(View itemView) {
            super(itemView);
            this.scopeLayout = (LinearLayout) itemView.findViewById(R.id.ll_service_scope);
            this.scopeView = (TextView) itemView.findViewById(R.id.tv_service_scope);
        }
    }

    private static class PlayCardHolder extends RecyclerView.ViewHolder {
        PlayCardView playCardView;

        private PlayCardHolder(View itemView) {
            super(itemView);
            this.playCardView = (PlayCardView) itemView.findViewById(R.id.play_card_root_view);
        }
    }

    /**
     * A null guide leaves every view as it was.
     */
    private void bindGuideInfo(GuideDetail guide, GuideHolder h) {
        if(guide!=null){
            // Tagging the root view with the guideId lets guideClickListener open this guide when
            // the card is tapped.
            h.rootView.setTag(guide.guideId);
            h.rootView.setOnClickListener(guideClickListener);
            h.portraitView.setImageURI(guide.logo);
            h.guideNameView.setText(guide.name);
            // Only the count and its unit hide on zero. Unlike on service cards, the rating bar
            // below stays visible.
            if (guide.commentCount == 0) {
                h.guideCommentNumView.setVisibility(View.GONE);
                h.guideCommentNumUnitView.setVisibility(View.GONE);
            } else {
                h.guideCommentNumView.setVisibility(View.VISIBLE);
                h.guideCommentNumUnitView.setVisibility(View.VISIBLE);
                h.guideCommentNumView.setText(String.valueOf(guide.commentCount));
            }
            // A grade of 0 is drawn as five stars, the same rule the service cards use.
            h.guideRatingBar.setRating(guide.commentGrade == 0 ? 5 : guide.commentGrade);
            if (!TextUtils.isEmpty(guide.label)) {
                h.labelView.setVisibility(View.VISIBLE);
                h.labelView.setText(guide.label);
            } else {
                h.labelView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(guide.recommend)) {
                h.recommendLayout.setVisibility(View.VISIBLE);
                h.recommendView.setText(guide.recommend);
            } else {
                h.recommendLayout.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Looks up every service-card view once when the holder is created, so binding only sets
     * values.
     */
    private class ServiceHolder extends RecyclerView.ViewHolder {
        private ServiceHolder(View itemView){
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_service_name);
            this.areaView = (TextView) itemView.findViewById(R.id.tv_and_city_name);
            this.commentLayout = (FrameLayout) itemView.findViewById(R.id.layout_comment);
            this.ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            this.commentNumView = (TextView) itemView.findViewById(R.id.tv_comment_num);
            this.commentNumUnitView = (TextView) itemView.findViewById(R.id.tv_comment_num_unit);
            this.icepriceView = (TextView) itemView.findViewById(R.id.tv_ice_price);
            this.priceView = (TextView) itemView.findViewById(R.id.tv_price);
            this.priceUnitView = (TextView) itemView.findViewById(R.id.tv_price_unit);
            this.collectNumView=(TextView)itemView.findViewById(R.id.tv_collect_num);
            this.rootLayout=(LinearLayout)itemView.findViewById(R.id.ll_service_root);
        }
        private TextView titleView;
        private TextView areaView;
        private FrameLayout commentLayout;
        private RatingBar ratingBar;
        private TextView commentNumView;
        private TextView commentNumUnitView;
        private TextView icepriceView;
        private TextView priceView;
        private TextView priceUnitView;
        private TextView collectNumView;
        private LinearLayout rootLayout;
    }

    @Override
    public int getItemCount() {
        // A null favorites list is shown as zero rows.
        return this.favorites==null?0:favorites.size();
    }

    /**
     * Sends no change notice. Rows already on screen keep their check marks and opened state until
     * they are bound again, for example after setEditMode.
     */
    public void clearSelection(){
        checkedIds.clear();
        editMode=false;
     }
    /**
     * Redraws every row so each SlideLayout's opened state matches the new mode. checkedIds is
     * kept as it is.
     */
    public void setEditMode(boolean editMode){
        this.editMode=editMode;
        this.notifyDataSetChanged();
    }
    /**
     * Returns the same set the adapter uses. Changes made by the caller show up in the rows' check
     * marks the next time they bind.
     */
    public LinkedHashSet<String> getCheckedIds(){
        return this.checkedIds;
    }
}
