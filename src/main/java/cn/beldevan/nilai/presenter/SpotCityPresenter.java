/*
 * Serves two journey screens through one presenter held as a BaseActivity, dispatching each result
 * by the holder's runtime type. loadSpotCities fetches the session user's cities and delivers them
 * only to AddJourneyInfoActivity. searchPlaces runs a paged place search through the map client.
 * It sends results to AddJourneyInfoActivity or SearchJourneyActivity, whichever is held. Both
 * work on a background thread and hand results to the main thread, and a failed request produces
 * no callback.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.AddJourneyInfoActivity;
import cn.beldevan.nilai.activity.SearchJourneyActivity;
import cn.beldevan.nilai.api.MapApiClient;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.data.SpotCity;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.StringUtils;

import java.util.List;

public class SpotCityPresenter extends WeakHolder<BaseActivity> {

    private NilaiApi apiClient = new NilaiApi();
    /**
     * The place search goes through this map client, not the main API client.
     */
    private MapApiClient placeApiClient = new MapApiClient();

    public SpotCityPresenter(BaseActivity holder) {
        super(holder);
    }

    public void loadSpotCities() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User u = UserSession.getInstance().getUser();
                // Without a session user no cities are requested.
                if (u != null) {
                    ApiResponse response = apiClient.getPlayBaseInfo(u.userId);

                    if (response.isOk()) {
                        final SpotCity spotCity = response.toObject(SpotCity.class);
                        // Nothing is delivered when the body fails to parse or StringUtils.isEmpty
                        // reports the city list as empty.
                        if (spotCity != null && !StringUtils.isEmpty(spotCity.cityList)) {
                            // Each city's name is copied into spotName before delivery, so readers
                            // of spotName see the city name.
                            for (SpotCity.City city : spotCity.cityList) {
                                city.spotName = city.name;
                            }

                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    BaseActivity myActivity = get();
                                    // Any other holder type, including SearchJourneyActivity, gets
                                    // nothing from this call.
                                    if (myActivity != null && myActivity instanceof AddJourneyInfoActivity) {
                                        ((AddJourneyInfoActivity) myActivity).onCitySelected(spotCity);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public void searchPlaces(final int pageNum,
                             final int pageSize,
                             final String userLatitude,
                             final String cityId,
                             final String keyword,
                             final int distance,
                             final int destType,
                             final String coordinate) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // All search parameters are passed in the same order with no checks here, so
                // paging, distance and type values are interpreted by the map client.
                ApiResponse response = placeApiClient.searchPlace(
                        pageNum, pageSize, userLatitude, cityId, keyword, distance, destType, coordinate);

                if (response.isOk()) {
                    try {
                        // The resultList field is read back as a JSON string and then parsed as an
                        // array of Place.
                        String resultList = response.toJsonObject().getString("resultList");
                        final List<Place> places = JSON.parseArray(resultList, Place.class);

                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                BaseActivity myActivity = get();
                                if (myActivity != null) {
                                    // The holder is matched by runtime type; a holder of neither
                                    // type drops the results.
                                    if (myActivity instanceof AddJourneyInfoActivity) {
                                        ((AddJourneyInfoActivity) myActivity).showPlaces(places);

                                    } else if (myActivity instanceof SearchJourneyActivity) {
                                        ((SearchJourneyActivity) myActivity).showSearchResults(places);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Only failures while reading or parsing the body land here. An exception
                        // inside the posted task is raised later on the main thread and is not
                        // caught by this block.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
