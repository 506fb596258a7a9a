/*
 * Loads filtered guide lists for SpotForwardDetailFragment. loadGuides requests one page of 20
 * guides for a city, filtered by day, category and hourly. It converts the page with
 * SpotDetailEntity.processGuideList and passes the entities to the fragment's onDataLoaded,
 * together with a flag computed from the page number. A failed response or a body that does not
 * parse goes to onLoadFailed instead. The fragment is looked up once before posting, and the
 * posted runnable uses that reference.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.data.SpotGuideList;
import cn.beldevan.nilai.fragment.SpotForwardDetailFragment;

import com.zenteno.core.AppContainer;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;

import java.util.List;

public class SpotGuidePresenter extends WeakHolder<SpotForwardDetailFragment> {
    private NilaiApi repository = new NilaiApi();

    public SpotGuidePresenter(SpotForwardDetailFragment fragment) {
        super(fragment);
    }

    /**
     * The city id and the three filter values are passed to getGuideListByFilter unchanged. Each
     * call runs as its own background task.
     */
    public void loadGuides(final String cityId,
                           final int page,
                           final int day,
                           final int category,
                           final int hourly) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean append = page == 1;

                ApiResponse response = repository.getGuideListByFilter(cityId,
                                                                       page, 20,
                                                                       day,
                                                                       category,
                                                                       hourly);
                if (!response.isOk()) {
                    showEmptyView();
                    return;
                }
                SpotGuideList list = response.toObject(SpotGuideList.class);
                if (list == null) {
                    showEmptyView();
                    return;
                }

                // The same arguments, false and 6, that SearchGuidePresenter passes to
                // processGuideList.
                final List<SpotDetailEntity> entities = SpotDetailEntity.processGuideList(list,
                        false, 6);

                showGuideList(append, entities);
            }
        });
    }

    /**
     * Nothing is posted when the fragment is already gone. The entity list is handed over as
     * built, with no copy kept here.
     */
    private void showGuideList(final boolean append, final List<SpotDetailEntity> entities) {
        final SpotForwardDetailFragment fragment = getTarget();
        if (fragment != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    fragment.onDataLoaded(append, entities);
                }
            });
        }
    }

    private void showEmptyView() {
        final SpotForwardDetailFragment fragment = getTarget();
        if (fragment != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    fragment.onLoadFailed();
                }
            });
        }
    }

}
