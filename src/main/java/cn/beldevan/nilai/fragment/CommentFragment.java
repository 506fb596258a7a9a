/*
 * Shows a list of comments, parsed from a JSON string, in a bottom-sheet dialog. newInstance
 * stores the JSON in the arguments bundle. onCreateView parses it into the shared comments field,
 * or dismisses the dialog when there is nothing to show. onViewCreated then attaches the adapter,
 * which reads that same field for its row count and for each row. onCreateDialog opens the sheet
 * fully expanded with a peek height of zero, so dragging it all the way down dismisses it.
 */
package cn.beldevan.nilai.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ImageBrowseActivity;
import cn.beldevan.nilai.data.Comment;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.decoration.ColorDividerDecoration;
import cn.beldevan.nilai.views.SquareImage;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.List;

/**
 * 用户评论
 */
public class CommentFragment extends BottomSheetDialogFragment {
    /**
     * Argument key under which newInstance stores the raw JSON and onCreateView reads it back.
     */
    public static final String COMMENTS_JSON = "__comments_json";

    /**
     * Set only by the parse in onCreateView. The adapter reads it in getItemCount and
     * onBindViewHolder, so the adapter is attached only in onViewCreated, after a non-empty list
     * has been parsed.
     */
    private List<Comment> comments;
    /**
     * Binds one Comment per row: avatar, rating, name, date, text, optional comment images, and an
     * optional reply block with its own images.
     */
    private RecyclerView.Adapter<CommentViewHolder> adapter = new RecyclerView.Adapter<CommentViewHolder>() {
        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_view_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            // Position indexes straight into the parsed list; getItemCount returns the same list's
            // size, so every position is in range.
            Comment comment = comments.get(position);
            // The logo string is turned into a Uri as is; the drawee view loads the avatar from
            // it.
            holder.userHead.setImageURI(Uri.parse(comment.logo));
            //设置评论的分数
            holder.ratingBar.setRating(Integer.parseInt(comment.grade));
            //设置用户名称
            holder.nameText.setText(comment.name);
            //设置评论时间
            holder.timeText.setText(comment.date);
            //设置评论内容
            holder.contentText.setText(comment.content);
            //设置用户添加评论的图片可以查看
            holder.commentImages.setVisibility(View.GONE);
            // Both image strips are hidden before any checks because holders are recycled. Without
            // this, a row with no images would keep showing the images of the row it was last
            // bound to.
            holder.replyImages.setVisibility(View.GONE);
            // A null or empty imageList leaves the strip hidden.
            if (comment.imageList != null) {
                int length = comment.imageList.size();
                if (length > 0) {
                    // The two arrays are index-aligned: slot i holds the thumbnail and the full
                    // image of the same Image. For example, 3 images fill slots 0 to 2, with i
                    // ending at 3.
                    String[] thumbnails = new String[length];
                    String[] images = new String[length];
                    int i = 0;
                    for (Image image : comment.imageList) {
                        thumbnails[i] = image.thumbnail;
                        images[i++] = image.image;
                    }
                    // The strip gets both arrays: thumbnails for display and full images to hand
                    // back in click callbacks.
                    holder.commentImages.setImagesWithBase(thumbnails, images);
                    holder.commentImages.setVisibility(View.VISIBLE);
                    // A tap opens ImageBrowseActivity with the tapped index and the full-size
                    // URLs, not the thumbnails.
                    holder.commentImages.setOnItemClickListener(new SquareImage.OnItemClickListener() {
                        @Override
                        public void onItemClick(int index, String[] thumbnails, String[] images) {
                            Intent intent = new Intent(getContext(), ImageBrowseActivity.class);
                            intent.putExtra("__index", index);
                            intent.putExtra("__array_urls", images);
                            startActivity(intent);
                        }
                    });
                }
            }

            //用户查看回复内容
            if (comment.response != null) {
                // The reply text is written only when a response exists; otherwise the stale text
                // stays in the holder but its layout is hidden below.
                holder.replyText.setText(comment.response.content);
                // Same pattern as the comment images, using the reply's own image list and strip.
                if (comment.response.imageList != null) {
                    int length = comment.response.imageList.size();
                    if (length > 0) {
                        String[] thumbnails = new String[length];
                        String[] images = new String[length];
                        int i = 0;
                        for (Image image : comment.response.imageList) {
                            thumbnails[i] = image.thumbnail;
                            images[i++] = image.image;
                        }
                        holder.replyImages.setImagesWithBase(thumbnails, images);
                        holder.replyImages.setVisibility(View.VISIBLE);
                        holder.replyImages.setOnItemClickListener(new SquareImage.OnItemClickListener() {
                            @Override
                            public void onItemClick(int index, String[] thumbnails, String[] images) {
                                Intent intent = new Intent(getContext(), ImageBrowseActivity.class);
                                intent.putExtra("__index", index);
                                intent.putExtra("__array_urls", images);
                                startActivity(intent);
                            }
                        });
                    }
                }

                // The reply area is shown only for comments that have a response and is hidden
                // otherwise, again because holders are recycled.
                holder.locationLayout.setVisibility(View.VISIBLE);
            } else {
                holder.locationLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Never reached with a null list, because the adapter is attached only after comments
            // has been parsed as non-empty.
            return comments.size();
        }
    };

    /**
     * Puts the JSON into the arguments bundle rather than a field, so onCreateView reads it from
     * getArguments().
     */
    public static CommentFragment newInstance(String commentsJson) {
        Bundle args = new Bundle();
        args.putString(COMMENTS_JSON, commentsJson);

        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class builds a BottomSheetDialog, so this cast holds.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the support library's container for the sheet content;
                // its behavior is what gets adjusted here.
                FrameLayout bottomLayout = (FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomLayout != null) {
                    // The sheet opens fully expanded, showing the whole list at once instead of a
                    // peek.
                    BottomSheetBehavior.from(bottomLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
                    BottomSheetBehavior.from(bottomLayout).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {

                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                            // An offset of 0 is the collapsed position, which is fully hidden once
                            // the peek height is 0, so sliding down there closes the dialog.
                            if (slideOffset == 0)
                                dismiss();
                        }
                    });
                    // A peek height of 0 makes the collapsed state invisible, which the onSlide
                    // check above relies on to dismiss.
                    BottomSheetBehavior.from(bottomLayout).setPeekHeight(0);
                }

            }
        });
        // The cancel and dismiss listeners only log and change no state.
        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.debug("CommentFragment onCancel");
            }
        });
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug("CommentFragment onDismiss");
            }
        });
        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Empty JSON, a parse failure and an empty list all end with dismiss() and no view, so
        // onViewCreated never runs for them.
        String commentsJson = getArguments().getString(COMMENTS_JSON);
        if (TextUtils.isEmpty(commentsJson)) {
            dismiss();
        } else {
            try {
                // fastjson maps a JSON array onto Comment objects and may return null, which is
                // checked next.
                comments = JSON.parseArray(commentsJson, Comment.class);
                if (comments == null || comments.isEmpty()) {
                    dismiss();
                    return null;
                }
            } catch (Exception e) {
                dismiss();
                return null;
            }
            // Reached only after a non-empty list was parsed, so onViewCreated always has comments
            // to bind.
            return inflater.inflate(R.layout.fragment_comment, container, false);
        }
        // Reached only when the JSON argument is null or empty.
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = ViewFinder.findView(view, R.id.recycler_view);
        // Adds a light gray (0xffebebeb) divider between rows, with 0.5dp converted to pixels for
        // the size argument.
        recyclerView.addItemDecoration(new ColorDividerDecoration(0xffebebeb, 1, SystemInfo.dpToPx(0.5f)));
        // The adapter is attached only here, once comments holds a parsed, non-empty list.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding only sets values.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView userHead;
        private TextView nameText;
        private TextView timeText;
        private TextView contentText;
        private SquareImage commentImages;
        private SquareImage replyImages;
        private TextView replyText;
        private RatingBar ratingBar;
        private View locationLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);

            userHead = ViewFinder.findView(itemView, R.id.dv_user_head);
            nameText = ViewFinder.findView(itemView, R.id.tv_name);
            timeText = ViewFinder.findView(itemView, R.id.tv_time);
            contentText = ViewFinder.findView(itemView, R.id.tv_comment);
            replyText = ViewFinder.findView(itemView, R.id.tv_local_people_reply);
            commentImages = ViewFinder.findView(itemView, R.id.image_comment_list);
            replyImages = ViewFinder.findView(itemView, R.id.image_reply_list);
            ratingBar = ViewFinder.findView(itemView, R.id.rating_bar);
            // The reply area, whose visibility onBindViewHolder sets according to whether a
            // response exists.
            locationLayout = ViewFinder.findView(itemView, R.id.layout_location);
        }
    }
}
