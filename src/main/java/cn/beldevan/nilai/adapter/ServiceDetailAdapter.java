/*
 * Renders a service detail page in a RecyclerView from a list of ServiceDetailFormat entries. Each
 * entry's _type picks a layout in onCreateViewHolder and a bind method in onBindViewHolder. Some
 * types are filled once per type, tracked in typeShown, and route cards once per position, tracked
 * in routeShown and released when a card is recycled. Tapping the unfold row calls expandRoute,
 * which inserts more route entries into the shared mFormats list and removes that row. Rich-text
 * fields go through formatHtml and HtmlTagHandler and come out as plain text with bullet lines;
 * taps open a comment dialog, an image browser, a guide page or a refund policy page.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ImageBrowseActivity;
import cn.beldevan.nilai.data.Comment;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.ServiceDetailBean;
import cn.beldevan.nilai.data.ServiceDetailFormat;
import cn.beldevan.nilai.enums.PolicyLevel;
import cn.beldevan.nilai.fragment.CommentFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.SquareImage;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.views.autoscrollviewpager.AutoScrollViewPager;
import cn.beldevan.nilai.views.autoscrollviewpager.NumberPagerTextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * The context must be a FragmentActivity if the rating rows are tapped, because showCommentList
 * casts it to reach the support fragment manager.
 */
public class ServiceDetailAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final Context mContext;
    /**
     * The caller's list is kept by reference, not copied, and expandRoute changes it in place, so
     * the caller sees inserted and removed entries too.
     */
    private final ArrayList<ServiceDetailFormat> mFormats;
    private LayoutInflater mInflater;
    /**
     * Keyed by view type; true means that once-type has already been filled and later binds of it
     * return early.
     */
    private SparseBooleanArray typeShown = new SparseBooleanArray();
    /**
     * Keyed by adapter position of type 16 items; true means the card at that position is filled
     * and will not be rebound until onViewRecycled deletes the key.
     */
    private SparseBooleanArray routeShown = new SparseBooleanArray();
    // view types that are bound only once
    private final Integer[] onceTypes = {1, 2, 7, 11, 18};
    /**
     * A fixed-size list view over onceTypes, used only for its contains check in onBindViewHolder.
     */
    private final List<Integer> onceTypeList = Arrays.asList(onceTypes);

    public ServiceDetailAdapter(Context context, ArrayList<ServiceDetailFormat> formats) {
        super();
        mContext = context;
        mFormats = formats;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // The type number comes straight from the data, so the numbers in both switches below must
        // match what the formats carry.
        return mFormats.get(position)._type;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 5, 6, 8 and 9 share one layout, as do 14 and 15; the bind switch tells them apart.
        // Type 12 gets a layout here but has no bind case, so it shows exactly as inflated.
        BaseHolder baseHolder = null;
        switch (viewType) {
            case 1:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_header, parent, false), viewType);
                break;
            case 2:
                baseHolder =  new BaseHolder(mInflater.inflate(R.layout.item_service_detail_title, parent, false), viewType);
                break;
            case 3:
                baseHolder =  new GuideHolder(mInflater.inflate(R.layout.item_service_detail_guide, parent, false), viewType);
                break;
            case 4:
                baseHolder =  new BaseHolder(mInflater.inflate(R.layout.item_service_detail_explain, parent, false), viewType);
                break;
            case 5:
            case 6:
            case 8:
            case 9:
                baseHolder =  new BaseHolder(mInflater.inflate(R.layout.item_service_detail_special_text, parent, false), viewType);
                break;
            case 7:
                baseHolder =  new BaseHolder(mInflater.inflate(R.layout.item_service_detail_car, parent, false), viewType);
                break;
            case 10:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_car_cost, parent, false), viewType);
                break;
            case 11:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_comment_sipmle, parent, false), viewType);
                break;
            case 12:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_route_title, parent, false), viewType);
                break;
            case 13:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_route_header_first, parent, false), viewType);
                break;
            case 14:
            case 15:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_route_header, parent, false), viewType);
                break;
            case 16:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_route_card, parent, false), viewType);
                break;
            case 17:
                baseHolder = new RouteUnfoldHolder(mInflater.inflate(R.layout.item_service_detail_route_unfold, parent, false), viewType);
                break;
            case 18:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_property_list, parent, false), viewType);
                break;
            case 19:
                baseHolder = new BaseHolder(mInflater.inflate(R.layout.item_service_detail_special_remind, parent, false), viewType);
                break;

        }
        return baseHolder;
    }

    @Override
    public void onViewRecycled(BaseHolder holder) {
        // Only route cards are tracked, so releasing the key lets the next holder bound at this
        // position fill the card again.
        if (holder.getItemViewType() == 16) {
            routeShown.delete(holder.getLayoutPosition());
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        ServiceDetailFormat format = mFormats.get(position);
        // Reads the type from the same entry, so it always agrees with the holder created for this
        // position.
        int viewType = getItemViewType(position);

        // Types in onceTypeList are bound only the first time any holder of that type is bound;
        // later binds return early and leave the recycled view as it was. A second item of the
        // same once-type, or a recycled holder reused for it, is therefore never filled.
        // clearShownState resets this. A route card binds again once its holder is recycled.
        if (onceTypeList.contains(viewType)) {
            if (typeShown.get(viewType)) {
                return;
            } else {
                typeShown.put(viewType, true);
            }
        } else if (viewType == 16) {
            // Example: the card at position 8 binds once and sets key 8; scrolling back while its
            // holder is still attached returns here without rebinding.
            if (routeShown.get(position)) {
                return;
            } else {
                routeShown.put(position, true);
            }
        }

        switch (viewType) {
            case 1:
                bindPrice(holder, format);
                break;
            case 2:
                bindSummary(holder, format);
                break;
            case 3:
                bindGuide(holder, format);
                break;
            case 4:
                bindExplainList(holder, format);
                break;
            case 7:
                bindCar(holder, format);
                break;
            case 10:
                bindCarCost(holder, format);
                break;
            case 11:
                bindComments(holder, format);
                break;
            case 5:
            case 6:
            case 8:
            case 9:
                bindTextBlock(holder, format);
                break;
            case 13:
                bindRouteStart(holder, format);
                break;
            case 14:
                bindRouteHeader(holder, format);
                break;
            case 16:
                bindRouteCard(holder, format);
                break;
            case 17:
                bindRouteUnfold(holder, format);
                break;
            case 15:
                bindRouteEnd(holder, format);
                break;
            case 18:
                bindPropertyList(holder, format);
                break;
            case 19:
                bindSpecialRemind(holder, format);
                break;
        }
    }

    /**
     * Shared by types 5, 6, 8 and 9; _showBlock toggles the fl_block area while the title and body
     * are set on every bind.
     */
    private void bindTextBlock(BaseHolder holder, ServiceDetailFormat format) {
        holder.getView(R.id.fl_block).setVisibility(format._showBlock ? View.VISIBLE : View.GONE);
        holder.getTextView(R.id.tv_title).setText(format._title);
        holder.getTextView(R.id.tv_content).setText(formatHtml(format._specialText));
    }

    private void bindSpecialRemind(BaseHolder holder, ServiceDetailFormat format) {
        holder.getTextView(R.id.tv_content).setText(formatHtml(format.specialRemind));
    }
    /**
     * Returns plain text: spans from Html.fromHtml are lost by toString. For
     * "<ul><li>A</li><li>B</li></ul>" the tags become xxxxx, xxli and ulxxx, the handler adds a
     * bullet line before A and before B plus a newline for ulxxx, and trim removes the leading and
     * trailing newlines, leaving "•    A\n•    B".
     */
    private String formatHtml(String html) {
        html = html.replace("<br>", "").replace("<p></p>", "");
        // The list tags are renamed to names Html does not know, so Html.fromHtml passes them to
        // HtmlTagHandler instead of applying its own list handling. The closing </ul> turns into
        // an opening tag named ulxxx.
        html = html.replace("<ul>", "<xxxxx>").replace("</ul>", "<ulxxx>");
        html = html.replace("<li>", "<xxli>").replace("</li>", "</xxli>");
        Spanned spanned = Html.fromHtml(html, null, new HtmlTagHandler());
        String s = spanned.toString().trim();
        return s;
    }

    private void bindRouteEnd(BaseHolder holder, ServiceDetailFormat format) {
        // Fills the return time from backHour and backMinute, hides the connector line below the
        // header and shows the end block, since this row closes the route list.
        holder.getTextView(R.id.tv_route_header).setText(mContext.getString(R.string.service_detail_route_end_time, format.routeDetail.backHour, format.routeDetail.backMinute));
        holder.getView(R.id.view_route_header_line).setVisibility(View.GONE);
        holder.getView(R.id.ll_end_block).setVisibility(View.VISIBLE);
    }

    private void bindRouteHeader(BaseHolder holder, ServiceDetailFormat format) {
        // Headers are numbered from 1, so _positionInRouteList 0 shows 1, matching the fixed 1
        // used by bindRouteStart.
        holder.getTextView(R.id.tv_route_header).setText(mContext.getString(R.string.service_detail_route_header, (format._positionInRouteList + 1)));
        // For routeType 2 the last route has no line under its header; every other header shows
        // it. Both branches set visibility so a recycled view never keeps the other state.
        if (format.routeType == 2 && format._positionInRouteList == format.routeDetail.routeList.size() - 1) {
            holder.getView(R.id.view_route_header_line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.view_route_header_line).setVisibility(View.VISIBLE);
        }
    }

    private void bindRouteUnfold(BaseHolder holder, ServiceDetailFormat format) {
        // The current adapter position is stored on the button because RouteUnfoldHolder's click
        // listener, set once at creation, reads it back to know which entry to expand.
        int clickPosition = holder.getAdapterPosition();
        holder.findView(R.id.tv_show_all_route).setTag(Integer.valueOf(clickPosition));
    }

    private void bindRouteCard(BaseHolder holder, ServiceDetailFormat format) {
        // The format holds the whole route detail plus an index, so the card picks its own route
        // out of routeList by _positionInRouteList.
        ServiceDetailBean.Detail.RouteDetail.RouteList route = format.routeDetail.routeList.get(format._positionInRouteList);
        bindImageBanner(holder, route.imageList, false);
        holder.getTextView(R.id.tv_route_card_title).setText(route.name);
        holder.getTextView(R.id.tv_route_card_time).setText(mContext.getString(R.string.route_card_time, route.hour));
        holder.getTextView(R.id.tv_route_desc).setText(route.description);

        // Same last-custom-route test as bindRouteHeader: the end block appears under the final
        // card only when routeType is 2.
        if (format.routeType == 2 && format._positionInRouteList == format.routeDetail.routeList.size() - 1) {
            holder.getView(R.id.ll_end_block).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.ll_end_block).setVisibility(View.GONE);
        }

    }


    private void bindRouteStart(BaseHolder holder, ServiceDetailFormat format) {
        // For routeType 2 the meeting time ring, text and line are all hidden, though the time
        // text is still filled.
        boolean customRoute = format.routeType == 2;
        holder.getView(R.id.view_start_time_ring).setVisibility(customRoute ? View.GONE : View.VISIBLE);
        holder.getView(R.id.tv_start_time).setVisibility(customRoute ? View.GONE : View.VISIBLE);
        holder.getTextView(R.id.tv_start_time).setText(mContext.getString(R.string.service_detail_route_start_time, format.routeDetail.meetingHour, format.routeDetail.meetingMinute));
        holder.getView(R.id.view_start_time_line).setVisibility(customRoute ? View.GONE : View.VISIBLE);
        holder.getTextView(R.id.tv_route_header).setText(mContext.getString(R.string.service_detail_route_header, 1));
    }

    private void bindPropertyList(BaseHolder holder, ServiceDetailFormat format) {
        ListView listView = holder.getListView(R.id.lv_property);
        // A new PropertyAdapter is set on each bind, so the inner ListView always shows the
        // current format's propertyList.
        listView.setAdapter(new PropertyAdapter(format.propertyList));
    }

    private void addTags(LinearLayout llTabs, String tabsStr) {
        // Old tags are removed first so a reused row does not stack tags from an earlier value; an
        // empty or null string leaves the row empty.
        llTabs.removeAllViews();

        if (!TextUtils.isEmpty(tabsStr)) {
            int margin = SystemInfo.dp2px(8);
            String[] tabs = tabsStr.split(",");
            TextView tvTab;
            LinearLayout.LayoutParams lp;

            for (String str: tabs) {
                tvTab = (TextView) mInflater.inflate(R.layout.layout_item_tab, llTabs, false);
                tvTab.setText(str);
                llTabs.addView(tvTab);
                lp = (LinearLayout.LayoutParams) tvTab.getLayoutParams();
                // The params object is the one already attached to the view, so changing the
                // margin after addView still applies at the next layout; each tag gets 8dp on its
                // left.
                lp.leftMargin = margin;
            }
        }
    }


    private void bindComments(BaseHolder holder, ServiceDetailFormat format) {
        final ServiceDetailBean.Detail.CommentEntity commentEntity = format.comment;
        holder.getRatingBar(R.id.rating_bar_total).setRating(commentEntity.grade);
        // The grade is shown as a float string, so a grade of 4 reads "4.0" while the rating bar
        // shows four stars.
        holder.getTextView(R.id.tv_scope_total).setText((float) format.comment.grade + "");
        holder.getTextView(R.id.tv_comment_count_total).setText(commentEntity.count + "条评价");
        holder.getView(R.id.ll_rating_bar_total).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Opens the dialog with the full comment list; showCommentList does nothing if
                // that list is null or empty.
                showCommentList(commentEntity.all);
            }
        });

        List<Comment> defaults = commentEntity.defaults;
        // Only the first default comment is shown, and the whole comment area is hidden when the
        // list is null, empty or starts with null.
        if (defaults == null || defaults.isEmpty() || defaults.get(0) == null) {
            holder.getView(R.id.rl_comment).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.rl_comment).setVisibility(View.VISIBLE);
            Comment comment = defaults.get(0);
            bindComment(holder, comment);
        }
    }

    private void bindComment(BaseHolder holder, Comment comment) {
        holder.getDraweeView(R.id.dv_user_head).setImageURI(Uri.parse(comment.logo));
        // The comment grade is a string that must hold an integer; Integer.parseInt throws
        // NumberFormatException on anything else.
        holder.getRatingBar(R.id.rating_bar).setRating(Integer.parseInt(comment.grade));
        holder.getTextView(R.id.tv_name).setText(comment.name);
        holder.getTextView(R.id.tv_time).setText(comment.date);
        holder.getTextView(R.id.tv_comment).setText(comment.content);

        final SquareImage squareImage = (SquareImage) holder.getView(R.id.image_comment_list);
        TextView tvImageCount = holder.getTextView(R.id.tv_image_comment_list_count);
        // The image grid is hidden first so a reused view does not keep images from a previous
        // comment when this one has none.
        squareImage.setVisibility(View.GONE);

        bindCommentImages(comment, squareImage, tvImageCount);
    }

    private void bindCommentImages(Comment comment, SquareImage squareImage, TextView tvImageCount) {
        // With no images nothing more is set and the grid stays hidden.
        if (comment.imageList != null && comment.imageList.size() > 0) {
            String[] thumbUrls = new String[comment.imageList.size()];
            final String[] imageUrls = new String[comment.imageList.size()];

            fillImageUrls(comment, thumbUrls, imageUrls);
            setCommentImages(squareImage, tvImageCount, thumbUrls, imageUrls);

            squareImage.setVisibility(View.VISIBLE);

            squareImage.setOnItemClickListener(new SquareImage.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String[] imagesArray, String[] imageArray) {
                    // The browser gets the full-size URL array, including images beyond the three
                    // shown, starting at the tapped index.
                    openImageBrowser(position, imageUrls);
                }
            });
        }
    }

    private void setCommentImages(SquareImage squareImage, TextView tvImageCount, String[] thumbUrls, String[] imageUrls) {
        // At most three thumbnails are shown. Example: five images show the first three and a
        // count label with 5; three or fewer show them all and hide the label.
        if (thumbUrls.length > 3) {
            String[] thumbsToShow = new String[3];
            String[] urlsToShow = new String[3];
            System.arraycopy(thumbUrls, 0, thumbsToShow, 0, 3);
            System.arraycopy(imageUrls, 0, urlsToShow, 0, 3);
            squareImage.setImagesWithBase(thumbsToShow, urlsToShow);
            tvImageCount.setVisibility(View.VISIBLE);
            tvImageCount.setText("共" + thumbUrls.length + "张");
        } else {
            squareImage.setImagesWithBase(thumbUrls, imageUrls);
            tvImageCount.setVisibility(View.GONE);
        }
    }

    private void fillImageUrls(Comment comment, String[] thumbUrls, String[] imageUrls) {
        int i = 0;
        // Thumbnail and full image for the same index come from the same Image, so both arrays
        // stay aligned for the count caps and the browser.
        for (Image img : comment.imageList) {
            thumbUrls[i] = img.thumbnail;
            imageUrls[i] = img.image;
            i++;
        }
    }

    private void openImageBrowser(int startPosition, String[] imageUrls) {
        Intent intent = new Intent(mContext, ImageBrowseActivity.class);
        // The start index and URL array are passed as extras under these keys for
        // ImageBrowseActivity to read.
        intent.putExtra("__index", startPosition);
        intent.putExtra("__array_urls", imageUrls);
        mContext.startActivity(intent);
    }

    private void showCommentList(List<Comment> comments) {
        if (comments == null || comments.isEmpty()) {
            return;
        }
        // The comment list is serialized with fastjson so it can be handed to CommentFragment as
        // one string; an empty result opens nothing.
        String commentArrayJson = JSONObject.toJSONString(comments);
        if (!TextUtils.isEmpty(commentArrayJson)) {
            CommentFragment fragment = CommentFragment.newInstance(commentArrayJson);
            // The dialog is shown with a null tag through the activity's support fragment manager.
            fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
        }
    }

    private void bindCarCost(BaseHolder holder, ServiceDetailFormat format) {
        List<ServiceDetailBean.Detail.Option.OptionEntity> options = format.option.all;
        if (options != null) {
            GridLayout gl = (GridLayout) holder.getView(R.id.gl_car_cost);
            // Cells are cleared first so rebinding does not append to the earlier set.
            gl.removeAllViews();
            // Three cells per row, so the row count is rounded up: 7 options give ceil(7 / 3.0) =
            // 3 rows.
            gl.setRowCount((int) Math.ceil(options.size() / 3.0));
            // Cell width is the screen width minus four 16dp gaps, split three ways. Example: at
            // 1080px wide and 48px per 16dp, (1080 - 192) / 3 = 296px.
            float width = ((float) SystemInfo.screenWidth - SystemInfo.dp2px(16) * 4);
            width = width / 3;
            ServiceDetailBean.Detail.Option.OptionEntity option;
            TextView tv;

            for (int i = 0; i < options.size(); i++) {
                option = options.get(i);
                tv = (TextView) mInflater.inflate(R.layout.layout_service_detail_car_cost, gl, false);
                tv.setText(option.title);

                // Status 1 marks an included option: selected state and plain text. Any other
                // status is unselected and struck through, with anti-aliasing kept in both cases.
                tv.setSelected(option.status == 1);
                gl.addView(tv);
                GridLayout.LayoutParams lp = (GridLayout.LayoutParams) tv.getLayoutParams();

                lp.width = (int) width;
                tv.getPaint().setFlags(option.status == 1 ? Paint.ANTI_ALIAS_FLAG : Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    private void bindCar(BaseHolder holder, ServiceDetailFormat format) {
        ServiceDetailBean.Detail.Car car = format.car;
        // The image banner area is shown only when the car has images; otherwise no pager adapter
        // is set.
        if (car.carImageList != null && car.carImageList.size() > 0) {
            holder.getView(R.id.fl_images).setVisibility(View.VISIBLE);
            bindImageBanner(holder, car.carImageList, false);
        } else {
            holder.getView(R.id.fl_images).setVisibility(View.GONE);
        }

        holder.getTextView(R.id.tv_car_model).setText(car.carModel);
        holder.getTextView(R.id.tv_seat_count).setText(String.valueOf(car.seatCount));
        holder.getTextView(R.id.tv_insurance).setText(car.passengerInsurance);
        // The bag space row is hidden when that field is null or empty.
        if (!TextUtils.isEmpty(car.bagSpace)) {
            holder.getView(R.id.rl_car_content).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_bag_space).setText(car.bagSpace);
        } else {
            holder.getView(R.id.rl_car_content).setVisibility(View.GONE);
        }
    }

    private void bindExplainList(BaseHolder holder, ServiceDetailFormat format) {
        LinearLayout ll = holder.getLinearLayout(R.id.ll_explain_list);
        // Rows are rebuilt from scratch on each bind so reused views do not keep old entries.
        ll.removeAllViews();

        List<ServiceDetailBean.Detail.ExplainList> explainList = format.explainList;
        ServiceDetailBean.Detail.ExplainList item;
        View v;
        LinearLayout.LayoutParams lp;
        TextView tvContent, tvTitle;
        ImageView iv;

        for (int i = 0; i < explainList.size(); i ++) {
            item = explainList.get(i);
            v = mInflater.inflate(R.layout.layout_service_detail_explain, ll, false);
            // Width 0 with weight 1 gives every explain entry an equal share of the row, each 22dp
            // from the top.
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.topMargin = SystemInfo.dp2px(22);
            v.setLayoutParams(lp);
            tvContent = (TextView) v.findViewById(R.id.tv_content);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvContent.setText(item.content);
            tvTitle.setText(item.title);
            ll.addView(v);
            // A grey divider 1dp wide and 36dp tall goes between entries only, so three entries
            // give five children: entry, divider, entry, divider, entry.
            if (i < explainList.size() - 1) {
                iv = new ImageView(mContext);
                iv.setBackgroundColor(0xffdddddd);
                lp =  new LinearLayout.LayoutParams(SystemInfo.dp2px(1), SystemInfo.dp2px(36));
                iv.setLayoutParams(lp);
                lp.topMargin = SystemInfo.dp2px(26);
                ll.addView(iv);
            }
        }
    }
    private void bindGuide(BaseHolder holder, ServiceDetailFormat format) {
        ServiceDetailBean.Guide guide = format.guide;
        // With no guide nothing is set, and the row keeps whatever it was inflated or last bound
        // with.
        if (guide != null) {
            holder.getDraweeView(R.id.sdv_head_portrait).setImageURI(guide.logo);
            holder.getTextView(R.id.tv_guide_name).setText(guide.name);
            // The guide is stored on the row view so GuideHolder's click listener can read its id.
            holder.itemView.setTag(guide);

            holder.getView(R.id.ll_guide_detail).setVisibility(View.VISIBLE);
            // Language and driving years each show only when non-empty; the separator line shows
            // only when both do, and the detail block is hidden when neither does.
            if (!TextUtils.isEmpty(guide.language) && !TextUtils.isEmpty(guide.drivingYears)) {
                holder.getView(R.id.view_guide_detail_line).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_language).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_driving_years).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_language).setText(mContext.getString(R.string.guide_language, guide.language));
                holder.getTextView(R.id.tv_driving_years).setText(mContext.getString(R.string.guide_driving_years, guide.drivingYears));
            } else if (!TextUtils.isEmpty(guide.language)){
                holder.getView(R.id.view_guide_detail_line).setVisibility(View.GONE);
                holder.getView(R.id.tv_language).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_language).setText(mContext.getString(R.string.guide_language, guide.language));
                holder.getView(R.id.tv_driving_years).setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(guide.drivingYears)) {
                holder.getView(R.id.view_guide_detail_line).setVisibility(View.GONE);
                holder.getView(R.id.tv_driving_years).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_driving_years).setText(mContext.getString(R.string.guide_driving_years, guide.drivingYears));
                holder.getView(R.id.tv_language).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.ll_guide_detail).setVisibility(View.GONE);
            }

            // The label is hidden when empty so a reused row does not keep an earlier guide's
            // label.
            if (!TextUtils.isEmpty(guide.label)) {
                holder.getTextView(R.id.tv_guide_label).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_guide_label).setText(guide.label);
            } else {
                holder.getTextView(R.id.tv_guide_label).setVisibility(View.GONE);
            }
        }
    }

    private void bindSummary(BaseHolder holder, final ServiceDetailFormat format) {
        holder.getTextView(R.id.tv_title).setText(format.title);
        holder.getTextView(R.id.tv_city).setText(format.country + "，" + format.city);
        // With at least one comment the grade and "show all" link are shown; otherwise the
        // new-guide marker replaces them and the stars are reset to 0.
        if (format.comment != null && format.comment.count > 0) {
            holder.getTextView(R.id.tv_new_guide).setVisibility(View.GONE);
            holder.getTextView(R.id.tv_grade).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_show_all_grade).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_grade).setText((float) format.comment.grade + "");
            holder.getRatingBar(R.id.rating_bar).setRating(format.comment.grade);
        } else {
            holder.getTextView(R.id.tv_new_guide).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_grade).setVisibility(View.GONE);
            holder.getTextView(R.id.tv_show_all_grade).setVisibility(View.GONE);
            holder.getRatingBar(R.id.rating_bar).setRating(0);
            holder.getRatingBar(R.id.rating_bar).setRating(0);
        }

        holder.getView(R.id.ll_grade).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The click handler checks the count again at tap time, so rows without comments
                // ignore taps.
                if (format.comment != null && format.comment.count != 0) {
                    showCommentList(format.comment.all);
                }
            }
        });
    }

    private void bindPrice(BaseHolder holder, ServiceDetailFormat format) {
        // A missing or empty image list is replaced by a one-item list holding a fixed string, and
        // the replacement is stored back on the format, so later binds reuse it.
        if (format.imageList == null || format.imageList.size() == 0 ) {
            format.imageList = new ArrayList<>();
            format.imageList.add("2130837933");
        }
        bindImageBanner(holder, format.imageList, true);

        holder.getTextView(R.id.tv_price).setText(mContext.getString(R.string.format_price, format.price));
        holder.getTextView(R.id.tv_price_unit).setText(format.priceUnit);
    }

    /**
     * Attaches a fresh pager adapter over the given images and links the page number label to that
     * pager; showShadow is true only from bindPrice, which adds auto-scroll.
     */
    private void bindImageBanner(BaseHolder holder, List<String> images, boolean showShadow) {
        final AutoScrollViewPager view_pager = (AutoScrollViewPager)holder.getView(R.id.view_pager);
        NumberPagerTextView tv_number = (NumberPagerTextView) holder.getView(R.id.tv_number);
        view_pager.setAdapter(new ImagePagerAdapter(mContext, images));
        // The offscreen limit of image count plus two keeps every page of the banner built rather
        // than recreated while swiping.
        view_pager.setOffscreenPageLimit(images.size() + 2);
        tv_number.setViewPager(view_pager);
        tv_number.refresh();
        tv_number.refreshDrawableState();

        if (showShadow) {
            holder.getView(R.id.iv_shadow).setVisibility(View.VISIBLE);
            // The header banner advances every 3000 ms.
            view_pager.setInterval(3000);
            view_pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    List<Object> args = new ArrayList<>();
                    args.add(v);
                    args.add(event);
                    MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/adapter/ServiceDetailAdapter$4",
                            "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                    // Dragging stops auto-scroll and lifting or cancelling restarts it, so the
                    // banner does not move under the user's finger.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            view_pager.stopAutoScroll();
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            view_pager.startAutoScroll();
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the pager still handle the touch for swiping.
                    return false;
                }
            });
            view_pager.startAutoScroll();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows nothing rather than failing.
        return mFormats == null ? 0 : mFormats.size();
    }

    /**
     * Backs the property ListView in the type 18 row, showing each key with either plain text, a
     * clickable policy link or a row of tags.
     */
    private class PropertyAdapter extends BaseAdapter {
        List<ServiceDetailBean.KeyValue> keyValues;
        public PropertyAdapter(List<ServiceDetailBean.KeyValue> list) {
            keyValues = list;
        }

        @Override
        public int getCount() {
            return keyValues == null ? 0 : keyValues.size();
        }

        @Override
        public Object getItem(int position) {
            return keyValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView; the holder is kept as the view's tag so later
            // calls skip the findViewById lookups.
            if (convertView == null) {
                PropertyHolder propertyHolder = new PropertyHolder(mInflater.inflate(R.layout.layout_service_detail_property_item, parent, false), 0);
                convertView = propertyHolder.itemView;
                convertView.setTag(propertyHolder);
            }

            PropertyHolder holder = (PropertyHolder) convertView.getTag();
            ServiceDetailBean.KeyValue item = keyValues.get(position);
            holder.headerView.setText(item.key);

            // The key 退订政策 shows its value in blue and clickable; the holder's click listener
            // turns that text into a policy level.
            if (TextUtils.equals("退订政策", item.key)) {
                holder.contentView.setText(item.value);
                holder.contentView.setTextColor(0xff00aafc);
                holder.contentView.setClickable(true);
                holder.tabsView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(mContext.getString(R.string.service_subject), item.key)) {
                holder.tabsView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
                addTags(holder.tabsView, item.value);
            } else {
                // Every branch sets visibility, color and clickability, so a reused row never
                // keeps the look of a different key.
                holder.contentView.setText(item.value);
                holder.contentView.setTextColor(0xff333333);
                holder.contentView.setClickable(false);
                holder.tabsView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            return convertView;

        }

        class PropertyHolder extends BaseHolder {
            TextView headerView, contentView;
            LinearLayout tabsView;
            public PropertyHolder(View view, int viewType) {
                super(view, viewType);
                headerView = (TextView) view.findViewById(R.id.tv_header);
                contentView = (TextView) view.findViewById(R.id.tv_content);
                tabsView = (LinearLayout) view.findViewById(R.id.ll_tabs);
                // Set once per holder; in non-policy rows setClickable(false) means taps do
                // nothing.
                contentView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {

                        String policy = ((TextView)v).getText().toString();
                        int level = PolicyLevel.getLevelCode(policy);
                        // A level of 0 from PolicyLevel.getLevelCode means the text matched no
                        // policy, so no page is opened.
                        if (level != 0) {
                            Navigator.startRefundPolicy(level);
                        }
                    }
                });
            }
        }
    }

    private class GuideHolder extends BaseHolder {
        public GuideHolder(View view, int viewType) {
            super(view, viewType);
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The guide comes from the tag set in bindGuide, so the row must be bound with
                    // a guide before it is tapped.
                    ServiceDetailBean.Guide guide = (ServiceDetailBean.Guide) v.getTag();
                    openGuide(guide.guideId);
                }
            });
        }
    }

    private class RouteUnfoldHolder extends BaseHolder {
        public RouteUnfoldHolder(View v, int viewType) {
            super(v, viewType);
            v.findViewById(R.id.tv_show_all_route).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Reads the adapter position stored by bindRouteUnfold at its last bind.
                    int position = (int) v.getTag();
                    expandRoute(position);
                }
            });
        }
    }

    private void openGuide(String guideId) {
        // An empty or null guide id opens nothing.
        if (!TextUtils.isEmpty(guideId)) {
            Navigator.startMainPage(guideId, 0);
        }
    }

    private void expandRoute(int position) {
        // The extra entries are inserted at the unfold row's position, which pushes that row down;
        // it is then removed at its new position. Example: unfold at 10 with 3 new entries fills
        // 10 to 12 and moves the row to 13, which is removed.
        ServiceDetailFormat format = mFormats.get(position);
        ArrayList<ServiceDetailFormat> toExpand = ServiceDetailFormat.formatRoute4Other(format.routeType, format.routeDetail);
        if (toExpand != null && !toExpand.isEmpty()) {
            mFormats.addAll(position, toExpand);
            notifyItemRangeInserted(position, toExpand.size());
            int unfoldPosition = toExpand.size() + position;
            mFormats.remove(unfoldPosition);
            notifyItemRemoved(unfoldPosition);
        } else {
            // When formatRoute4Other returns null or an empty list the row stays and a short toast
            // shows the literal message.
            ToastUtils.showShort("没有更多啦");
        }
    }

    public void clearShownState() {
        // Resets both maps so the next bind of every once-type and route card fills its view
        // again.
        typeShown.clear();
        routeShown.clear();
    }

    /**
     * Receives only tags Html does not handle itself, which formatHtml ensures by renaming ul and
     * li; everything else in the text passes through unchanged.
     */
    public class HtmlTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // bullet in front of each list item
            if (tag.equals("xxli") && opening) {
                output.append("\n\u2022    ");
            }
            // new line at the end of a list
            if (tag.equals("ulxxx")) {
                output.append("\n");
            }
        }
    }
}
