/*
 * Holds a growing list of items loaded page by page through loadPage on a background thread, with
 * each result applied on the main thread. refresh asks for page 1 and replaces the list. loadMore
 * asks for the page after the last one applied, and starts on its own when the last row is bound,
 * more pages are expected and no load is running. A generation counter drops results from any load
 * that a later refresh has overtaken.
 */
package cn.beldevan.nilai.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载的列表适配器：refresh()重新加载第一页，显示到最后一条时自动加载下一页，
 * 某页不足一页条数时认为已加载完
 */
public abstract class RefreshFetchAdapter<T> extends BaseAdapter2<BaseHolder> {

    private Class<T> itemClass;
    private List<T> items = new ArrayList<>();
    private int pageSize = 20;
    private int pageNo = 1;
    private boolean loading;
    private boolean hasMore;
    private int refreshGen;
    private DataChangeListener dataListener;

    public RefreshFetchAdapter(Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    public abstract View createItemView(ViewGroup parent, LayoutInflater inflater, int viewType);

    public abstract void bindItem(BaseHolder holder, int viewType, T item, int position);

    /**
     * 在后台线程调用，返回第pageNo页（从1开始）
     */
    public abstract List<T> loadPage(int pageSize, int pageNo);

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView(parent, LayoutInflater.from(parent.getContext()), viewType);
        return new BaseHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        bindItem(holder, holder.viewType, items.get(position), position);
        if (position == items.size() - 1 && hasMore && !loading) {
            loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public void refresh() {
        fetch(1);
    }

    public void loadMore() {
        fetch(pageNo + 1);
    }

    private void fetch(final int page) {
        // Each refresh starts a new generation, while loadMore keeps the current one. Example:
        // loadMore for page 3 runs under generation 2, then refresh raises it to 3; when page 3
        // arrives, 2 != 3 and it is discarded, so old rows never mix into the new list.
        final int gen = page == 1 ? ++refreshGen : refreshGen;
        loading = true;
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // loadPage must return a non-null list, because its size and contents are used
                // without a check.
                final List<T> list = loadPage(pageSize, page);
                AppContainer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != refreshGen) {
                            return;
                        }
                        if (page == 1) {
                            items.clear();
                        }
                        items.addAll(list);
                        pageNo = page;
                        // A short page ends paging: with pageSize 20, a page of 20 keeps hasMore
                        // true and a page of 7 sets it false.
                        hasMore = list.size() >= pageSize;
                        loading = false;
                        notifyDataSetChanged();
                        if (dataListener != null) {
                            if (page == 1) {
                                dataListener.onRefreshFinished();
                            } else {
                                dataListener.onLoadMoreFinished();
                            }
                        }
                    }
                });
            }
        });
    }

    public DataChangeListener getDataListener() {
        return dataListener;
    }

    public void setDataListener(DataChangeListener dataListener) {
        this.dataListener = dataListener;
    }

    public interface DataChangeListener {
        void onRefreshFinished();

        void onLoadMoreFinished();
    }
}
