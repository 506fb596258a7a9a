/*
 * Supports the assistant chat in TravelAssistantActivity. loadTalk fetches the scripted talk list
 * and the customer-service id, copies the list into a separate message queue and asks the activity
 * to reload. pollMessage takes from the front of that queue and queueMessage adds to the back. The
 * tag helpers split a '|'-separated string and remember the result for filtering. loadGuide
 * submits the user's answers and, after a fixed pause, finishes the activity with the matched
 * guide's id, name and logo.
 */
package cn.beldevan.nilai.presenter;

import cn.beldevan.nilai.activity.TravelAssistantActivity;
import cn.beldevan.nilai.api.NilaiApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TravelAssistantPresenter extends WeakHolder<TravelAssistantActivity> {

    private NilaiApi repository = new NilaiApi();

    /**
     * The list as returned by the server. It is left unchanged while talkMessages is consumed.
     */
    private JSONArray talkList;
    /**
     * Built by re-parsing talkList's JSON text, so its items are separate objects and removing
     * them does not touch talkList.
     */
    private JSONArray talkMessages;
    private String customerServiceId;
    /**
     * Result of the last splitTags call. It is null before the first call, and filterTags then
     * returns an empty list.
     */
    private String[] tags;

    public TravelAssistantPresenter(TravelAssistantActivity activity) {
        super(activity);
    }

    public void loadTalk() {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.getTalkList();
                if (response.isOk()) {
                    JSONObject o = response.toJsonObject().getJSONObject("data");
                    talkList = o.getJSONArray("talkList");
                    customerServiceId = o.getString("kefuId");

                    talkMessages = JSON.parseArray(talkList.toJSONString());

                    final TravelAssistantActivity activity = getTarget();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.reloadAnswer();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Converts a Unicode code point to a string. Code points above U+FFFF become a surrogate pair,
     * e.g. 0x1F600 gives a string of length 2. An invalid code point makes Character.toChars throw
     * IllegalArgumentException.
     */
    public String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * The '|' is escaped because split takes a regex. Trailing empty pieces are dropped, so
     * "a|b||" gives [a, b]. The result also replaces the tag set used by filterTags and getTags.
     */
    public String[] splitTags(String content) {
        tags = content.split("\\|");

        return tags;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Keeps the tags that contain content as a case-sensitive substring, in their original order.
     * Empty content matches every tag.
     */
    public List<String> filterTags(String content) {
        List<String> filtered = new ArrayList<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag.contains(content)) {
                    filtered.add(tag);
                }
            }
        }

        return filtered;
    }

    public String getCustomerServiceId() {
        return customerServiceId;
    }

    /**
     * Only a successful response leads anywhere. The guide is read from data.guide and its three
     * fields are passed to finishWithRedirect.
     */
    public void loadGuide(final String talkId, final Map<String, Object> params) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = repository.submitTalk(talkId, params);
                if (response.isOk()) {
                    try {
                        // The pause delays the redirect by 1300 ms on the background thread. An
                        // interrupt just ends the pause early, and the redirect still happens.
                        Thread.sleep(1300);
                    } catch (Exception e) {
                    }
                    final JSONObject o = response.toJsonObject().getJSONObject("data").getJSONObject("guide");

                    final TravelAssistantActivity activity = getTarget();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.finishWithRedirect(o.getString("guideId"),
                                        o.getString("name"),
                                        o.getString("logo"));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Splits tags into consecutive groups of at most eight, keeping their order; e.g. 17 tags give
     * groups of 8, 8 and 1. An empty array gives one empty group, not an empty list.
     */
    public List<List<String>> groupTags(String[] tags) {
        List<List<String>> lists = new ArrayList<>();

        List<String> itemList = new ArrayList<>();
        lists.add(itemList);
        for (int i = 0; i < tags.length; i++) {
            if (itemList.size() == 8) {
                itemList = new ArrayList<>();
                lists.add(itemList);
            }
            itemList.add(tags[i]);
        }

        return lists;
    }

    /**
     * Takes the oldest message from the front of the queue. It needs a successful loadTalk first
     * and throws if the queue is empty.
     */
    public JSONObject pollMessage() {
        return (JSONObject) talkMessages.remove(0);
    }

    /**
     * Appends to the back, so a queued message comes out after every message already waiting.
     */
    public void queueMessage(JSONObject o) {
        talkMessages.add(o);
    }

}
