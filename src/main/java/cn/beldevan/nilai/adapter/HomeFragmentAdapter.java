/*
 * Builds the home screen as one RecyclerView of mixed rows. Each row is described by a HomeFormat
 * whose _type picks both the layout and the binder: ad banner, shortcut cards, guide, play or
 * service horizontal lists, commented-guide summary, hot-spot grid, section headers, guide cards
 * and footer. bindItem passes every bind through two SparseBooleanArrays, so single-instance
 * sections are filled only on their first bind and service-set rows once per position;
 * resetLoadState clears both so the next pass fills everything again. Clicks go to the three
 * listeners handed in, tagged with forward-type codes, except guide cards, which open the user
 * page through userClickListener. release drops the listeners and releases the banner's media
 * player.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.data.HomeFormat;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.fragment.HomeFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.HomeItemRecyclerView;
import cn.beldevan.nilai.views.autoscrollviewpager.AutoScrollViewPager;
import cn.beldevan.nilai.views.autoscrollviewpager.DotPagerLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragmentAdapter extends RecyclerView.Adapter {

    private static final String TAG = "HomeFragmentAdapter";

    // item view types
    private static final int TYPE_AD_BANNER = 1;
    private static final int TYPE_FORWARD = 2;
    private static final int TYPE_GUIDE_LIST = 3;
    private static final int TYPE_COMMENT_GUIDE = 4;
    private static final int TYPE_SERVICE_SET_LIST = 5;
    private static final int TYPE_PLAY_LIST = 6;
    private static final int TYPE_HOT_SPOT = 7;
    private static final int TYPE_FOOTER = 8;
    private static final int TYPE_HEADER = 9;
    /**
     * getItemViewType returns HomeFormat._type unchanged, so the data must use exactly these
     * values; any other value reaches createItemViewHolder and gets no holder.
     */
    private static final int TYPE_COMMENT_GUIDE_LIST_ITEM = 10;

    // forward type tags handed to the forward click listener
    private static final int ITEM_VIEW_ALL_SERVICES = 1;
    /**
     * These codes travel as view tags under R.id.tag_home_forward_type on the clicked views.
     */
    private static final int ITEM_VIEW_ALL_GUIDE = 4;
    private static final int ITEM_VIEW_ALL_HOT_SPOTS = 241;
    private static final int ITEM_VIEW_ALL_PLAYS = 242;
    private static final int ITEM_VIEW_ALL_COMMENT = 243;

    private final Context context;
    /**
     * View types already bound; once a type is set here, later binds of that type return at once
     * until resetLoadState clears it.
     */
    private SparseBooleanArray loadedTypes = new SparseBooleanArray();
    /**
     * Positions of service-set rows already bound; that type can occur several times, so it is
     * tracked per position rather than per type, until its holder is recycled for another one.
     */
    private SparseBooleanArray loadedPositions = new SparseBooleanArray();
    /**
     * Every type except service sets, headers and comment-guide list items; headers and guide list
     * items are not gated at all and rebind each time they appear.
     */
    private final Integer[] oncePerTypes = {TYPE_AD_BANNER, TYPE_FORWARD, TYPE_GUIDE_LIST, TYPE_COMMENT_GUIDE, TYPE_PLAY_LIST, TYPE_HOT_SPOT, TYPE_FOOTER};
    private final List<Integer> oncePerTypeList = Arrays.asList(oncePerTypes);
    /**
     * Stored as passed, so the adapter reads the caller's list and sees its changes once the
     * caller notifies.
     */
    private final List<HomeFormat> formats;
    private LayoutInflater inflater;

    private HomeFragment.HomeFragmentBannerOnClickListener adListener;
    private NoDoubleClickListener hotSpotClickListener;
    private NoDoubleClickListener forwardClickListener;
    /**
     * Kept so resetLoadState and release can release its media player; each banner bind replaces
     * it with a new adapter.
     */
    private HomeBannerAdapter adCardAdapter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The layout position at recycle time is forgotten, so that position is fully rebound when
        // it comes back on screen; e.g. a service row at position 5 is recycled, key 5 is deleted,
        // and the next bind fills its items again.
        if (holder.getItemViewType() == TYPE_SERVICE_SET_LIST) {
            loadedPositions.delete(holder.getLayoutPosition());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public HomeFragmentAdapter(Context context, ArrayList<HomeFormat> formats, HomeFragment.HomeFragmentBannerOnClickListener adListener, NoDoubleClickListener hotSpotClickListener, NoDoubleClickListener forwardClickListener) {
        this.context = context;
        this.formats = formats;
        this.inflater = LayoutInflater.from(this.context);
        this.adListener = adListener;
        this.hotSpotClickListener = hotSpotClickListener;
        this.forwardClickListener = forwardClickListener;
    }

    public BaseHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // A viewType with no case leaves holder null.
        switch (viewType) {
            case TYPE_AD_BANNER:
                holder = new BaseHolder(inflater.inflate(R.layout.layout_home_banner, parent, false), viewType);
                break;
            case TYPE_FORWARD:
                holder = new BaseHolder(inflater.inflate(R.layout.item_home_forward, parent, false), viewType);
                break;
            case TYPE_GUIDE_LIST:
            // All three list types share the horizontal layout; the binder for each decides which
            // item list goes into its rv_items.
            case TYPE_SERVICE_SET_LIST:
            case TYPE_PLAY_LIST:
                holder = new BaseHolder(inflater.inflate(R.layout.item_home_horizontal_layout, parent, false), viewType);
                break;
            case TYPE_COMMENT_GUIDE:
                holder = new BaseHolder(inflater.inflate(R.layout.item_home_comment_guide, parent, false), viewType);
                break;
            case TYPE_HOT_SPOT:
                holder = new BaseHolder(inflater.inflate(R.layout.item_home_spot_subject, parent, false), viewType);
                break;
            case TYPE_FOOTER:
                holder = new BaseHolder(inflater.inflate(R.layout.item_home_footer, parent, false), viewType);
                break;
            case TYPE_HEADER:
                holder = new BaseHolder(inflater.inflate(R.layout.item_home_item_header, parent, false), viewType);
                break;
            case TYPE_COMMENT_GUIDE_LIST_ITEM:
                holder = new BaseHolder(inflater.inflate(R.layout.item_home_comment_guide_list, parent, false), viewType);
                break;
        }
        return holder;
    }

    public void bindItem(BaseHolder holder, int position) {
        HomeFormat item = formats.get(position);
        // The type comes from the same formats entry as item, through getItemViewType.
        final int itemType = getItemViewType(position);
        // Single-section types bind only once; e.g. a second bind of TYPE_AD_BANNER returns here
        // without building a new banner adapter.
        if (oncePerTypeList.contains(itemType)) {
            if (loadedTypes.get(itemType)) {
                return;
            }
            loadedTypes.put(itemType, true);
        } else if (itemType == TYPE_SERVICE_SET_LIST) {
            if (loadedPositions.get(position)) {
                return;
            }
            loadedPositions.put(position, true);
        }

        // TYPE_FOOTER has no case below, so for the footer the gate only records that it was seen.
        switch (itemType) {
            case TYPE_GUIDE_LIST:
                bindGuideList(holder, item);
                break;
            case TYPE_PLAY_LIST:
                bindPlayList(holder, item);
                break;
            case TYPE_FORWARD:
                bindForwardTypes(holder, item);
                break;
            case TYPE_SERVICE_SET_LIST:
                bindServiceSet(holder, item);
                break;
            case TYPE_HEADER:
                bindHeader(holder, item);
                break;
            case TYPE_COMMENT_GUIDE:
                bindCommentGuide(holder, item);
                break;
            case TYPE_HOT_SPOT:
                bindHotSpots(holder, item);
                break;
            case TYPE_AD_BANNER:
                bindAdBanner(holder, item);
                break;
            case TYPE_COMMENT_GUIDE_LIST_ITEM:
                bindGuideItem(holder, item);
                break;
        }
    }

    private void bindGuideItem(BaseHolder holder, HomeFormat format) {
        // This type expects commonGuideListItem to be set on its HomeFormat.
        SpotDetailEntity guideListItem = format.commonGuideListItem;

        holder.getDraweeView(R.id.sdv_head_portrait).setImageURI(guideListItem.logo);
        holder.getTextView(R.id.tv_guide_name).setText(guideListItem.name);
        holder.getTextView(R.id.tv_guide_city).setText(guideListItem.city);

        // The guide id is stored as a tag for userClickListener, which casts it to String.
        holder.getView(R.id.rl_spot_guide_base).setTag(guideListItem.guideId);
        holder.getView(R.id.rl_spot_guide_base).setOnClickListener(this.userClickListener);

        // A value of 1 shows the price text in place of the first child of layout_comment; any
        // other value reverses which of the two is shown.
        if (guideListItem.hasIcePrice == 1) {
            TextView tvIcePrice = holder.getTextView(R.id.tv_ice_price);
            tvIcePrice.setText(guideListItem.icePriceText);
            holder.getViewGroup(R.id.layout_comment).getChildAt(0).setVisibility(View.GONE);
            tvIcePrice.setVisibility(View.VISIBLE);
        } else {
            holder.getTextView(R.id.tv_ice_price).setVisibility(View.GONE);
            holder.getViewGroup(R.id.layout_comment).getChildAt(0).setVisibility(View.VISIBLE);
        }

        // With no comments, count, unit and stars are hidden; otherwise a grade of 0 is shown as 5
        // stars, e.g. 12 comments with grade 0 show "12" and a full rating bar.
        if (guideListItem.commentCount == 0) {
            holder.getView(R.id.tv_comment_num).setVisibility(View.GONE);
            holder.getView(R.id.tv_comment_num_unit).setVisibility(View.GONE);
            holder.getView(R.id.rating_bar).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.tv_comment_num).setText(String.valueOf(guideListItem.commentCount));
            RatingBar ratingBar = holder.getRatingBar(R.id.rating_bar);
            ratingBar.setRating(guideListItem.commentGrade == 0 ? 5 : guideListItem.commentGrade);
            holder.getView(R.id.tv_comment_num).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_comment_num_unit).setVisibility(View.VISIBLE);
            holder.getView(R.id.rating_bar).setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(guideListItem.label)) {
            holder.getTextView(R.id.tv_guide_label).setText(guideListItem.label);
            holder.getView(R.id.tv_guide_label).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_guide_label).setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(guideListItem.recommend)) {
            holder.getTextView(R.id.tv_recommend).setText(guideListItem.recommend);
            holder.getView(R.id.ll_recommend).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.ll_recommend).setVisibility(View.GONE);
        }

        // The tag is set even when the scope row ends up hidden.
        holder.getView(R.id.ll_service_scope).setTag(guideListItem.guideId);
        if (!StringUtils.isEmpty(guideListItem.serviceScope)) {
            // Each single space becomes three, widening the gaps between scope words; e.g. "A B"
            // shows as "A   B".
            String scope = guideListItem.serviceScope.replaceAll(" ", "   ");
            holder.getTextView(R.id.tv_service_scope).setText(scope);
            holder.getView(R.id.ll_service_scope).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.ll_service_scope).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but getItemViewType and bindItem index formats without a
        // null check.
        return formats == null ? 0 : formats.size();
    }

    @Override
    public int getItemViewType(int position) {
        return formats.get(position)._type;
    }

    private void bindHotSpots(BaseHolder holder, HomeFormat format) {
        List<HomeBean.Data.HotSpotList> items = format.hotSpotList;
        GridLayout gl = (GridLayout) holder.getView(R.id.gl_hot_spot);
        // Cleared first so a rebind replaces the cards instead of adding a second set.
        gl.removeAllViews();
        int columnCount = 3;
        // Float division before ceil rounds partial rows up: 7 spots give ceil(2.33) = 3 rows,
        // where integer division would give 2.
        int rowCount = (int) Math.ceil((float) items.size() / 3);
        gl.setRowCount(rowCount);

        int marginPadding = SystemInfo.dp2px(10);
        int marginPaddingStart = SystemInfo.dp2px(16);
        // Each card is a third of the screen width left after taking 52dp off; e.g. a 1080px
        // screen at density 3 loses 156px, leaving (1080 - 156) / 3 = 308px per card.
        float width = (SystemInfo.screenWidth - SystemInfo.dp2px(16 + 36)) / 3f;

        for (int i = 0; i < items.size(); i++) {
            HomeBean.Data.HotSpotList spotList = items.get(i);
            LinearLayout card = (LinearLayout) inflater.inflate(R.layout.item_home_hot_spot_card, gl, false);
            SimpleDraweeView sdvSpot = (SimpleDraweeView) card.findViewById(R.id.sdv_spot);
            sdvSpot.setImageURI(spotList.thumbnail);
            TextView tvSpotName = (TextView) card.findViewById(R.id.tv_spot_name);
            tvSpotName.setText(spotList.name);
            SpannableString unit = new SpannableString(context.getString(R.string.spot_guide_unit));
            // The unit suffix gets its own color, separate from the count text it is appended to.
            unit.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 0, unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tvSpotGuide = (TextView) card.findViewById(R.id.tv_spot_guide);
            tvSpotGuide.setText(String.valueOf(spotList.guideCount));
            tvSpotGuide.append(unit);
            card.setTag(spotList.spotId);
            card.setOnClickListener(hotSpotClickListener);

            gl.addView(card);
            // The params come from inflating with gl as parent and are changed after addView;
            // column 0 of each row gets the 16dp start margin and other columns 10dp, e.g. i = 3
            // starts row two with 16dp.
            GridLayout.LayoutParams lp = (GridLayout.LayoutParams) card.getLayoutParams();
            lp.width = (int) width;
            lp.leftMargin = i % columnCount == 0 ? marginPaddingStart : marginPadding;
        }
    }

    private void bindCommentGuide(BaseHolder holder, HomeFormat format) {
        LinearLayout commentGuideImageLayout = holder.getLinearLayout(R.id.ll_head_portrait);
        // Avatars are added only while the portrait row is empty, so binding the same holder again
        // does not stack a second set of images.
        if (commentGuideImageLayout.getChildCount() == 0) {
            HomeBean.Data.CommentGuide commentGuide = format.commentGuide;
            TextView textView = holder.getTextView(R.id.tv_content);
            textView.setText(commentGuide.text);

            // logo holds comma-separated image URIs; each one becomes a circular 26dp avatar with
            // a 5dp left margin, added in order.
            String[] logos = commentGuide.logo.split(",");

            for (String logo : logos) {
                SimpleDraweeView sdvHeadPortrait = new SimpleDraweeView(context);
                sdvHeadPortrait.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_head);
                sdvHeadPortrait.setMaxHeight(SystemInfo.dp2px(26));
                sdvHeadPortrait.setMaxWidth(SystemInfo.dp2px(26));
                sdvHeadPortrait.setMinimumWidth(SystemInfo.dp2px(26));
                sdvHeadPortrait.setMinimumHeight(SystemInfo.dp2px(26));
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true); //圆形
                sdvHeadPortrait.getHierarchy().setRoundingParams(roundingParams);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(SystemInfo.dp2px(5), 0, 0, 0);
                sdvHeadPortrait.setLayoutParams(lp);

                sdvHeadPortrait.setImageURI(logo);
                commentGuideImageLayout.addView(sdvHeadPortrait);
            }

            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = format._topMargin;
            // The whole row forwards clicks with ITEM_VIEW_ALL_COMMENT as its forward type.
            holder.itemView.setTag(R.id.tag_home_forward_type, ITEM_VIEW_ALL_COMMENT);
            holder.itemView.setOnClickListener(forwardClickListener);
        }
    }

    private void bindHeader(BaseHolder holder, HomeFormat format) {
        TextView tvHeader = holder.getTextView(R.id.tv_header);
        tvHeader.setText(format._headerText);
        TextView tvSeeAll = holder.getTextView(R.id.tv_see_all);
        // The header's _headerType picks the see-all code; a service-set header also carries
        // serviceSetType under a second tag, since several service sections can appear.
        if (format._headerType == TYPE_GUIDE_LIST) {
            tvSeeAll.setTag(R.id.tag_home_forward_type, ITEM_VIEW_ALL_GUIDE);
        } else if (format._headerType == TYPE_HOT_SPOT) {
            tvSeeAll.setTag(R.id.tag_home_forward_type, ITEM_VIEW_ALL_HOT_SPOTS);

        } else if (format._headerType == TYPE_PLAY_LIST) {
            tvSeeAll.setTag(R.id.tag_home_forward_type, ITEM_VIEW_ALL_PLAYS);

        } else if (format._headerType == TYPE_SERVICE_SET_LIST) {
            tvSeeAll.setTag(R.id.tag_home_forward_type, ITEM_VIEW_ALL_SERVICES);
            tvSeeAll.setTag(R.id.tag_home_forward_service_type, format.serviceSetType);
        }
        tvSeeAll.setOnClickListener(forwardClickListener);
    }

    private void bindServiceSet(BaseHolder holder, HomeFormat format) {
        // The list type's items are handed to the HomeItemRecyclerView in the shared horizontal
        // layout.
        HomeItemRecyclerView items = (HomeItemRecyclerView) holder.getRecyclerView(R.id.rv_items);
        items.setServiceItems(format.serviceSetItemList);
    }

    private void bindPlayList(BaseHolder holder, HomeFormat format) {
        HomeItemRecyclerView items = (HomeItemRecyclerView) holder.getRecyclerView(R.id.rv_items);
        items.setPlayItems(format.playList);
    }

    private void bindGuideList(BaseHolder holder, HomeFormat format) {
        HomeItemRecyclerView items = (HomeItemRecyclerView) holder.getRecyclerView(R.id.rv_items);
        items.setGuideItems(format.guideList);
        ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).bottomMargin = format._bottomMargin;
    }

    private void bindForwardTypes(BaseHolder holder, HomeFormat format) {
        LinearLayout forward = holder.getLinearLayout(R.id.ll_forward);
        // Cleared before inflating so each bind shows exactly the current forwardTypeList.
        forward.removeAllViews();
        for (HomeBean.Data.ForwardTypeList item : format.forwardTypeList) {
            View layout = inflater.inflate(R.layout.item_home_forward_card, forward, false);
            SimpleDraweeView sdvForward = (SimpleDraweeView) layout.findViewById(R.id.sdv_forward_image);
            sdvForward.setImageURI(item.image);
            TextView tvName = (TextView) layout.findViewById(R.id.tv_forward_name);
            tvName.setText(item.title);
            forward.addView(layout);
            // Each card carries both its forward code and its service type, read from the item
            // rather than from the constants above.
            layout.setTag(R.id.tag_home_forward_type, item.forwardType);
            layout.setTag(R.id.tag_home_forward_service_type, item.type);
            layout.setOnClickListener(forwardClickListener);
        }
    }

    private void bindAdBanner(BaseHolder holder, HomeFormat format) {
        final AutoScrollViewPager pager = (AutoScrollViewPager) holder.getView(R.id.view_pager);
        DotPagerLayout dot = (DotPagerLayout) holder.getView(R.id.layout_dots);
        // A new banner adapter is made on each bind, so resetLoadState and release reach only the
        // latest one.
        adCardAdapter = new HomeBannerAdapter(context, format.adCardList, adListener);
        pager.setAdapter(adCardAdapter);
        // Auto-scroll interval, 3000 ms.
        pager.setInterval(3000);
        // Keeps every banner page, plus two more, alive instead of destroyed when off screen.
        pager.setOffscreenPageLimit(format.adCardList.size() + 2);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                args.add(event);
                // Each touch is reported to MobileDispatcher with the view, the event and a
                // listener identifier before the pager reacts to it.
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/adapter/HomeFragmentAdapter$2", "onTouch",
                        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                // Up and cancel stop auto-scroll and move starts it; returning false leaves the
                // event to the pager, so swiping still works.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pager.stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pager.startAutoScroll();
                        break;
                }

                return false;
            }
        });
        // The pager already has its adapter when the dot row is attached to it and its dots are
        // built.
        dot.setViewPager(pager);
        dot.buildDots();
        dot.refreshDrawableState();
    }

    /**
     * Clears both bind maps so every gated row binds again on the next pass, and releases the
     * current banner's media player.
     */
    public void resetLoadState() {
        loadedTypes.clear();
        loadedPositions.clear();

        if (adCardAdapter != null) {
            adCardAdapter.releaseMediaPlayer();
        }
    }

    /**
     * Nulls only the stored references; views already bound keep the listener objects set on them.
     */
    public void release() {
        adListener = null;
        hotSpotClickListener = null;
        forwardClickListener = null;

        if (adCardAdapter != null) {
            adCardAdapter.releaseMediaPlayer();
        }
    }

    /**
     * Opens PCCMainActivity for the guide id stored as the view tag, passed under "__user_id"; a
     * missing or empty id opens nothing.
     */
    private NoDoubleClickListener userClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getTag() != null) {
                String userId = (String) v.getTag();
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(context, PCCMainActivity.class);
                    intent.putExtra("__user_id", userId);   //用户id
                    context.startActivity(intent);
                }
            }
        }
    };
}
