/*
 * Handles broadcasts from the Xiaomi push service. A broadcast that carries a regId is treated as
 * a registration result, and the id is reported to the server on a background thread. Any other
 * broadcast must carry a JSON content string whose "type" value, together with the whole object,
 * is handed to Navigator.dispatchPush. Parse and dispatch failures are logged instead of thrown,
 * so a bad message never crashes the receiver.
 */
package cn.beldevan.nilai.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.navigation.Navigator;

import com.zenteno.core.AppContainer;
import com.zenteno.core.log.Logger;

import org.json.JSONObject;

/**
 * 小米推送的接收者：注册成功时把 regId 报给服务器；推送消息的 content 是 JSON，
 * 其 type (activity / guide / index) 决定打开的页面，由 {@link Navigator#dispatchPush} 分发
 */
public class MIPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MIPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The registration check comes first, so an intent carrying both a regId and content is
        // treated only as a registration.
        final String regId = intent.getStringExtra("regId");
        if (!TextUtils.isEmpty(regId)) {
            // onReceive runs on the main thread, so the network call is moved to a background
            // runnable; regId is final so the anonymous Runnable can capture it.
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    new NilaiApi().updateMiPush(null, null, null, regId);
                }
            });
            // Returning here means a registration broadcast is never parsed as a message.
            return;
        }
        // A missing or empty content string ends handling with nothing logged.
        String content = intent.getStringExtra("content");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // getString throws a JSONException when "type" is absent, and the broad catch also covers
        // exceptions thrown inside dispatchPush; either way the raw content is logged.
        try {
            JSONObject json = new JSONObject(content);
            Navigator.dispatchPush(json.getString("type"), json);
        } catch (Exception e) {
            Logger.error(TAG, "无法解析push消息" + content, e);
        }
    }
}
