/*
 * Backs a reservation screen that books airport pickups, car rides and charters. Flight lookups
 * and a city's airport list run on background threads and are merged into one shared AirportInfo,
 * in its flight and airportList fields, after which the owning fragment is told on the main
 * thread. The three submit methods encrypt every form field with CryptoUtil, send the map through
 * sendMessage and, when the reply holds an orderNo, open the fill-order step. submitPickupOrder
 * takes its flight fields from the shared AirportInfo, so a flight must have been stored by
 * loadFlightDetails or setAirportInfo first.
 */
package cn.beldevan.nilai.presenter;

import android.support.v4.util.ArrayMap;

import cn.beldevan.nilai.activity.ReserveActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.AirportInfo;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.AirportTransferFragment;
import cn.beldevan.nilai.fragment.QueryFlightFragment;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.CryptoUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;

public class ReserveController extends WeakHolder<ReserveActivity> {
    private NilaiApi repository;
    private AirportInfo airportInfo;


    public ReserveController(ReserveActivity _holderObj) {
        super(_holderObj);
        this.repository = new NilaiApi();
        // Starts as an empty object so the loaders can write single fields into it without a null
        // check.
        this.airportInfo = new AirportInfo();
    }

    public void loadFlightDetails(String flightNo, String airportCode) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // If the activity or its query fragment is gone, the task ends before any request
                // and no loading state is cleared.
                ReserveActivity activity = get();
                if (activity != null) {
                    final QueryFlightFragment queryFragment = activity.getCalendarFragment();
                    if (queryFragment != null) {
                        ApiResponse response = repository.getFlightInfo(flightNo, airportCode);
                        // The null-body check runs before isOk, so a failed response without a
                        // body only dismisses loading and never shows flight-not-found.
                        if (response.getBody() == null) {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    resetFragment(queryFragment);
                                }
                            });
                        } else if (!response.isOk()) {
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    // resetFragment posts again from inside this runnable, so
                                    // dismissLoading runs after showFlightNotFound, not before.
                                    resetFragment(queryFragment);
                                    queryFragment.showFlightNotFound();
                                }
                            });
                        } else {
                            AirportInfo airportInfo = response.toObject(AirportInfo.class);
                            if (airportInfo == null) {
                                // resetFragment does its own posting to the main thread, so
                                // calling it from this worker thread is allowed; a reply without
                                // AirportInfo or flight just clears loading.
                                resetFragment(queryFragment);
                            } else {
                                final AirportInfo.FlightInfo flight = airportInfo.flight;
                                if (flight == null) {
                                    resetFragment(queryFragment);
                                } else {
                                    // Only the flight is copied into the shared object, leaving
                                    // any airportList from loadAirportList in place.
                                    ReserveController.this.airportInfo.flight = flight;

                                    AppContainer.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            // As above, dismissLoading is queued and runs after
                                            // onFlightFound.
                                            resetFragment(queryFragment);
                                            queryFragment.onFlightFound(flight);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the fragment's loading state. The call itself is handed to the main thread.
     */
    private void resetFragment(final QueryFlightFragment fragment) {
        // Posting lets loadFlightDetails call this from either thread while the fragment is still
        // touched only on the main thread.
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                fragment.dismissLoading();
            }
        });
    }

    public AirportInfo getAirportInfo() {
        return airportInfo;
    }

    /**
     * Replaces flight and airportList together; the argument must be non-null because the loaders
     * and submitPickupOrder read and write its fields.
     */
    public void setAirportInfo(AirportInfo airportInfo) {
        this.airportInfo = airportInfo;
    }

    public void loadAirportList(String city) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ReserveActivity activity = get();
                if (activity != null) {
                    final AirportTransferFragment transferFragment = activity.getServiceFragment();
                    if (transferFragment != null) {
                        ApiResponse response = repository.getAirportByCity(city);
                        // A non-OK reply, a missing body or a body that parses to null leaves the
                        // stored list unchanged and tells nobody.
                        if (response.isOk() && response.getBody() != null) {
                            AirportInfo airportInfo = response.toObject(AirportInfo.class);
                            if (airportInfo != null) {
                                // Only airportList is copied, so a stored flight survives;
                                // bindAirportInfo is posted once the list is in place.
                                ReserveController.this.airportInfo.airportList = airportInfo.airportList;

                                AppContainer.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        transferFragment.bindAirportInfo();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    public void submitPickupOrder(String serviceId, String destination, String adultCount, String childCount) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                if (user != null) {
                    // Reads the shared flight, which must already be set; each field, userId
                    // included, is encrypted before sending.
                    AirportInfo.FlightInfo flight = airportInfo.flight;
                    ArrayMap<String, Object> params = new ArrayMap<>(10);
                    params.put("serviceId", CryptoUtil.encrypt(serviceId));
                    params.put("destination", CryptoUtil.encrypt(destination));
                    params.put("adultCount", CryptoUtil.encrypt(adultCount));
                    params.put("childCount", CryptoUtil.encrypt(childCount));
                    params.put("userId", CryptoUtil.encrypt(user.userId));
                    params.put("airport", CryptoUtil.encrypt(flight.airport));
                    params.put("flightStartDay", CryptoUtil.encrypt(flight.flightStartDay));
                    params.put("flightEndDay", CryptoUtil.encrypt(flight.flightEndDay));
                    params.put("flightEndTime", CryptoUtil.encrypt(flight.flightEndTime));
                    params.put("flightNo", CryptoUtil.encrypt(flight.flightNo));

                    ApiResponse response = repository.sendMessage(params);
                    handleOrderResult(response);
                }
            }
        });
    }

    /**
     * Takes the airport as an argument instead of using the stored flight, so it does not depend
     * on a prior flight lookup.
     */
    public void submitCarOrder(String serviceId, String airport, String address, String time, String adultCount, String childCount) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                if (user != null) {
                    ArrayMap<String, Object> params = new ArrayMap<>(7);
                    params.put("serviceId", CryptoUtil.encrypt(serviceId));
                    params.put("adultCount", CryptoUtil.encrypt(adultCount));
                    params.put("childCount", CryptoUtil.encrypt(childCount));
                    params.put("userId", CryptoUtil.encrypt(user.userId));
                    params.put("airport", CryptoUtil.encrypt(airport));
                    params.put("meetAddress", CryptoUtil.encrypt(address));
                    params.put("carDate", CryptoUtil.encrypt(time));
                    ApiResponse response = repository.sendMessage(params);
                    handleOrderResult(response);
                }
            }
        });
    }

    public void submitCharterOrder(String serviceId, String time, String adultCount, String childCount) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                if (user != null) {
                    ArrayMap<String, Object> params = new ArrayMap<>(5);
                    params.put("serviceId", CryptoUtil.encrypt(serviceId));
                    params.put("adultCount", CryptoUtil.encrypt(adultCount));
                    params.put("childCount", CryptoUtil.encrypt(childCount));
                    params.put("userId", CryptoUtil.encrypt(user.userId));
                    // The chosen time goes under the key "date", whereas submitCarOrder uses
                    // "carDate".
                    params.put("date", CryptoUtil.encrypt(time));
                    ApiResponse response = repository.sendMessage(params);
                    handleOrderResult(response);
                }
            }
        });
    }

    /**
     * Shared reply handler, run on the worker thread of whichever submit called it; a null or
     * non-OK response ends silently.
     */
    private void handleOrderResult(ApiResponse response) {
        if (response == null || !response.isOk()) {
            return;
        }

        JSONObject json = JSON.parseObject(response.getBody());
        // A reply without an orderNo key also ends silently, so no callback tells the activity
        // that the order failed.
        if (!json.containsKey("orderNo")) return;

        final String orderNo = json.getString("orderNo");
        // The order number reaches openFillOrder on the main thread only while the activity is
        // still alive.
        final ReserveActivity activity = get();
        if (activity != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.openFillOrder(orderNo);
                }
            });
        }

    }
}
