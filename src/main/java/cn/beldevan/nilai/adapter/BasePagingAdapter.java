/*
 * Pages a list of items from a source that subclasses supply through fetchPage, which runs on a
 * background thread via AppContainer.runInBackground, with results handed back through
 * AppContainer.postToMain. The paging fields (page, endReached, loading, generation) are changed
 * inside those posted main-thread runnables, by the caller of loadMore, or by the setters. refresh
 * reloads page 1 and hands it to replaceData, and loadMore fetches the next page and hands it to
 * appendData. Subclasses fill the backing list with clearItems and addItems from those two hooks.
 */
package cn.beldevan.nilai.adapter;

import android.support.v7.widget.RecyclerView;

import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseAdapter2;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagingAdapter<VH extends RecyclerView.ViewHolder, T> extends BaseAdapter2<VH> {
    private int pageSize = 30;
    private int page = 1;
    private boolean endReached = false;
    private boolean loading = false;
    /**
     * Bumped on each completed refresh, and a loadMore result whose captured value no longer
     * matches is dropped. Example: page is 3, loadMore captures 0 and fetches page 4, then a
     * refresh lands and sets this to 1, so the page-4 result is not appended and page stays 1.
     */
    private int generation = 0;
    private List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refresh() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Fetched off the main thread; no paging field is touched until the result is
                // posted back.
                final List<T> data = fetchPage(1, pageSize);
                AppContainer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        generation++;
                        page = 1;
                        endReached = false;
                        replaceData(data);
                    }
                });
            }
        });
    }

    /**
     * Only one page loads at a time; further calls are ignored while a page is in flight.
     */
    public void loadMore() {
        if (!endReached && !loading) {
            loading = true;
            final int nextPage = page + 1;
            final int gen = generation;
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The page number goes up on the main thread only once the fetch succeeds.
                    final List<T> data;
                    try {
                        data = fetchPage(nextPage, pageSize);
                    } catch (RuntimeException e) {
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                            }
                        });
                        // loading is cleared first so a later loadMore can try again, and the
                        // exception still propagates on the background thread.
                        throw e;
                    }
                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            if (gen == generation) {
                                page = nextPage;
                                appendData(data);
                            }
                        }
                    });
                }
            });
        }
    }

    protected abstract List<T> fetchPage(int page, int pageSize);

    protected abstract void replaceData(List<T> data);

    protected abstract void appendData(List<T> data);

    protected void clearItems() {
        items.clear();
    }

    protected void addItems(List<T> data) {
        items.addAll(data);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    public boolean isEndReached() {
        return endReached;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
