/*
 * Shows chat messages in a RecyclerView, using each message's viewType as the item view type.
 * Every row is built in code as a full-width FrameLayout holding one TextView bubble. Type 0
 * bubbles sit on the left with dark text, and all other types sit on the right with white text.
 * addMessage appends to the in-memory list and announces only that one insertion.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.MessageData;

import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for the recycler view to show the chat messages.
 */

public class MessageAdapter2 extends RecyclerView.Adapter{
    private List<MessageData> messages;
    private int padding;

    public MessageAdapter2() {
        messages = new ArrayList<>();
        // Computed once and used as the top padding that separates each row from the one above it.
        padding = SystemInfo.dp2px(16);
    }

    @Override
    public int getItemViewType(int position) {
        // The adapter keeps no separate type list; the type is read from the stored message each
        // time.
        return messages.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast works because createHolder always returns a BaseHolder.
        bindMessage((BaseHolder) holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType){
        BaseHolder holder;
        if (viewType == 0) {
            holder = new BaseHolder(createBubble(parent.getContext(), viewType), viewType);
        } else
            holder = new BaseHolder(createBubble(parent.getContext(), viewType), viewType);
        return holder;
    }

    public void bindMessage(BaseHolder holder, int position){
        MessageData data = messages.get(position);
        FrameLayout parent = (FrameLayout) holder.itemView;
        // Relies on createBubble having added the TextView as the FrameLayout's first child.
        TextView tv = (TextView) parent.getChildAt(0);
        tv.setText(data.content);
    }

    private View createBubble(Context context, int viewType){
        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setPadding(0, padding, 0, 0);
        TextView bubble = new TextView(context);
        bubble.setTextSize(15);
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        bubble.setTextColor(viewType == 0 ? 0xFF333333 : 0xFFFFFFFF);
        bubble.setBackgroundResource(viewType == 0 ? R.drawable.ic_bg_chat_text_left : R.drawable.ic_bg_chat_text_right);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bubble wraps its content, so this gravity decides whether it hugs the left or the
        // right edge.
        params.gravity = viewType == 0 ? Gravity.LEFT : Gravity.RIGHT;
        parent.addView(bubble, params);
        return parent;
    }

    public void addMessage(MessageData message){
        messages.add(message);
        // The new message is always at the end, so its position is size - 1.
        notifyItemInserted(messages.size() - 1);
    }
}
