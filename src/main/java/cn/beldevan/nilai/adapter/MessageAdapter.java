/*
 * Feeds a list of MessageData into a RecyclerView as chat rows. Each message's viewType picks one
 * of five layouts, and MessageViewHolder looks up only the child views that layout has, leaving
 * the rest null. bind then chooses what to show from the string chatType and resets views that
 * recycling may have left visible. It also attaches either one long-click copy listener or one
 * click listener per holder; the listener is cached in a view tag and given the current message on
 * each rebind. Clicks on demand and journey rows start detail activities from the top activity.
 */
package cn.beldevan.nilai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.DemandDetailsActivity;
import cn.beldevan.nilai.activity.JourneyActivity;
import cn.beldevan.nilai.data.MessageData;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ChatImageView;
import cn.beldevan.nilai.views.ChatOrderView;
import cn.beldevan.nilai.views.ChatVoiceView;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.views.WebLinkSpan;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.AppContainer;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    /**
     * setMessages stores this reference without notifying the adapter; getItemViewType and
     * getItemCount read it directly.
     */
    private List<MessageData> messages;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType comes from MessageData.viewType through getItemViewType; any value outside 0 to
        // 4 returns null.
        if (viewType == 0) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_left, parent, false), viewType);
        } else if (viewType == 1) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_right, parent, false), viewType);
        } else if (viewType == 2) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_order, parent, false), viewType);
        } else if (viewType == 3) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_journey_left, parent, false), viewType);
        } else if (viewType == 4) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_journey_right, parent, false), viewType);
        } else {
            return null;
        }
    }

    public void setMessages(List<MessageData> messages) {
        this.messages = messages;
    }

    public void bindViewHolder(MessageViewHolder holder, int position) {
        if (holder == null || messages == null) {
            return;
        }

        // An exception from bind, for example a chat type whose views are absent in this holder's
        // layout, is caught and printed so the adapter keeps binding other rows.
        try {
            holder.bind(messages.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    //  把URLSpan替换为WebLinkSpan
    public static void replaceUrlSpans(TextView textView) {
        CharSequence cs = textView.getText();
        // Only a SpannableString is rewritten in place; other CharSequence types keep their
        // URLSpans. Each span keeps its range, so a URLSpan over characters 6 to 20 becomes a
        // WebLinkSpan with the same URL over 6 to 20, with flags 0.
        if (cs instanceof SpannableString) {
            SpannableString sp = (SpannableString) cs;
            // The span array is fetched before the loop, so removing spans inside the loop does
            // not disturb the iteration.
            URLSpan[] currentSpans = sp.getSpans(0, sp.length(), URLSpan.class);

            for (URLSpan span : currentSpans) {
                int begin = sp.getSpanStart(span);
                int end = sp.getSpanEnd(span);
                sp.removeSpan(span);
                sp.setSpan(new WebLinkSpan(span.getURL()), begin, end, 0);
            }
        }
    }


    /**
     * One instance per content TextView, stored in that view's tag by setCopyListener; only its
     * text changes on rebind.
     */
    private static class CopyTextClickListener implements View.OnLongClickListener {
        private String text;

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public boolean onLongClick(View view) {
            List list = new ArrayList();
            list.add(view);
            MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/ChatAdapter$CopyTextClickListener", "onLongClick", "onLongClick(Landroid/view/View;)Z");
            // Copies the text set by the latest bind, then confirms with a toast; returning true
            // consumes the long press.
            SystemInfo.copyToClipboard(text);
            ToastUtils.showShort(SystemInfo.getResString(R.string.copy_text_to_clipboard));
            return true;
        }
    }

    /**
     * Attached to the whole item view of demand and journey rows. The instance is kept in the link
     * TextView's tag so a recycled holder reuses it and only swaps the message.
     */
    private static class ClickActionListener implements View.OnClickListener {

        private MessageData message;

        public void setMessage(MessageData message) {
            this.message = message;
        }

        @Override
        public void onClick(View view) {
            List list = new ArrayList();
            list.add(view);
            MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/ChatAdapter$ClickActionListener", "onClick", "onClick(Landroid/view/View;)V");
            Activity activity = AppContainer.getTopActivity();
            // Navigation needs a top activity to start from; with none the click does nothing.
            if (activity != null) {
                if ("11".equals(message.chatType)) {
                    int demandId = 0;
                    // A missing or non-numeric demandId makes parseInt throw, and the click is
                    // dropped instead of opening the screen with id 0. For example, "42" sends
                    // demand_id 42 together with the message's toUserId.
                    try {
                        demandId = Integer.parseInt(message.demandId);
                    } catch (Exception e) {
                        return;
                    }
                    Intent intent = new Intent(activity, DemandDetailsActivity.class);
                    intent.putExtra("demand_id", demandId);
                    intent.putExtra("user_id", message.toUserId);
                    activity.startActivity(intent);
                } else if ("12".equals(message.chatType)) {
                    int journeyId = 0;
                    try {
                        journeyId = Integer.parseInt(message.journeyId);
                    } catch (Exception e) {
                        return;
                    }
                    // Journey details open only when UserSession has a user; demand details have
                    // no such check, and other chat types do nothing.
                    if (UserSession.getInstance().getUser() != null) {
                        Intent intent = new Intent(activity, JourneyActivity.class);
                        intent.putExtra("journey_id", journeyId);
                        intent.putExtra("user_id", message.toUserId);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;  //头像
        TextView timeText;   //发送时间
        TextView contentText;  //消息内容
        ChatImageView imageView;  //发送的图片
        ChatVoiceView voiceView;  //发送的语音
        TextView linkText;  //跳转按钮
        ImageView statusIcon;   //状态图
        ChatOrderView orderView;

        /**
         * Only the views of the inflated layout are looked up, and fields for other layouts stay
         * null. bind may therefore only touch fields that exist for this holder's viewType.
         */
        MessageViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 2) {
                // In the order layout the root view itself is the ChatOrderView, so no lookup is
                // needed.
                orderView = (ChatOrderView) view;
            } else if (viewType == 0 || viewType == 1) {
                if (viewType == 1) {
                    ImageView iv_status = ViewFinder.findView(view, R.id.iv_status);
                    statusIcon = iv_status;
                }
                SimpleDraweeView simpleDraweeView = ViewFinder.findView(view, R.id.dv_head_image);
                avatar = simpleDraweeView;

                TextView tv_message_text = ViewFinder.findView(view, R.id.tv_message_text);
                contentText = tv_message_text;
                TextView tv_date_time = ViewFinder.findView(view, R.id.tv_date_time);
                timeText = tv_date_time;

                ChatImageView view_message_image = ViewFinder.findView(view, R.id.view_message_image);
                imageView = view_message_image;

                ChatVoiceView view_voice = ViewFinder.findView(view, R.id.view_voice);
                voiceView = view_voice;
            } else if (viewType == 4 || viewType == 3) {
                TextView tv_date_time = ViewFinder.findView(view, R.id.tv_date_time);
                timeText = tv_date_time;

                SimpleDraweeView simpleDraweeView = ViewFinder.findView(view, R.id.dv_head_image);
                avatar = simpleDraweeView;

                TextView tv_message_text = ViewFinder.findView(view, R.id.tv_message_text);
                contentText = tv_message_text;

                TextView tv_see_details = ViewFinder.findView(view, R.id.tv_see_details);
                linkText = tv_see_details;
            }

        }

        void bind(MessageData messageData) {
            String chatType = messageData.chatType;
            // timeText exists in every layout except the order card, hence the null check. An
            // empty chatTime hides the view, so a recycled row does not keep an old time.
            if (timeText != null) {
                if (StringUtils.isNotEmpty(messageData.chatTime)) {
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(messageData.chatTime);
                } else {
                    timeText.setVisibility(View.GONE);
                }
            }
            // statusIcon is null except in the right-hand layout; only text messages show it.
            if (statusIcon != null) {
                statusIcon.setVisibility(View.GONE);
            }
            // The text, image and voice branches each hide the two views they do not use, because
            // a recycled holder may still show content from its previous message.
            if ("1".equals(chatType)) {  //文本信息
                avatar.setImageURI(Uri.parse(messageData.avatarURL));
                imageView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                contentText.setText(messageData.content);
                contentText.setVisibility(View.VISIBLE);
                if (messageData.viewType == 1) {
                    // Status 1 shows the icon, and any other status hides it.
                    if (messageData.status == 1) {
                        statusIcon.setVisibility(View.VISIBLE);
                    } else {
                        statusIcon.setVisibility(View.GONE);
                    }
                }
                // The copy listener gets the raw content string, set before the URL spans are
                // swapped.
                setCopyListener(contentText, messageData.content);
                replaceUrlSpans(contentText);
            } else if ("2".equals(chatType)) {  //图片
                avatar.setImageURI(Uri.parse(messageData.avatarURL));
                contentText.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                // Image and voice rows expect viewType 0 or 1, the only types where imageView and
                // voiceView were looked up.
                imageView.setImageURI(messageData.imageURL);
                imageView.setVisibility(View.VISIBLE);
            } else if ("3".equals(chatType)) {  //语音
                avatar.setImageURI(Uri.parse(messageData.avatarURL));
                imageView.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
                voiceView.setVoiceData(messageData.audioURL, messageData.audioSecond);
                voiceView.setVisibility(View.VISIBLE);
            } else if ("4".equals(chatType) || "7".equals(chatType)) {
                // Chat types 4 and 7 both render through the order card, which is handed the whole
                // message.
                orderView.setOrderData(messageData); //签单展示
            } else if ("11".equals(chatType)) {//需求单
                avatar.setImageURI(Uri.parse(messageData.avatarURL));
                contentText.setText(messageData.demandContent);
                linkText.setText(messageData.demandLinkTitle);
                ClickActionListener clickActionListener;
                // A holder's first demand or journey bind creates the listener, and later binds
                // reuse it from the tag. Both branches use the same tag, so a holder that switches
                // between demand and journey rows keeps one listener.
                if (linkText.getTag() == null) {
                    clickActionListener = new ClickActionListener();
                    //点击整条消息跳转，监听器缓存在跳转按钮的tag里
                    itemView.setOnClickListener(clickActionListener);
                    linkText.setTag(clickActionListener);
                } else {
                    clickActionListener = (ClickActionListener) linkText.getTag();
                }
                clickActionListener.setMessage(messageData);
            } else if ("12".equals(chatType)) {//行程
                avatar.setImageURI(Uri.parse(messageData.avatarURL));
                contentText.setText(messageData.journeyContent);
                linkText.setText(messageData.journeyLinkTitle);
                ClickActionListener click;
                if (linkText.getTag() == null) {
                    click = new ClickActionListener();
                    itemView.setOnClickListener(click);
                    linkText.setTag(click);
                } else {
                    click = (ClickActionListener) linkText.getTag();
                }
                click.setMessage(messageData);
            } else {
                // Any unlisted chat type is shown as plain text like type 1, but without the
                // status icon or the link-span replacement.
                avatar.setImageURI(Uri.parse(messageData.avatarURL));
                imageView.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                contentText.setText(messageData.content);
                contentText.setVisibility(View.VISIBLE);
                setCopyListener(contentText, messageData.content);
            }
        }

        private void setCopyListener(View view, String content) {
            CopyTextClickListener copyTextClick;
            // An empty tag means no copy listener has been set on this view. Otherwise the tag
            // must already hold a CopyTextClickListener, since the cast fails on any other object.
            if (view.getTag() == null) {
                copyTextClick = new CopyTextClickListener();
                copyTextClick.setText(content);
                view.setOnLongClickListener(copyTextClick);
                view.setTag(copyTextClick);
            } else {
                copyTextClick = (CopyTextClickListener) view.getTag();
                copyTextClick.setText(content);
            }
        }
    }
}
