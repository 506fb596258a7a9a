/*
 * Shows a paged, filterable list of play cards plus one trailing footer row that offers to load
 * more. The keyword, district, category and sort order set here go with every page request through
 * PlayRequester. fetchPage is run on the background thread by the base class and also tells the
 * owning fragment about empty or failed results. replaceData and appendData then store the page on
 * the main thread and mark the end when a page comes back short.
 */
package cn.beldevan.nilai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.TGPlay;
import cn.beldevan.nilai.fragment.PlayListFragment;
import cn.beldevan.nilai.views.PlayCardView;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.StringUtils;

import java.util.Collections;
import java.util.List;

public class PlayCardAdapter extends BasePagingAdapter<PlayCardAdapter.PagingViewHolder, TGPlay> {
    private final static int LOAD_MORE_TYPE = -2;
    private PlayListFragment callback;
    private PlayRequester loader = new PlayRequester(this);
    private String keyword;
    private String district;
    private String category;
    private String sortOrder;

    public PlayCardAdapter(PlayListFragment callback) {
        this.callback = callback;
    }

    /**
     * One extra row for the footer, so the count is 1 even with no items.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    /**
     * Valid only for positions before the footer, whose position is past the end of the item list.
     */
    public Object getData(int i) {
        return getItem(i);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return LOAD_MORE_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public PagingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_TYPE) {
            return new PagingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_fetch_more_view, parent, false), viewType);
        }
        return new PagingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_card, parent,
                false), viewType);
    }

    @Override
    public void onBindViewHolder(final PagingViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Footer row: it is hidden when there are no items or the end has been reached; otherwise
        // it shows the load-more tip with its progress view hidden.
        if (position == getItemCount() - 1) {
            if (getItemCount() <= 1) {
                holder.itemView.setVisibility(View.GONE);
            } else if (isEndReached()) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                TextView tvTip = (TextView) holder.itemView.findViewById(R.id.tv_tip);
                tvTip.setText(SystemInfo.getResString(R.string.load_more));
                holder.itemView.findViewById(R.id.view_progress).setVisibility(View.GONE);
                holder.itemView.setVisibility(View.VISIBLE);
            }
        } else {
            // The second argument is true when no keyword is set.
            holder.card.bindPlay(getItem(position), StringUtils.isEmpty(keyword));
        }
    }

    @Override
    public List<TGPlay> fetchPage(int page, int pageSize) {
        ApiResponse response = loader.request(keyword, district, category, sortOrder, page, pageSize);
        List<TGPlay> playEntities;
        // An empty first page asks the fragment to clear its list, and a non-empty page notifies
        // it of the change.
        if (response.isOk()) {
            playEntities = JSON.parseArray(response.toJsonObject().getString("list"), TGPlay.class);
            if (StringUtils.isEmpty(playEntities)) {
                if (null != callback) {
                    if (page == 1) {
                        callback.clearParentList();
                    }
                }
            } else {
                if (null != callback) {
                    callback.notifyParentChanged();
                }
            }
        } else {
            // Status codes -1 and -2 ask the fragment to load its data again, -3 asks it to clear
            // its list, and other codes do nothing more. Every failure returns an empty list, not
            // null.
            if (response.getStatusCode() == -2) {
                if (null != callback) {
                    callback.loadParentData();
                }
            } else if (response.getStatusCode() == -1) {
                if (null != callback) {
                    callback.loadParentData();
                }
            } else if (response.getStatusCode() == -3) {
                if (null != callback) {
                    callback.clearParentList();
                }
            }
            playEntities = Collections.emptyList();
        }
        return playEntities;
    }

    @Override
    public void replaceData(List items) {
        if (null != items) {
            // A short page means no more pages: with a page size of 30, a first page of 12 items
            // sets the end flag, which hides the footer. The flag is not cleared here; refresh in
            // the base class does that before calling this.
            if (items.size() < getPageSize()) {
                setEndReached(true);
            }
            clearItems();
            addItems(items);
            notifyDataSetChanged();
        }
        // Runs even for a null page, so the fragment's refresh indicator is turned off either way.
        callback.setRefreshing(false);
    }

    @Override
    public void appendData(List items) {
        if (null != items) {
            if (items.size() < getPageSize()) {
                setEndReached(true);
            }
            addItems(items);
            notifyDataSetChanged();
        } else {
            // A null page is treated as the end of the list.
            setEndReached(true);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Forwards each page request, with its filters and paging numbers, to NilaiApi.getPlayList.
     */
    private final static class PlayRequester extends WeakHolder<PlayCardAdapter> {
        private NilaiApi api = new NilaiApi();

        public PlayRequester(PlayCardAdapter reference) {
            super(reference);
        }

        public ApiResponse request(String keyword, String district, String category, String order, int pageNo,
                                   int pageSize) {
            return api.getPlayList(keyword, district, category, order, pageNo, pageSize);
        }
    }

    public static class PagingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Null for the footer holder, whose view is not a card.
         */
        PlayCardView card;

        public PagingViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType != LOAD_MORE_TYPE) {
                card = (PlayCardView) itemView;
            }
        }
    }
}
