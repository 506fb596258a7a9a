/*
 * Parses calendar data into a three-element list: calendar entries, a parallel list of remark
 * lists, and one Data object. Each entry's remarks come from a JSON string stored inside that
 * entry. The method returns null if the status check fails or "data" does not parse to an object.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.CalendarData;
import cn.beldevan.nilai.model.Data;
import cn.beldevan.nilai.model.RemarkInfo;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDataParser extends BaseParser<List<Object>>{
    private static final String TAG = "CalendarDataParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        List<Object> objects=null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)) {
            objects = new ArrayList<>();
            List<CalendarData> calendarDatas = new ArrayList<>();
            List<ArrayList<RemarkInfo>> remarksArr = new ArrayList<>();
            String list = json.optString("list");
            String dataStr = json.optString("data");
            calendarDatas =JSON.parseArray(list,CalendarData.class);
            // remarksArr is filled in the same order as calendarDatas, so remarksArr.get(i) holds
            // the remarks of calendarDatas.get(i).
            for (int i = 0;i<calendarDatas.size();i++){
                List<RemarkInfo> remarks = new ArrayList<>();
                remarks =JSON.parseArray(calendarDatas.get(i).getRemarkInfo(),RemarkInfo.class);
                // A null parse is swapped for an empty list, so every entry keeps a slot and the
                // two lists stay the same length.
                if (remarks==null)
                    remarks=new ArrayList<>();
                remarksArr.add((ArrayList<RemarkInfo>) remarks);
            }
            Data data =JSON.parseObject(dataStr,Data.class);
            // This is checked only after all remarks are parsed; a missing Data object discards
            // the whole result.
            if (data == null)
                return null;
            objects.add(calendarDatas);
            objects.add(remarksArr);
            objects.add(data);
            LogUtil.i(TAG,"objects|"+objects.toString());
        }
        return objects;
    }
}
