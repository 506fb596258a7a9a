/*
 * Receives JSON strings posted by a page's monitoring script and turns them into click, Ajax,
 * script-error and page/resource timing records, written through MobileDispatcher.dbinsert to the
 * nest_event_tracking, nest_ajax_tracking and nest_resource_tracking tables. Each public send
 * entry point checks the server config gate, logs the raw payload and hands it to its handler.
 * Every handler first passes the text through replaceData and then parses it with org.json. Each
 * handler wraps its work in a catch of Exception, so malformed input is logged rather than thrown
 * back to the bridge caller. The className given at construction tags every record, and requestid
 * is instance state carried between handleResource calls.
 */
package com.ixnodor.agent.app.mobile.delegate;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MH5ErrorEvent;
import com.ixnodor.agent.app.mobile.events.MH5ResourceTimingEvent;
import com.ixnodor.agent.app.mobile.events.MUserEvent;
import com.ixnodor.agent.app.mobile.events.MWebViewAjaxEvent;
import com.ixnodor.agent.app.mobile.events.MWebViewResourceEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CalledByWebview {

    /**
     * Name given by the creator; written as sender_name of click events and as target_name of
     * Ajax, error and resource events. It stays empty when the no-argument constructor is used.
     */
    public String className = "";
    /**
     * Id for navigation timing records, null until handleResource first parses navigation timing.
     * It is kept on the instance, so a later resource-only report on the same object reuses the
     * last navigation id instead of getting a fresh one.
     */
    public String requestid = null;

    public CalledByWebview() {
        super();
    }

    public CalledByWebview(String cName) {
        className = cName;
    }

    /**
     * Click entry point. When the server config has not arrived or has WebView monitoring turned
     * off, the payload is dropped without parsing or logging; the same gate guards the other three
     * entry points.
     */
    public void send(String param) {
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenWebview) {
            CLog.i("[IXNODOR]", "WebView onClick --------- JS Callback Data:" + param);
            handleonClick(param);
        }
    }

    /**
     * Ajax entry point; under the same gate it hands the payload to handleAjax.
     */
    public void ajaxsend(String param) {
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenWebview) {
            CLog.i("[IXNODOR]", "WebView Ajax ---------- JS Callback Data:" + param);
            handleAjax(param);
        }
    }

    /**
     * Resource timing entry point, dispatching to handleResource.
     */
    public void ressend(String param) {
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenWebview) {
            CLog.i("[IXNODOR]", "WebView Resource -------- JS Callback Data : " + param);
            handleResource(param);
        }
    }

    /**
     * Script error entry point, dispatching to handleError.
     */
    public void errsend(String param) {
        if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isOpenWebview) {
            CLog.i("[IXNODOR]", "WebView Error ----------- JS Callback Data : " + param);
            handleError(param);
        }
    }

    /**
     * Builds one web_click user event from payload.linkText and payload.linkUrl, inserts it and
     * stores it as MUserEvent.globalUserEvent. A top-level value that is not an object, or a
     * missing payload, throws and is only logged.
     */
    public void handleonClick(String param) {
        try {
            String data = replaceData(param);

            JSONTokener jsonTokener = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            JSONObject payloadObject = jsonObject.getJSONObject("payload");

            String linkText = null;
            String linkUrl = null;
            // Both fields are read in one try, so a missing linkText also leaves linkUrl null even
            // when it is present; the event is still recorded with defaults.
            try {
                linkText = payloadObject.getString("linkText");
                linkUrl = payloadObject.getString("linkUrl");
            } catch (Exception e) {
                CLog.e("[IXNODOR]", e.getMessage());
            }

            // Raw newlines become spaces; escaped newlines in the JSON text were already turned
            // into <br> by replaceData.
            if (linkText != null) {
                linkText = linkText.replace('\n', ' ');
            }
            if (linkUrl != null) {
                linkUrl = linkUrl.replace('\n', ' ');
            }

            MUserEvent event = new MUserEvent();
            event.event_type = "web_click";
            event.timestamp = IxnodorTimer.getIxnodorTimeMilli();
            event.action_name = "web_click";
            // Without link text, both title and tag fall back to web_click; with the text Buy now,
            // the title is Buy now and the tag is web_Buy now.
            event.action_tile = linkText == null ? "web_click" : linkText;
            event.event_tag = linkText == null ? "web_click" : "web_" + linkText;
            event.sender_name = className;
            event.superview_name = "";
            // Records the foreground activity's class name, or N when none is known; link_url uses
            // the same N placeholder.
            event.target_name = (MobileDispatcher.currentActivity == null ? "N" : MobileDispatcher.currentActivity.getClass().getName());
            event.link_url = linkUrl == null ? "N" : linkUrl;

            MobileDispatcher.dbinsert(event.toString(), "nest_event_tracking");
            // Replaced on every click that reaches this point, so it always holds the latest
            // recorded click.
            MUserEvent.globalUserEvent = event;

        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "WebView onClick Error : " + e.getMessage());
        }
    }

    /**
     * Writes one nest_ajax_tracking row per entry in payload.events. Each row gets its own unique
     * request_id but shares the page url, domain and uri.
     */
    public void handleAjax(String param) {
        try {
            String data = replaceData(param);

            JSONObject jsonObject = new JSONObject(data);
            // Messages without a string type of "ixnodor_monitor_ajax" are ignored, because the
            // same bridge can carry other payload types.
            if (jsonObject.isNull("type")) {
                return;
            }
            String keyValue = jsonObject.optString("type", null);
            if (keyValue == null) {
                return;
            }
            if (!keyValue.equals("ixnodor_monitor_ajax")) {
                return;
            }

            // A missing or non-object payload throws here and is only logged.
            JSONObject payloadObject = jsonObject.getJSONObject("payload");
            String url = payloadObject.optString("url", "");
            String domain = payloadObject.optString("domain", "");
            String uri = payloadObject.optString("uri", "");

            // When the page sent no domain, the whole url is used as the domain unparsed, unlike
            // handleResource, which extracts the host.
            if (domain.equals("") && !url.equals("")) {
                domain = url;
            }

            // A missing, null or empty events array ends the call with nothing written.
            if (payloadObject.isNull("events")) {
                return;
            }
            JSONArray eventArray = payloadObject.getJSONArray("events");
            if (eventArray.length() <= 0) {
                return;
            }

            for (int idx = 0; idx < eventArray.length(); idx++) {
                // Each entry has its own try, so one bad entry is logged and skipped while the
                // rest are still recorded.
                try {
                    JSONObject eveObject = eventArray.getJSONObject(idx);

                    MWebViewAjaxEvent event = new MWebViewAjaxEvent();
                    event.request_id = StringUtil.getUniqueID();
                    event.target_name = className;
                    event.link_url = url;
                    event.domain = domain;
                    event.uri = uri;
                    event.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                    event.eve_type = eveObject.optString("eve_type", "");
                    event.req_url = eveObject.optString("req_url", "");
                    event.req_method = eveObject.optString("req_method", "");
                    event.is_asyn = eveObject.optBoolean("is_asyn", false);
                    // Page times are passed through getIxnodorTimeMilli so they share the
                    // agent's clock; a missing field is passed in as 0.
                    event.req_time = IxnodorTimer.getIxnodorTimeMilli(eveObject.optLong("req_time", 0));
                    // Sizes, status code, timeout and the error flag are copied as given, without
                    // clock conversion.
                    event.req_size = eveObject.optLong("req_size", 0);
                    event.firstbyte_time = IxnodorTimer.getIxnodorTimeMilli(eveObject.optLong("firstbyte_time", 0));
                    event.lastbyte_time = IxnodorTimer.getIxnodorTimeMilli(eveObject.optLong("lastbyte_time", 0));
                    event.cb_start_time = IxnodorTimer.getIxnodorTimeMilli(eveObject.optLong("cb_start_time", 0));
                    event.cb_end_time = IxnodorTimer.getIxnodorTimeMilli(eveObject.optLong("cb_end_time", 0));
                    event.res_time = IxnodorTimer.getIxnodorTimeMilli(eveObject.optLong("res_time", 0));
                    event.rep_code = eveObject.optInt("rep_code", 0);
                    event.code_text = eveObject.optString("code_text", "");
                    event.rep_size = eveObject.optLong("rep_size", 0);
                    event.timeout = eveObject.optLong("timeout", 0);
                    event.is_err = eveObject.optInt("is_err", 0);

                    MobileDispatcher.dbinsert(event.toString(), "nest_ajax_tracking");

                } catch (Exception e) {
                    e.printStackTrace();
                    CLog.e("[IXNODOR]", "WebView Ajax Parse Events Error : " + e.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "WebView Ajax Parse Error : " + e.getMessage());
        }
    }

    /**
     * Collects every entry of payload.error_list into a single resource event and writes it with
     * toErrorString. The event and each error get fresh unique ids.
     */
    public void handleError(String param) {
        try {
            String data = replaceData(param);

            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.isNull("type")) {
                return;
            }
            String keyValue = jsonObject.optString("type", null);
            if (keyValue == null) {
                return;
            }

            // The error and resource bridges both expect type "ixnodor_monitor"; they are told
            // apart by the method that was called.
            if (!keyValue.equals("ixnodor_monitor")) {
                return;
            }
            JSONObject payloadObject = jsonObject.getJSONObject("payload");
            String url = payloadObject.optString("url", "");
            String domain = payloadObject.optString("domain", "");
            String uri = payloadObject.optString("uri", "");

            // Same domain fallback as handleAjax: the full url stands in for a missing domain.
            if (domain.equals("") && !url.equals("")) {
                domain = url;
            }

            if (payloadObject.isNull("error_list")) {
                return;
            }

            JSONArray errorArray = payloadObject.getJSONArray("error_list");
            if (errorArray.length() <= 0) {
                return;
            }

            MWebViewResourceEvent event = new MWebViewResourceEvent();
            event.request_id = StringUtil.getUniqueID();
            event.target_name = className;
            event.timestamp = IxnodorTimer.getIxnodorTimeMilli();
            event.link_url = url;
            event.domain = domain;
            event.uri = uri;

            // Counts only entries that parsed, so a list whose entries all fail writes nothing.
            int errorCount = 0;
            for (int idx = 0; idx < errorArray.length(); idx++) {
                try {
                    JSONObject eveObject = errorArray.getJSONObject(idx);

                    MH5ErrorEvent error = new MH5ErrorEvent();
                    error.request_id = StringUtil.getUniqueID();
                    error.time = IxnodorTimer.getIxnodorTimeMilli(eveObject.optLong("time", 0));
                    error.url = eveObject.optString("url", "");
                    error.msg = eveObject.optString("msg", "");
                    error.line = eveObject.optLong("line", 0);
                    error.column = eveObject.optLong("column", 0);
                    error.type = eveObject.optString("type", "");
                    error.stack = eveObject.optString("stack", "");

                    event.error_list.add(error.toString());
                    errorCount++;

                } catch (Exception e) {
                    e.printStackTrace();
                    CLog.e("[IXNODOR]", "WebView Parse Error info : " + e.getMessage());
                }
            }

            if (errorCount > 0) {
                MobileDispatcher.dbinsert(event.toErrorString(), "nest_resource_tracking");
            }

        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "WebView Error info : " + e.getMessage());
        }
    }

    /**
     * Builds one resource event from payload.navigationTiming and payload.resourceTiming. If
     * navigation timing parsed, the event is written with toString. Otherwise, if at least one
     * resource entry was kept, it is written with toResourceTimingString. Otherwise nothing is
     * written.
     */
    public void handleResource(String param) {
        try {
            String data = replaceData(param);

            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.isNull("type")) {
                return;
            }
            String keyValue = jsonObject.optString("type", null);
            if (keyValue == null) {
                return;
            }

            if (!keyValue.equals("ixnodor_monitor")) {
                return;
            }

            JSONObject payloadObject = jsonObject.getJSONObject("payload");
            String url = payloadObject.optString("url", "");
            String domain = payloadObject.optString("domain", "");
            String uri = payloadObject.optString("uri", "");

            // Blank pages and reports without a url are dropped before any timing is read.
            if (url.equals("about:blank") || url.equals("")) {
                return;
            }

            // The domain falls back to the host parsed from url; if that yields an empty string,
            // the report is dropped below.
            if (domain.equals("")) {
                if (url.equals("")) {
                    return;
                }
                domain = StringUtil.parseUrlDomain(url);
            }

            if (domain.equals("")) {
                return;
            }

            int navigationCnt = 0;

            MWebViewResourceEvent event = new MWebViewResourceEvent();

            if (!payloadObject.isNull("navigationTiming")) {
                try {
                    JSONObject timingObject = payloadObject.getJSONObject("navigationTiming");

                    // An empty navigationTiming object counts as absent and leaves navigationCnt
                    // at 0.
                    if (timingObject.length() > 0) {
                        event.pageTime = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("pageTime", 0));
                        event.navigationStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("navigationStart", 0));
                        event.redirectStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("redirectStart", 0));
                        event.redirectEnd = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("redirectEnd", 0));
                        event.fetchStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("fetchStart", 0));
                        event.domainLookupStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("domainLookupStart", 0));
                        event.domainLookupEnd = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("domainLookupEnd", 0));
                        event.connectStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("connectStart", 0));
                        event.connectEnd = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("connectEnd", 0));
                        event.secureConnectionStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("secureConnectionStart", 0));
                        event.requestStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("requestStart", 0));
                        event.responseStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("responseStart", 0));
                        event.responseEnd = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("resopnseEnd", 0));
                        event.unloadEventStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("unloadEventStart", 0));
                        event.unloadEventEnd = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("unloadEventEnd", 0));

                        event.domLoading = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("domLoading", 0));
                        event.domInteractive = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("domInteractive", 0));
                        event.domContentLoadedEventStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("domContentLoadedEventStart", 0));
                        event.domContentLoadedEventEnd = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("domContentLoadedEventEnd", 0));
                        event.domComplete = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("domComplete", 0));

                        event.loadEventStart = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("loadEventStart", 0));
                        event.loadEventEnd = IxnodorTimer.getIxnodorTimeMilli(timingObject.optLong("loadEventEnd", 0));

                        // Missing responseEnd: fall back to the first later DOM milestone
                        if (event.responseEnd == 0 && event.responseStart != 0) {
                            // Example with converted values: responseStart 1200, domLoading 1100
                            // and domInteractive 1500 give responseEnd 1500, because domLoading is
                            // not later. If no milestone is later, responseEnd stays 0.
                            if (event.domLoading > event.responseStart) {
                                event.responseEnd = event.domLoading;
                            } else if (event.domInteractive > event.responseStart) {
                                event.responseEnd = event.domInteractive;
                            } else if (event.domContentLoadedEventStart > event.responseStart) {
                                event.responseEnd = event.domContentLoadedEventStart;
                            } else if (event.domContentLoadedEventEnd > event.responseStart) {
                                event.responseEnd = event.domContentLoadedEventEnd;
                            } else if (event.domComplete > event.responseStart) {
                                event.responseEnd = event.domComplete;
                            }
                        }

                        // A zero domContentLoadedEventEnd takes domComplete, which may itself be
                        // 0.
                        if (event.domContentLoadedEventEnd == 0) {
                            event.domContentLoadedEventEnd = event.domComplete;
                        }

                        // sc_time is made relative to navigationStart and clamped at 0: converted
                        // values 5300 and 5000 give 300, and 4800 and 5000 give 0. It and the
                        // screen size come from the payload, not from navigationTiming.
                        event.sc_time = IxnodorTimer.getIxnodorTimeMilli(payloadObject.optLong("sc_time", 0)) - event.navigationStart;
                        if (event.sc_time < 0) {
                            event.sc_time = 0;
                        }
                        event.sc_width = payloadObject.optLong("sc_width", 0);
                        event.sc_height = payloadObject.optLong("sc_height", 0);

                        // Set only after every timing field is filled, so a parse failure above
                        // leaves requestid as it was.
                        requestid = StringUtil.getUniqueID();

                        navigationCnt++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CLog.e("[IXNODOR]", "WebView Resource Parse NavigationTiming Error : " + e.getMessage());
                    // A failure part way through discards the navigation part; the event can still
                    // be written as resource timing below.
                    navigationCnt = 0;
                }
            }

            int resourceCnt = 0;

            if (!payloadObject.isNull("resourceTiming")) {


                try {
                    JSONArray resourceArray = payloadObject.getJSONArray("resourceTiming");

                    if (resourceArray.length() > 0) {
                        for (int idx = 0; idx < resourceArray.length(); idx++) {
                            try {
                                JSONObject eveObject = resourceArray.getJSONObject(idx);

                                MH5ResourceTimingEvent resource = new MH5ResourceTimingEvent();

                                resource.connectStart = eveObject.optLong("connectStart", 0);
                                resource.connectEnd = eveObject.optLong("connectEnd", 0);
                                resource.domainLookupStart = eveObject.optLong("domainLookupStart", 0);
                                resource.domainLookupEnd = eveObject.optLong("domainLookupEnd", 0);
                                resource.duration = eveObject.optLong("duration", 0);

                                // Entries with a negative duration are skipped. Resource timings
                                // are stored raw and are not converted with getIxnodorTimeMilli.
                                if (resource.duration < 0) {
                                    continue;
                                }

                                resource.entryType = eveObject.optString("entryType", "");
                                resource.fetchStart = eveObject.optLong("fetchStart", 0);

                                resource.initiatorType = eveObject.optString("initiatorType", "");
                                resource.name = eveObject.optString("name", "");

                                // Entries with an empty name, or a name ending in
                                // Event4Android.js, are left out.
                                if (checkName(resource.name)) {
                                    continue;
                                }

                                resource.redirectStart = eveObject.optLong("redirectStart", 0);
                                resource.redirectEnd = eveObject.optLong("redirectEnd", 0);
                                resource.requestStart = eveObject.optLong("resquestStart", 0);
                                resource.responseStart = eveObject.optLong("responseStart", 0);
                                resource.responseEnd = eveObject.optLong("responseEnd", 0);
                                resource.secureConnectionStart = eveObject.optLong("secureConnectionStart", 0);
                                resource.startTime = eveObject.optLong("startTime", 0);

                                // Each kept entry is stored on the event as its serialized string.
                                event.resource_time.add(resource.toString());

                                resourceCnt++;

                            } catch (Exception e) {
                                e.printStackTrace();
                                CLog.e("[IXNODOR]", "WebView Resource Parse ResourceTiming Error : " + e.getMessage());
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure reading the array zeroes the count, so no resource-only row is
                    // written, though entries already added stay on the event.
                    resourceCnt = 0;
                }
            }

            // Navigation data takes priority over resource-only output; both branches fill the
            // same identity fields before inserting.
            if (navigationCnt > 0) {
                event.request_id = requestid == null ? StringUtil.getUniqueID() : requestid;
                event.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                event.target_name = className;
                event.link_url = url;
                event.domain = domain;
                event.uri = uri;

                MobileDispatcher.dbinsert(event.toString(), "nest_resource_tracking");
            } else if (resourceCnt > 0) {
                event.request_id = requestid == null ? StringUtil.getUniqueID() : requestid;
                event.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                event.target_name = className;
                event.link_url = url;
                event.domain = domain;
                event.uri = uri;

                MobileDispatcher.dbinsert(event.toResourceTimingString(), "nest_resource_tracking");
            }

        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("[IXNODOR]", "WebView Resource Parse Error : " + e.getMessage());
        }

    }


    /**
     * Replaces every two-character backslash-n sequence in the raw JSON text with <br>, so escaped
     * newlines in string values decode as <br>. A null input becomes an empty string, which the
     * callers' JSON parsing rejects and logs.
     */
    private String replaceData(String param) {
        return param != null ? param.replace("\\n", "<br>") : "";
    }


    /**
     * Returns true when the resource should be skipped: a null or empty name, or one ending in
     * Event4Android.js.
     */
    private boolean checkName(String param) {
        if (param == null || param.equals("") || param.endsWith("Event4Android.js")) {
            return true;
        }
        return false;
    }
}
