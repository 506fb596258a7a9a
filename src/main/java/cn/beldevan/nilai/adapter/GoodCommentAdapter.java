/*
 * Binds a list of comments to RecyclerView rows. Each row shows the guest's avatar and name, the
 * comment text, the guide's avatar, name and label, and at most two image thumbnails. The adapter
 * keeps the caller's list reference, so changes the caller makes appear after the usual notify
 * calls. Each bind stores the entity on the holder. A row click first reports to MobileDispatcher,
 * then hands the holder's current entity to the optional callback.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.GoodComment;
import cn.beldevan.nilai.fragment.GoodCommentFragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class GoodCommentAdapter extends RecyclerView.Adapter {


    /**
     * Used to format the guide hint string and to build thumbnail views.
     */
    private Context context;
    private final List<GoodComment.CommentListEntity> comments;
    /**
     * May be null; clicks are then only reported to MobileDispatcher.
     */
    private final GoodCommentFragment.GuideClickHandler clickCallback;

    public GoodCommentAdapter(Context context, List<GoodComment.CommentListEntity> goodComments,
                              GoodCommentFragment.GuideClickHandler callback) {
        super();
        this.context = context;
        this.comments = goodComments;
        this.clickCallback = callback;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent for its layout params but not attached, since
        // RecyclerView adds it itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_good_comment, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder.
        bindItem((CommentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void bindItem(final CommentViewHolder holder, int position) {

        GoodComment.CommentListEntity commentEntity = comments.get(position);
        // The click listener reads this field when the click happens, so it gets the entity of the
        // latest bind.
        holder.entity = commentEntity;
        // With no guest or no guide the fields are cleared, so a recycled holder does not keep the
        // previous row's guest or guide.
        if (commentEntity.guest != null) {
            holder.guestLogo.setImageURI(commentEntity.guest.logo);
            holder.guestName.setText(commentEntity.guest.name);
        } else {
            // The Uri cast picks one setImageURI overload; a bare null would be ambiguous.
            holder.guestLogo.setImageURI((Uri) null);
            holder.guestName.setText("");
        }
        holder.content.setText(commentEntity.content);
        if (commentEntity.guide != null) {
            holder.guideLogo.setImageURI(commentEntity.guide.logo);
            // The guide's name is put into the comment_2_guide string resource to form the hint
            // line.
            holder.guideHint.setText(context.getString(R.string.comment_2_guide, commentEntity.guide.name));
            holder.guideName.setText(commentEntity.guide.name);
            holder.guideLabel.setText(commentEntity.guide.label);
        } else {
            holder.guideLogo.setImageURI((Uri) null);
            holder.guideHint.setText("");
            holder.guideName.setText("");
            holder.guideLabel.setText("");
        }

        //评论图片：
        if (commentEntity.imageList != null && commentEntity.imageList.size() != 0) {
            holder.imagesLayout.setVisibility(View.VISIBLE);
            // Thumbnails are rebuilt on every bind, so a recycled holder drops the images of the
            // comment it showed before.
            if (holder.imagesLayout.getChildCount() != 0) {
                holder.imagesLayout.removeAllViews();
            }
            // Starts at 1 and stops at 3, so at most two thumbnails are added; e.g. with five
            // images the loop adds images 1 and 2, then stops.
            int showCounts = 1;
            for (GoodComment.CommentListEntity.ImageListEntity imgList : commentEntity.imageList) {
                if (showCounts >= 3) {
                    // Leaving the loop still reaches the click listener below.
                    break;
                }
                showCounts++;
                // Thumbnails get equal 84dp min and max sizes, converted by dp2px, and a 6dp left
                // margin between them.
                SimpleDraweeView imageView = new SimpleDraweeView(context);
                imageView.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_image_big);
                imageView.setMaxHeight(SystemInfo.dp2px(84));
                imageView.setMaxWidth(SystemInfo.dp2px(84));
                imageView.setMinimumWidth(SystemInfo.dp2px(84));
                imageView.setMinimumHeight(SystemInfo.dp2px(84));
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageParams.setMargins(SystemInfo.dp2px(6), 0, 0, 0);
                imageView.setLayoutParams(imageParams);
                imageView.setImageURI(imgList.thumbnail);
                imageView.setEnabled(false);

                holder.imagesLayout.addView(imageView);
            }
        } else {
            holder.imagesLayout.setVisibility(View.GONE);
        }
        // A new listener is set on each bind, replacing the one a recycled holder had before.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the monitoring agent
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/GoodCommentAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                if (clickCallback != null) {
                    clickCallback.openGuideProfile(holder.entity);
                }
            }
        });
    }

    /**
     * Child views are looked up once per inflated item and reused over binds.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {


        public final LinearLayout imagesLayout;
        public final SimpleDraweeView guestLogo;
        public final TextView guestName;
        public final TextView content;
        public final SimpleDraweeView guideLogo;
        public final TextView guideName;
        public final TextView guideLabel;
        public final TextView guideHint;
        public final View root;
        /**
         * Not final: bindItem sets it on every bind.
         */
        public GoodComment.CommentListEntity entity;

        public CommentViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            guestLogo = (SimpleDraweeView) itemView.findViewById(R.id.sdv_guest_logo);
            guestName = (TextView) itemView.findViewById(R.id.tv_guest_name);

            guideHint = (TextView) itemView.findViewById(R.id.tv_comment_2_guide);
            content = (TextView) itemView.findViewById(R.id.tv_comment);

            imagesLayout = (LinearLayout) itemView.findViewById(R.id.ll_images);

            guideLogo = (SimpleDraweeView) itemView.findViewById(R.id.sdv_guide_logo);
            guideName = (TextView) itemView.findViewById(R.id.tv_guide_name);
            guideLabel = (TextView) itemView.findViewById(R.id.tv_guide_label);
        }
    }
}
