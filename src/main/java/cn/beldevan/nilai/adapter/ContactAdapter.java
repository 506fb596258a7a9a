/*
 * Shows the message tab's conversation list in a paging RecyclerView, one row per Contacts item
 * with avatar, name, last message, time, unread badge and optional tag. Data comes from a
 * ContactsPresenter that the adapter creates for itself. fetchPage asks the presenter for
 * contacts. replaceData swaps in a loaded list, starts a NIM SDK query for recent contacts whose
 * result goes back to the presenter, and ends the fragment's refresh spinner. The inherited
 * onCreate/onBind hooks forward to createItemViewHolder and bindContact, and release passes on to
 * the presenter's release.
 */
package cn.beldevan.nilai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Contacts;
import cn.beldevan.nilai.fragment.MessageTabFragment;
import cn.beldevan.nilai.presenter.ContactsPresenter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.List;

public class ContactAdapter extends BasePagingAdapter {

    private MessageTabFragment fragment;

    /**
     * Built in the constructor with this adapter handed in, so presenter and adapter hold each
     * other; it is public so outside code can reach the presenter directly.
     */
    public ContactsPresenter dataSource;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made, and it
        // only makes ContactViewHolder.
        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ContactAdapter(MessageTabFragment fragment) {
        this.fragment = fragment;
        this.dataSource = new ContactsPresenter(this);
    }

    public ContactViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_contact, parent, false));
    }

    public Object getItemAt(int position) {
        return getItem(position);
    }

    public void bindContact(ContactViewHolder holder, int position) {
        // The base paging adapter's binding runs before this row's own fields are filled.
        super.onBindViewHolder(holder, position);

        // Reads the backing list by position and treats every item as Contacts.
        Contacts contact = (Contacts) getItems().get(position);
        holder.avatarView.setImageURI(contact.toUserLogo);
        holder.nameView.setText(contact.toUserName);
        holder.messageView.setText(contact.message);
        holder.timeView.setText(contact.time);
        // The badge shows only for a positive count, e.g. 3 shows "3"; zero hides it with
        // INVISIBLE, which keeps its space so the row layout does not shift. Both branches set
        // visibility because holders are reused, and a recycled row would otherwise keep the
        // previous contact's badge.
        if (contact.unreadCount > 0) {
            holder.unreadView.setText(String.valueOf(contact.unreadCount));
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.INVISIBLE);
        }
        // Same rule for the tag: an empty tag is hidden but keeps its space, and the else branch
        // clears what a reused holder showed before.
        if (StringUtils.isNotEmpty(contact.tag)) {
           holder.tagView.setText(contact.tag);
           holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.INVISIBLE);
        }
    }

    public static final class ContactViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView tagView;
        private TextView messageView;
        private TextView timeView;
        private TextView unreadView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatarView = ViewFinder.findView(itemView, R.id.dv_portrait);
            nameView = ViewFinder.findView(itemView, R.id.tv_name);
            tagView = ViewFinder.findView(itemView, R.id.tv_tag);
            messageView = ViewFinder.findView(itemView, R.id.tv_message);
            timeView = ViewFinder.findView(itemView, R.id.tv_date_time);
            unreadView = ViewFinder.findView(itemView, R.id.tv_number);
        }

    }

    @Override
    public List<Contacts> fetchPage(int page, int position) {
        // page and position are ignored; each call returns whatever list the presenter loads.
        return dataSource.loadContacts();
    }

    /**
     * Replaces the whole list and redraws every row; unlike replaceData it neither queries recent
     * contacts nor touches the refresh state.
     */
    public void setContacts(List<Contacts> contacts) {
        clearItems();
        addItems(contacts);
        notifyDataSetChanged();
    }

    @Override
    public void appendData(List items) {
    }

    @Override
    public void replaceData(List items) {
        clearItems();
        addItems(items);
        notifyDataSetChanged();

        // The query is asynchronous, so its result arrives after replaceData has returned. A null
        // or empty list is ignored, and the result code and exception are not looked at.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (recents != null && recents.size() > 0) {
                    dataSource.updateRecentContacts(recents);
                }
            }
        });

        // Runs right after the query is started, not inside the callback, so the spinner stops
        // before recent contacts reach the presenter.
        fragment.setRefreshing(false);
    }

    public void updateRecentContacts(List<RecentContact> recentList) {
        dataSource.updateRecentContacts(recentList);
    }

    public void release() {
        // Guards against a missing presenter before releasing it.
        if (this.dataSource != null) {
            this.dataSource.release();
        }
    }
}
