/*
 * Supports editing a play in three ways: loading the selectable cities for the current user,
 * searching nearby places through MapApiClient, and saving the play's bound content and place.
 * Each method makes its network call in a background task and posts the result to the activity on
 * the main thread, checking get() there. loadCities and searchPlaces give no callback on failure.
 * savePlay reports both outcomes, through checkBind2 or uncheckBind2.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.PlayEditActivity;
import cn.beldevan.nilai.api.MapApiClient;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.data.SpotCity;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.StringUtils;

import java.util.List;

public class PlayEditPresenter extends WeakHolder<PlayEditActivity> {

	private NilaiApi api = new NilaiApi();
    /**
     * A separate client for place lookups, used only by searchPlaces.
     */
    private MapApiClient placeApi = new MapApiClient();

	public PlayEditPresenter(PlayEditActivity activity) {
		super(activity);
	}

	/**
	 * 获取可选择的城市列表
	 */
	public void loadCities() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final User user = UserSession.getInstance().getUser();
                // With no logged-in user, no request is made and the activity gets no callback.
                if (user != null) {
                    ApiResponse response = api.getPlayBaseInfo(user.userId);
                    if (response.isOk()) {
                        final SpotCity spotCity = response.toObject(SpotCity.class);
                        // Null data or an empty city list ends the task without notifying the
                        // activity.
                        if(spotCity == null || StringUtils.isEmpty(spotCity.cityList)) {
                            return;
                        }
                        // Each city's spotName is overwritten with its name on the background
                        // thread, before the data reaches the activity.
                        for (SpotCity.City city : spotCity.cityList) {
                            city.spotName = city.name;
                        }
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if(get() != null)
                                    get().applyCityData(spotCity);
                            }
                        });
                    }
                }
            }
        });
	}

    public void searchPlaces(final int type, final String query, final String location, final int page) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = placeApi.searchPlaceNearby(type, query, location, page);
                if (response.isSuccess()) {
                    try {
                        // The "resultList" field is read as a string and parsed into Place
                        // objects; any exception here is printed and the activity is not called.
                        String arrayString = response.toJsonObject().getString("resultList");
                        final List<Place> list = JSON.parseArray(arrayString, Place.class);
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if(get() != null)
                                    get().setPlaces(list);
                            }
                        });
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void savePlay(final String playId, final String content, final int placeType, final String placeId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = api.bindSns(playId, content, placeType, placeId);
                if(response == null || !response.isSuccess()) {
                    // Any failure, including a null response, unchecks the bind on screen; an
                    // accepted save checks it.
                    onSaveFailed();
                } else {
                    onSaveSucceeded();
                }
            }
        });
    }

    private void onSaveSucceeded() {
        if(get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if(get() != null)
                        get().checkBind2();
                }
            });
        }
    }

    private void onSaveFailed() {
        if(get() != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    if(get() != null)
                        get().uncheckBind2();
                }
            });
        }
    }
}
