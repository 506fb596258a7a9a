/*
 * Draws a spot's detail screen as one RecyclerView whose rows come from a list of
 * SpotDetailEntity. The layout of each row is picked by the entity's type field, one of six TYPE_
 * constants. onCreateViewHolder maps a type to a holder that looks its views up once, and
 * onBindViewHolder fills them; the two guide row types share bindGuideBase. Binding the title row
 * copies the spot id and name into fields that the forward row, the see-appraise link and
 * openNewPlayList later put into intents, so those clicks depend on the title row having been
 * bound. headerPosition follows the last child-title row bound and goes back to 0 whenever row 0
 * is bound.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.GoodCommentActivity;
import cn.beldevan.nilai.activity.NewPlayListActivity;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.activity.SpotForwardServiceActivity;
import cn.beldevan.nilai.data.GuideServiceEntity;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.ToastUtils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.BitmapHelper;

import java.util.List;

public class SpotDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns entity.type unchanged. A value outside 1 to 6 makes
     * onCreateViewHolder return a null holder.
     */
    public static final int TYPE_FORWARD = 1;
    public static final int TYPE_REPUTABLY_GUIDE = 2;
    public static final int TYPE_CHILD_TITLE = 3;
    public static final int TYPE_COMMONED_GUIDE = 4;
    public static final int TYPE_TITLE = 5;
    public static final int TYPE_FORWARD_GUIDE = 6;

    private LayoutInflater inflater;
    /**
     * Held by reference; changes the caller makes to this list need the matching notify call
     * before the view reflects them.
     */
    private List<SpotDetailEntity> spotList;
    private Context context;

    /**
     * Set from the title entity's name, not a city field, and later sent as "city_name" by
     * openNewPlayList.
     */
    private String cityName;
    private String spotId;
    /**
     * Adapter position of the most recently bound child-title row, read through getHeaderPosition.
     */
    private int headerPosition = 0;

    /**
     * Shared by portraits, guide base layouts and scope layouts, all of which are tagged with a
     * guide id String. An empty or null tag does nothing; otherwise PCCMainActivity opens with
     * that id as "__user_id".
     */
    private NoDoubleClickListener userClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            String userId = (String) v.getTag();
            if (!TextUtils.isEmpty(userId)) {
                Intent intent = new Intent(context, PCCMainActivity.class);
                intent.putExtra("__user_id", userId);
                context.startActivity(intent);
            }
        }
    };

    /**
     * Attached to each service view, whose tag bindServiceList sets to the service id. That id is
     * what gets passed on despite the local variable's name.
     */
    private NoDoubleClickListener guideClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            String guideId = (String) view.getTag();
            if (!TextUtils.isEmpty(guideId)) {
                Navigator.startServiceDetail(guideId, 0);
            }
        }
    };

    /**
     * Only attached when a TitleHolder is created, so it must be given to the second constructor;
     * with the first constructor the change-spot text has no click handler.
     */
    private NoDoubleClickListener changeSpotListener;

    public SpotDetailAdapter(Context context, List<SpotDetailEntity> spotList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.spotList = spotList;
    }

    public SpotDetailAdapter(Context context, List<SpotDetailEntity> spotList, NoDoubleClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.spotList = spotList;
        this.changeSpotListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return spotList.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches none of the cases.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_FORWARD:
                holder = new ForwardHolder(
                        inflater.inflate(R.layout.item_spot_detail_forward, parent, false));
                break;
            case TYPE_REPUTABLY_GUIDE:
                holder = new ReputablyGuideHolder(
                        inflater.inflate(R.layout.item_spot_detail_reputably_guide, parent, false));
                break;
            case TYPE_CHILD_TITLE:
                holder = new ChildTitleHolder(
                        inflater.inflate(R.layout.item_spot_detail_child_title, parent, false));
                break;
            case TYPE_COMMONED_GUIDE:
                holder = new ServiceScopeHolder(
                        inflater.inflate(R.layout.item_spot_detail_commoned_guide, parent, false));
                break;
            case TYPE_TITLE:
                holder = new TitleHolder(
                        inflater.inflate(R.layout.item_spot_detail_title, parent, false));
                break;
            case TYPE_FORWARD_GUIDE:
                holder = new ServiceListHolder(
                        inflater.inflate(R.layout.item_spot_forward_guide, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs before the switch so that binding row 0 clears any earlier header position before a
        // child title can set a new one.
        resetHeaderPosition(position);
        SpotDetailEntity entity = spotList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_FORWARD:
                if (holder instanceof ForwardHolder) {
                    ForwardHolder forwardHolder = (ForwardHolder) holder;
                    // The entity itself is the tag, so the click handler in ForwardHolder reads
                    // forwardType and serviceType straight from it.
                    forwardHolder.forwardLayout.setTag(entity);
                    forwardHolder.forwardImage.setImageURI(entity.image);
                    forwardHolder.forwardName.setText(entity.title);
                }
                break;
            case TYPE_REPUTABLY_GUIDE:
                if (holder instanceof ReputablyGuideHolder) {
                    ReputablyGuideHolder reputablyHolder = (ReputablyGuideHolder) holder;
                    // Cleared before filling so a recycled holder shows only the guides of this
                    // bind.
                    reputablyHolder.portraitLayout.removeAllViews();
                    if (reputablyHolder.portraitLayout.getChildCount() == 0) {
                        // One 48dp circular portrait per guide, 15dp apart on the left, tagged
                        // with that guide's id so a tap opens the user page through
                        // userClickListener.
                        for (SpotDetailEntity guide : entity.reputablyGuideList) {
                            SimpleDraweeView sdv = new SimpleDraweeView(context);
                            sdv.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_head);
                            sdv.setMaxHeight(SystemInfo.dp2px(48));
                            sdv.setMaxWidth(SystemInfo.dp2px(48));
                            sdv.setMinimumWidth(SystemInfo.dp2px(48));
                            sdv.setMinimumHeight(SystemInfo.dp2px(48));
                            RoundingParams roundingParams = new RoundingParams();
                            roundingParams.setRoundAsCircle(true);
                            sdv.getHierarchy().setRoundingParams(roundingParams);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(SystemInfo.dp2px(15), 0, 0, 0);
                            sdv.setLayoutParams(layoutParams);
                            sdv.setImageURI(guide.logo);
                            sdv.setClickable(true);
                            sdv.setTag(guide.guideId);
                            sdv.setOnClickListener(userClickListener);
                            reputablyHolder.portraitLayout.addView(sdv);
                        }
                    }
                }
                break;
            case TYPE_CHILD_TITLE:
                if (holder instanceof ChildTitleHolder) {
                    ((ChildTitleHolder) holder).childTitleText.setText(entity.childTitle);
                    // Records where this child title sits; for example, binding a child title at
                    // position 4 sets 4, and a later bind of row 0 resets it to 0.
                    headerPosition = holder.getAdapterPosition();
                }
                break;
            case TYPE_COMMONED_GUIDE:
                if (holder instanceof ServiceScopeHolder) {
                    ServiceScopeHolder serviceScopeHolder = (ServiceScopeHolder) holder;
                    bindGuideBase(entity, serviceScopeHolder);
                    // The scope layout carries the guide id even when hidden, for
                    // userClickListener.
                    serviceScopeHolder.scopeLayout.setTag(entity.guideId);
                    if (!TextUtils.isEmpty(entity.serviceScope)) {
                        serviceScopeHolder.scopeLayout.setVisibility(View.VISIBLE);
                        // Each single space becomes three, the same spacing as GuideListLoader.
                        String scope = entity.serviceScope.replaceAll(" ", "   ");
                        serviceScopeHolder.scopeText.setText(scope);
                    } else {
                        serviceScopeHolder.scopeLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_TITLE:
                if (holder instanceof TitleHolder) {
                    TitleHolder titleHolder = (TitleHolder) holder;
                    // These feed the intents built by ForwardHolder, ReputablyGuideHolder and
                    // openNewPlayList.
                    cityName = entity.name;
                    spotId = entity.spotId;
                    titleHolder.spotNameText.setText(entity.name);
                    titleHolder.spotSummaryText.setText(entity.summary);
                    // The image is reloaded only when none is shown yet, no URL was tagged, or the
                    // tagged URL differs. Rebinding the same thumbnail therefore skips a second
                    // display call. The tag is set before loading so the next bind can compare
                    // against it.
                    if (titleHolder.titleImage.getDrawable() == null
                            || titleHolder.titleImage.getTag() == null
                            || !titleHolder.titleImage.getTag().toString().equals(entity.thumbnail)) {
                        titleHolder.titleImage.setTag(entity.thumbnail);
                        BitmapHelper.displayImage(context, titleHolder.titleImage, entity.thumbnail);
                    }
                }
                break;
            case TYPE_FORWARD_GUIDE:
                if (holder instanceof ServiceListHolder) {
                    ServiceListHolder serviceListHolder = (ServiceListHolder) holder;
                    bindGuideBase(entity, serviceListHolder);
                    bindServiceList(entity, serviceListHolder);
                }
                break;
        }
    }

    /**
     * Fills the views common to both guide row types and tags the base layout with the guide id
     * for userClickListener. With zero comments only the count and its unit are hidden; the rating
     * bar stays visible here.
     */
    private void bindGuideBase(SpotDetailEntity entity, BaseGuideHolder holder) {
        holder.baseLayout.setTag(entity.guideId);
        holder.portrait.setImageURI(entity.logo);
        holder.guideName.setText(entity.name);
        if (entity.commentCount == 0) {
            holder.commentCountText.setVisibility(View.GONE);
            holder.commentUnitText.setVisibility(View.GONE);
        } else {
            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.commentUnitText.setVisibility(View.VISIBLE);
            holder.commentCountText.setText(String.valueOf(entity.commentCount));
        }
        // A grade of 0 shows 5 stars; other grades are shown unchanged.
        holder.ratingBar.setRating(entity.commentGrade == 0 ? 5 : entity.commentGrade);
        if (!TextUtils.isEmpty(entity.label)) {
            holder.labelText.setVisibility(View.VISIBLE);
            holder.labelText.setText(entity.label);
        } else {
            holder.labelText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(entity.recommend)) {
            holder.recommendLayout.setVisibility(View.VISIBLE);
            holder.recommendText.setText(entity.recommend);
        } else {
            holder.recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any position other than 0 leaves the stored value alone.
     */
    private void resetHeaderPosition(int position) {
        if (position == 0) {
            headerPosition = 0;
        }
    }

    /**
     * Rebuilds the service list on every bind so a recycled holder never keeps another guide's
     * services. Each service gets its own inflated view, tagged with its service id for
     * guideClickListener. A null or empty list empties the container and hides it.
     */
    private void bindServiceList(SpotDetailEntity entity, ServiceListHolder holder) {
        if (entity.guideServiceList != null && entity.guideServiceList.size() > 0) {
            holder.serviceContainer.setVisibility(View.VISIBLE);
            holder.serviceContainer.removeAllViews();
            for (GuideServiceEntity service : entity.guideServiceList) {
                View serviceView = inflater.inflate(R.layout.layout_spot_guide_service, null);
                serviceView.setTag(service.serviceId);
                serviceView.setOnClickListener(guideClickListener);
                ((TextView) serviceView.findViewById(R.id.tv_service_name)).setText(service.title);
                ((TextView) serviceView.findViewById(R.id.tv_price)).setText(service.price);
                ((TextView) serviceView.findViewById(R.id.tv_price_unit)).setText(context.getString(R.string.spot_service_price_unit, service.priceUnit));
                bindServiceImages(service, serviceView);
                holder.serviceContainer.addView(serviceView);
            }
        } else {
            holder.serviceContainer.removeAllViews();
            holder.serviceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows at most three 104dp thumbnails, 8dp apart, in the service view's photo row, and hides
     * the row when there are no images.
     */
    private void bindServiceImages(GuideServiceEntity serviceEntity, View parent) {
        LinearLayout layout = (LinearLayout) parent.findViewById(R.id.ll_photo);
        if (serviceEntity.imageList != null && serviceEntity.imageList.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();
            int max = serviceEntity.imageList.size();
            // Caps the count at three: 5 images show 3, and 2 images show 2.
            max = max > 3 ? 3 : max;
            for (int i = 0; i < max; i++) {
                Image image = serviceEntity.imageList.get(i);
                SimpleDraweeView sdv = new SimpleDraweeView(context);
                sdv.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_image_big);
                sdv.setMaxHeight(SystemInfo.dp2px(104));
                sdv.setMaxWidth(SystemInfo.dp2px(104));
                sdv.setMinimumWidth(SystemInfo.dp2px(104));
                sdv.setMinimumHeight(SystemInfo.dp2px(104));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(SystemInfo.dp2px(8), 0, 0, 0);
                sdv.setLayoutParams(layoutParams);
                sdv.setImageURI(image.thumbnail);
                layout.addView(sdv);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return spotList.size();
    }

    /**
     * Lets callers find the last child-title row, or 0 after row 0 has been rebound.
     */
    public int getHeaderPosition() {
        return headerPosition;
    }

    private class ForwardHolder extends RecyclerView.ViewHolder {
        LinearLayout forwardLayout;
        SimpleDraweeView forwardImage;
        TextView forwardName;

        private ForwardHolder(View itemView) {
            super(itemView);
            forwardLayout = (LinearLayout) itemView.findViewById(R.id.ll_spot_detail_forward);
            forwardImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_forward_image);
            forwardName = (TextView) itemView.findViewById(R.id.tv_forward_name);

            // The listener is set once per holder and reads the entity from the tag at click time,
            // so it follows whatever row the holder is bound to. A forwardType of 0 does nothing.
            forwardLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    SpotDetailEntity entity = (SpotDetailEntity) v.getTag();
                    if (entity != null && entity.forwardType != 0) {
                        handleForward(entity);
                    }
                }
            });
        }

        /**
         * Type 1 opens the forward-service screen with the stored spotId and the entity's
         * serviceType; type 2 opens the play list; type 3 only shows a short toast; any other
         * value does nothing.
         */
        private void handleForward(SpotDetailEntity entity) {
            if (entity.forwardType == 1) {
                Intent intent = new Intent(context, SpotForwardServiceActivity.class);
                intent.putExtra("spotId", spotId);
                intent.putExtra("serviceType", entity.serviceType);
                context.startActivity(intent);
            } else if (entity.forwardType == 2) {
               openNewPlayList();
            } else if (entity.forwardType == 3) {
                ToastUtils.showShort("问答");
            }
        }
    }

    private class ReputablyGuideHolder extends RecyclerView.ViewHolder {
        LinearLayout portraitLayout;
        TextView seeAppraiseText;

        private ReputablyGuideHolder(View itemView) {
            super(itemView);
            portraitLayout = (LinearLayout) itemView.findViewById(R.id.ll_head_portrait);
            seeAppraiseText = (TextView) itemView.findViewById(R.id.tv_see_appraise);
            // spotId is read when the link is tapped, so it is whatever the last title bind
            // stored.
            seeAppraiseText.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    Intent intent = new Intent(context, GoodCommentActivity.class);
                    intent.putExtra("spotId", spotId);
                    intent.putExtra("title", context.getString(R.string.good_comment));
                    context.startActivity(intent);
                }
            });
        }
    }

    private class ChildTitleHolder extends RecyclerView.ViewHolder {
        TextView childTitleText;

        private ChildTitleHolder(View itemView) {
            super(itemView);
            this.childTitleText = (TextView) itemView.findViewById(R.id.tv_child_title);
        }
    }

    /**
     * Views shared by the commented-guide and forward-guide rows. The base layout's tap goes to
     * userClickListener using the guide id that bindGuideBase tags on it.
     */
    private abstract class BaseGuideHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView portrait;
        TextView guideName;
        TextView commentCountText;
        TextView commentUnitText;
        RatingBar ratingBar;
        TextView labelText;
        LinearLayout recommendLayout;
        TextView recommendText;
        RelativeLayout baseLayout;

        private BaseGuideHolder(View itemView) {
            super(itemView);
            portrait = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head_portrait);
            guideName = (TextView) itemView.findViewById(R.id.tv_guide_name);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_num);
            commentUnitText = (TextView) itemView.findViewById(R.id.tv_comment_num_unit);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            labelText = (TextView) itemView.findViewById(R.id.tv_guide_label);
            recommendLayout = (LinearLayout) itemView.findViewById(R.id.ll_recommend);
            recommendText = (TextView) itemView.findViewById(R.id.tv_recommend);
            baseLayout = (RelativeLayout) itemView.findViewById(R.id.rl_spot_guide_base);
            baseLayout.setOnClickListener(userClickListener);
        }
    }

    private class ServiceScopeHolder extends BaseGuideHolder {
        LinearLayout scopeLayout;
        TextView scopeText;

        private ServiceScopeHolder(View itemView) {
            super(itemView);
            scopeLayout = (LinearLayout) itemView.findViewById(R.id.ll_service_scope);
            // A tap on the scope area also opens the user page, using the guide id tagged in
            // onBindViewHolder.
            scopeLayout.setOnClickListener(userClickListener);
            scopeText = (TextView) itemView.findViewById(R.id.tv_service_scope);
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        ImageView titleImage;
        TextView spotNameText;
        TextView changeSpotText;
        TextView spotSummaryText;

        private TitleHolder(View itemView) {
            super(itemView);
            titleImage = (ImageView) itemView.findViewById(R.id.iv_title);
            spotNameText = (TextView) itemView.findViewById(R.id.tv_spot_name);
            changeSpotText = (TextView) itemView.findViewById(R.id.tv_change_spot);
            spotSummaryText = (TextView) itemView.findViewById(R.id.tv_spot_summary);
            // Attached only when the holder is created, so setting a listener after the adapter is
            // built would have no effect here.
            if (changeSpotListener != null) {
                changeSpotText.setOnClickListener(changeSpotListener);
            }
            // 4.4以上要给状态栏预留高度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The row height and the spot name's top margin both grow by the status bar height
                // once per holder, since this constructor runs once for each created holder.
                itemView.getLayoutParams().height += SystemInfo.statusBarHeight;
                ((RelativeLayout.LayoutParams) spotNameText.getLayoutParams()).topMargin += SystemInfo.statusBarHeight;
            }
        }
    }

    private class ServiceListHolder extends BaseGuideHolder {
        LinearLayout serviceContainer;

        private ServiceListHolder(View itemView) {
            super(itemView);
            // Filled and cleared by bindServiceList on each bind.
            serviceContainer = (LinearLayout) itemView.findViewById(R.id.ll_spot_guide_service_parent);
        }
    }

    /**
     * Uses the spotId and cityName saved by the latest title bind; both are null if no title row
     * has been bound.
     */
    private void openNewPlayList() {
        Intent intent = new Intent(context, NewPlayListActivity.class);
        intent.putExtra("spot_id", spotId);
        intent.putExtra("city_name", cityName);
        context.startActivity(intent);
    }
}
