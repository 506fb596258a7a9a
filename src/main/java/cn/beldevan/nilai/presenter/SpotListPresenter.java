/*
 * Builds the spot detail page for SpotDetailFragment from two chained requests. loadSpotDetail
 * fetches the spot and turns it into entities with SpotDetailEntity.processData, which is also
 * given countMap, then starts loadGuideList for page 1. Each guide page of 20 is converted and
 * appended to spotList. Page 1 delivers the whole spotList with countMap to onSpotDetailLoaded,
 * and later pages deliver only that page's guideList to onMoreSpotsLoaded. Page 1 expects
 * loadSpotDetail to have filled spotList and countMap first.
 */
package cn.beldevan.nilai.presenter;

import android.util.SparseIntArray;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SpotDetailBean;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.data.SpotGuideList;
import cn.beldevan.nilai.fragment.SpotDetailFragment;

import com.zenteno.core.AppContainer;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class SpotListPresenter extends WeakHolder<SpotDetailFragment> {
    /**
     * Shared by processData, processGuideList and the fragment's onSpotDetailLoaded. Nothing in
     * this class clears it.
     */
    private SparseIntArray countMap = new SparseIntArray();
    /**
     * Spot entries followed by guides. The guides of every loaded page are appended, not only
     * those of page 1.
     */
    private List<SpotDetailEntity> spotList = new ArrayList<>();
    /**
     * Holds only the most recent page's guides. It is cleared before each page is added.
     */
    private List<SpotDetailEntity> guideList = new ArrayList<>();
    private NilaiApi repository = new NilaiApi();

    public SpotListPresenter(SpotDetailFragment fragment) {
        super(fragment);
    }

    public void loadSpotDetail(final String spotId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.getSpotDetail(spotId);
                if (!response.isOk()) {
                    showLoadError();
                    return;
                }
                SpotDetailBean bean = response.toObject(SpotDetailBean.class);
                if (bean == null) {
                    showLoadError();
                    return;
                }

                spotList.clear();
                spotList = SpotDetailEntity.processData(bean, countMap);

                loadGuideList(spotId, 1);
            }
        });
    }

    public void loadGuideList(final String spotId, final int page) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean firstPage = page == 1;

                ApiResponse response = repository.getGuideList(spotId, page, 20);
                // On page 1 a failed request calls onMoreSpotsLoaded with the current guideList
                // rather than onLoadFailed; on later pages the next check reports onLoadFailed.
                if (!response.isOk() && firstPage) {
                    showGuides(false);
                    return;
                }

                if (!response.isOk()) {
                    showLoadError();
                    return;
                }

                SpotGuideList list = response.toObject(SpotGuideList.class);

                if (list == null && firstPage) {
                    showGuides(false);
                    return;
                } else if (!response.isOk()) {
                    showLoadError();
                }

                guideList.clear();
                guideList.addAll(SpotDetailEntity.processGuideList(list, firstPage, countMap));
                spotList.addAll(guideList);

                showGuides(firstPage);
            }
        });
    }

    /**
     * True sends the whole spotList and countMap to onSpotDetailLoaded; false sends only guideList
     * to onMoreSpotsLoaded. Either way the fragment receives the presenter's own list objects.
     */
    private void showGuides(final boolean firstPage) {
        final SpotDetailFragment fragment = getTarget();
        if (fragment != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (firstPage) {
                        fragment.onSpotDetailLoaded(spotList, countMap);
                    } else {
                        fragment.onMoreSpotsLoaded(guideList);
                    }
                }
            });
        }
    }

    private void showLoadError() {
        final SpotDetailFragment fragment = getTarget();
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
