/*
 * Backs SearchGuideActivity. loadSearchCity fetches the city filter tree, reshapes it, stores it
 * for getCity(), enables the activity's filters and then starts the first guide load. loadSpots
 * requests one page of 20 guides for a spot id and sort order and converts them with
 * SpotDetailEntity.processGuideList. It then posts either the entities or an error to the
 * activity. Every UI callback checks getTarget() before posting and again inside the posted
 * runnable, because the activity may be gone by the time it runs.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.SearchGuideActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.data.SearchCityResponse;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.data.SpotGuideList;

import com.zenteno.core.AppContainer;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;

import java.util.List;

public class SearchGuidePresenter extends WeakHolder<SearchGuideActivity> {

    private NilaiApi repository = new NilaiApi();
    /**
     * City tree from the last successful loadSearchCity. It is null until then and is read by the
     * activity through getCity().
     */
    private SearchCity city;

    public SearchGuidePresenter(SearchGuideActivity activity) {
        super(activity);
    }

    public void loadSearchCity() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.searchCity();
                if (response != null && response.isOk()) {
                    SearchCityResponse data = response.toObject(SearchCityResponse.class);
                    if (data != null && data.data != null) {
                        SearchCity city = data.data;
                        // The tree is reshaped before it is stored and before the filters are
                        // enabled, so getCity() only returns the prepared tree.
                        prepareCities(city);
                        SearchGuidePresenter.this.city = city;
                        showCities();

                        // Starts page 1 with an empty spot id and order 1. This is queued as a
                        // second background task, not run inline.
                        loadSpots("", 1, 1);
                    }
                }
            }
        });
    }

    public void loadSpots(final String spotId, final int page, final int order) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean append = page == 1;

                ApiResponse response = repository.getGuideListBySort(spotId, page, 20, order);
                // A failed response and an unparseable body both end in onLoadError, with no data
                // passed.
                if (!response.isOk()) {
                    showLoadError();
                    return;
                }
                SpotGuideList list = response.toObject(SpotGuideList.class);
                if (list == null) {
                    showLoadError();
                    return;
                }

                final List<SpotDetailEntity> entities = SpotDetailEntity.processGuideList(list,
                        false, 6);

                showSpotList(append, entities);
            }
        });
    }

    private void showSpotList(final boolean append, final List<SpotDetailEntity> entities) {
        if (getTarget() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() != null)
                        getTarget().onDataLoaded(append, entities);
                }
            });
        }
    }

    private void showLoadError() {
        if (getTarget() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() != null)
                        getTarget().onLoadError();
                }
            });
        }
    }

    private void showCities() {
        if (getTarget() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (getTarget() != null)
                        getTarget().enableFilters();
                }
            });
        }
    }

    /**
     * Gives every section except the one keyed "hot" (in any case) a copy of itself as the first
     * entry of its own cityList. It then puts an "all" section at the front of the whole list.
     * Example: sections [hot, A] become [all, hot, A], and A.cityList starts with a copy of A. A
     * null or empty list returns early and gets no "all" entry.
     */
    private void prepareCities(SearchCity city) {
        List<SearchCity.City> list = city.spotList;
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            SearchCity.City sectionItem = list.get(i);
            if (sectionItem.key.equalsIgnoreCase("hot")) continue;

            sectionItem.cityList.add(0, copyCity(sectionItem));
        }

        insertAllOption(list);
    }

    /**
     * Only key, name and englishName are copied. Every other field keeps the new object's
     * defaults.
     */
    private SearchCity.City copyCity(SearchCity.City city) {
        SearchCity.City c = new SearchCity.City();
        c.key = city.key;
        c.name = city.name + "";
        c.englishName = city.englishName;
        return c;
    }

    private void insertAllOption(List<SearchCity.City> list) {
        SearchCity.City all = new SearchCity.City();
        all.key = "all";
        all.name = "";
        all.englishName = "All";
        list.add(0, all);
    }

    public SearchCity getCity() {
        return city;
    }
}
