/*
 * Displays a list of comments passed in as a JSON array in an intent extra. The screen closes at
 * once if the extra is missing or empty, fails to parse, or yields no comments. Each row shows
 * avatar, grade, name, date and text, plus optional thumbnail grids for the comment and for its
 * reply. Tapping a thumbnail opens the image browser at that index with the full-size URLs. A
 * custom item decoration reserves a thin gap under each row and paints a grey line between visible
 * rows.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Comment;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.SquareImage;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MoreCommentActivity extends BaseActivity {
    /**
     * The value must be a JSON array whose elements map onto Comment.
     */
    public static final String EXTRA_COMMENTS_JSON = "__comments_json";

    private static final String TAG = "MoreCommentActivity";

    private RecyclerView recyclerView;

    private List<Comment> comments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String json = getIntent().getStringExtra(EXTRA_COMMENTS_JSON);
        // Closing before setContentView, and returning, means no views are looked up for a screen
        // that will not be shown.
        if (TextUtils.isEmpty(json)) {
            finish();
            return;
        }
        try {
            comments = JSON.parseArray(json, Comment.class);
            // Parse errors, a null result and an empty list all close the screen. From here on,
            // comments is a non-empty list that the adapter can index.
            if (comments == null || comments.isEmpty()) {
                finish();
                return;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
            finish();
            return;
        }

        setContentView(R.layout.activity_comment_more);
        ActionToolBar toolBar = ViewFinder.find(this, R.id.toolbar);
        // The title is formatted with the comment count. For example, 12 parsed comments pass 12
        // into evaluation_size.
        toolBar.setTitle(getResources().getString(R.string.evaluation_size, comments.size()));
        // Every toolbar click delivered here closes the screen, without checking which view was
        // tapped.
        toolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/MoreCommentActivity$1",
                        "onClick", "onClick(Landroid/view/View;)V");
                finish();
            }
        });
        recyclerView = ViewFinder.find(this, R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CommentItemDecoration());
        // The adapter field already exists before onCreate runs. It reads comments only when the
        // list lays out, and by then comments has been set.
        recyclerView.setAdapter(adapter);
    }

    private RecyclerView.Adapter<CommentViewHolder> adapter = new RecyclerView.Adapter<CommentViewHolder>() {

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_view_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            final Comment comment = comments.get(position);
            holder.avatarView.setImageURI(Uri.parse(comment.logo));
            // The grade must be a decimal integer string. For example, "4" sets the rating to 4.0.
            holder.ratingBar.setRating(Integer.parseInt(comment.grade));
            holder.nameView.setText(comment.name);
            holder.timeView.setText(comment.date);
            holder.contentView.setText(comment.content);

            // Both grids are hidden first because holders are recycled. Otherwise a row without
            // images could keep showing the previous row's images.
            holder.commentImages.setVisibility(View.GONE);
            holder.replyImages.setVisibility(View.GONE);
            //设置评论图片
            if (comment.imageList != null) {
                int count = comment.imageList.size();
                if (count > 0) {
                    // Two parallel arrays share one index: thumbnails are shown in the grid, and
                    // originals go to the image browser. Three images fill slots 0 to 2 of each.
                    final String[] urls = new String[count];
                    final String[] origins = new String[count];
                    int i = 0;
                    for (Image image : comment.imageList) {
                        urls[i] = image.thumbnail;
                        origins[i] = image.image;
                        i++;
                    }
                    holder.commentImages.setImagesWithBase(urls, origins);
                    holder.commentImages.setVisibility(View.VISIBLE);
                    holder.commentImages.setOnItemClickListener(new SquareImage.OnItemClickListener() {
                        @Override
                        public void onItemClick(int i, String[] urls, String[] origins) {
                            Intent intent = new Intent(MoreCommentActivity.this,
                                    ImageBrowseActivity.class);
                            intent.putExtra("__index", i);
                            intent.putExtra("__array_urls", origins);
                            startActivity(intent);
                        }
                    });
                }
            }

            // A reply shows its text and images and makes locationLayout visible. Without a reply,
            // locationLayout is hidden.
            if (comment.response != null) {
                holder.replyView.setText(comment.response.content);
                if (comment.response.imageList != null) {
                    int count = comment.response.imageList.size();
                    if (count > 0) {
                        final String[] urls = new String[count];
                        final String[] origins = new String[count];
                        int i = 0;
                        for (Image image : comment.response.imageList) {
                            urls[i] = image.thumbnail;
                            origins[i] = image.image;
                            i++;
                        }
                        holder.replyImages.setImagesWithBase(urls, origins);
                        holder.replyImages.setVisibility(View.VISIBLE);
                        holder.replyImages.setOnItemClickListener(new SquareImage.OnItemClickListener() {
                            @Override
                            public void onItemClick(int i, String[] urls, String[] origins) {
                                Intent intent = new Intent(MoreCommentActivity.this,
                                        ImageBrowseActivity.class);
                                intent.putExtra("__index", i);
                                intent.putExtra("__array_urls", origins);
                                startActivity(intent);
                            }
                        });
                    }
                }

                holder.locationLayout.setVisibility(View.VISIBLE);
            } else {
                holder.locationLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    };

    /**
     * Reserves dividerHeight below every row in getItemOffsets and paints the divider into that
     * gap in onDraw.
     */
    private class CommentItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;

        private int dividerHeight;

        public CommentItemDecoration() {
            divider = new ColorDrawable(Color.parseColor("#DADADA"));
            // 0.5dp is converted with the display metrics and then truncated by the int cast. At
            // density 2.0 this gives 1px; at density 1.0 it gives 0.5, which becomes 0, so there
            // is no gap and no visible line.
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    0.5f, getResources().getDisplayMetrics());
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawDividers(c, parent);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Every row gets the bottom gap, including the last, even though no line is drawn
            // there.
            outRect.set(0, 0, 0, dividerHeight);
        }

        public void drawDividers(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            // The line spans the list's inner width, between its left and right padding.
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Skips the last attached child, so no line is drawn under the final visible row.
                // This refers to the last laid-out view, not the last comment in the data.
                if (i == childCount - 1) break;
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // The line starts below the child's bottom margin, at the top of the space
                // reserved by getItemOffsets.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Looks up each row view once, so binding only sets values.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private TextView replyView;
        private SquareImage commentImages;
        private SquareImage replyImages;
        private RatingBar ratingBar;
        private View locationLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = ViewFinder.find(itemView, R.id.dv_user_head);
            nameView = ViewFinder.find(itemView, R.id.tv_name);
            timeView = ViewFinder.find(itemView, R.id.tv_time);
            contentView = ViewFinder.find(itemView, R.id.tv_comment);
            replyView = ViewFinder.find(itemView, R.id.tv_local_people_reply);
            commentImages = ViewFinder.find(itemView, R.id.image_comment_list);
            replyImages = ViewFinder.find(itemView, R.id.image_reply_list);
            ratingBar = ViewFinder.find(itemView, R.id.rating_bar);
            locationLayout = ViewFinder.find(itemView, R.id.layout_location);
        }
    }
}
