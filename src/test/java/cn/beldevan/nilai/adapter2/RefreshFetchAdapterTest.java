/*
 * Checks a paging adapter against an in-memory loadPage that serves 25 items, twenty per page.
 * Refresh must load page one, binding the last loaded item must fetch the next page, and a short
 * page must stop further fetches. The finish callbacks arrive later, so the test polls while
 * idling the main looper until the listener has recorded the expected number of events. The
 * requests and events lists are shared by the adapter subclass, the listener and the assertions.
 */
package cn.beldevan.nilai.adapter2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.core.adapter.BaseHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshFetchAdapterTest {

    /** 25 items on the server: page 1 holds 20, page 2 the last 5 */
    private final List<String> requests = new ArrayList<>();
    /**
     * Finish callbacks in arrival order; awaitEvents counts them and the last assertion checks
     * their order.
     */
    private final List<String> events = new ArrayList<>();

    private final RefreshFetchAdapter<String> adapter = new RefreshFetchAdapter<String>(String.class) {
        @Override
        public View createItemView(ViewGroup parent, LayoutInflater inflater, int viewType) {
            return new TextView(parent.getContext());
        }

        @Override
        public void bindItem(BaseHolder holder, int viewType, String item, int position) {
            ((TextView) holder.itemView).setText(item);
        }

        @Override
        public List<String> loadPage(int pageSize, int pageNo) {
            // Each call is logged as size/page, so the test can assert which pages were asked for
            // and how often.
            requests.add(pageSize + "/" + pageNo);
            List<String> page = new ArrayList<>();
            // Returns the page's slice of the 25 items. With size 20, page 1 gives item0..item19
            // and page 2 gives item20..item24, a short page of 5.
            for (int i = (pageNo - 1) * pageSize; i < Math.min(25, pageNo * pageSize); i++) {
                page.add("item" + i);
            }
            return page;
        }
    };

    @Test
    public void refreshLoadsFirstPageAndLastItemLoadsNextUntilShortPage() throws Exception {
        adapter.setDataListener(new RefreshFetchAdapter.DataChangeListener() {
            @Override
            public void onRefreshFinished() {
                events.add("refresh");
            }

            @Override
            public void onLoadMoreFinished() {
                events.add("more");
            }
        });
        adapter.refresh();
        awaitEvents(1);
        assertEquals(20, adapter.getItemCount());

        // Binding position 19, the last item of the first page, is what starts the load of page 2.
        bind(19);
        awaitEvents(2);
        assertEquals(25, adapter.getItemCount());
        assertEquals("item24", adapter.getItem(24));

        // Binding item24 after the short page must not ask for page 3; the request log at the end
        // shows only pages 1, 2 and then 1 again.
        bind(24);
        // Refresh starts over at page 1 and replaces the list, so the count drops back to 20.
        adapter.refresh();
        awaitEvents(3);
        assertEquals(20, adapter.getItemCount());
        assertEquals("[20/1, 20/2, 20/1]", requests.toString());
        assertEquals("[refresh, more, refresh]", events.toString());
    }

    private void bind(int position) {
        ViewGroup parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        // Creates and binds a holder as a RecyclerView would, then checks that bindItem put the
        // item's text into it.
        BaseHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        assertEquals("item" + position, ((TextView) holder.itemView).getText().toString());
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls at most 200 times, 10 ms apart (about two seconds), running queued main-looper
        // tasks each round so posted callbacks can fire.
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when fewer events than expected arrived in time, or more.
        assertEquals(count, events.size());
    }
}
