/*
 * Fetches one server response and turns it into a parsed object. getData picks a GET, a multipart
 * POST or a form POST from its flags and a global switch, tries at most twice, and hands the body
 * of the first attempt with status "200" to the given parser. If both attempts fail, the Handler
 * gets a GET_DATA_FAIL message and null is returned.
 */
package cn.beldevan.nilai.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.beldevan.nilai.parser.BaseParser;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;

public class DataMode {
	private static final String TAG = "DataMode";

	private Handler handler;
	private Context context;
	private HttpAgent agent;

	public DataMode(Context context, Handler handler) {
		agent = new HttpAgent(context);
		this.handler = handler;
		this.context = context;
	}

	/**
	 * 联网处理数据
	 */
	public Object getData(String url, String pramerValues, Object obj,
			BaseParser parser, boolean get, boolean isSession,
			Map<String, String> paramersInfo, Map<String, File> paramersFiles) {

		LogUtil.i(TAG, "|url|" + url + "|pramerValues|" + pramerValues + "|obj|");
		String[] ret;
		int requestOrder;
		try {
			// 超时连接次数
			for (requestOrder = 0; requestOrder < 2; requestOrder++) {
				if (get) {
					ret = agent.requestByGet(url, requestOrder);
				} else {
					if (Constants.isRequestOfRegisterByPost) {
						ret = agent.requestOfRegisterByPost(url, paramersInfo,
								paramersFiles, requestOrder, isSession);
						LogUtil.i(TAG, "getData|requestOfRegisterByPost|"
								+ requestOrder);
					} else {
						ret = agent.requestByPost(url, pramerValues,
								requestOrder, isSession);
					}

				}
				
				// A null result (empty body, I/O or JSON error) or any status other than "200"
				// moves on to the next attempt.
				if (ret == null || !checkNetworkStatus(ret[0])) {
					continue;
				} else {
					String retStr = ret[1];
					if (retStr == null) {
						return null;
					}
					return parser.parserJson(retStr);
				}
			}
			// Reached only after both attempts fail.
			Message msg = new Message();
			msg.what = Constants.GET_DATA_FAIL;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			// A JSONException from the parser returns null and sends no failure message.
			e.printStackTrace();
		}
		return null;
	}

	private boolean checkNetworkStatus(String status) {
		if ("200".equals(status)) {
			return true;

		}
		return false;
	}
}
