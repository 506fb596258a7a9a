/*
 * Parses a city's guide-service list together with its filter options. The result is a
 * five-element list ordered services, spot filters, price filters, type filters, page info. The
 * response's title is stored in the shared Constants.title_CityServiceList first. That store
 * happens even when the method later returns null because no services are present.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.PageInfo;
import cn.beldevan.nilai.model.QueryPrice;
import cn.beldevan.nilai.model.QuerySpot;
import cn.beldevan.nilai.model.QueryType;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityServiceListParser extends BaseParser<List<Object>>{
    private static final String TAG = "CityServiceListParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        List<Object> objects = null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            objects = new ArrayList<>();
            List<GuideService> guideServices = new ArrayList<>();
            List<QuerySpot> querySpots = new ArrayList<>();
            List<QueryPrice> queryPrices = new ArrayList<>();
            List<QueryType> queryTypes = new ArrayList<>();
            PageInfo pageInfo = new PageInfo();
            // This is set before any list is checked, so a response without services still
            // replaces the shared title. A missing title becomes an empty string.
            Constants.title_CityServiceList=json.optString("title");
            String guideServiceList = json.optString("guideServiceList");
            String querySpotList = json.optString("querySpotList");
            String queryPriceList = json.optString("queryPriceList");
            String queryTypeList = json.optString("queryTypeList");
            String pageinfoStr = json.optString("pageinfo");
            // Each section comes from optString, so a missing key parses from an empty string
            // instead of throwing.
            guideServices = JSON.parseArray(guideServiceList,GuideService.class);
            querySpots=JSON.parseArray(querySpotList,QuerySpot.class);
            queryPrices=JSON.parseArray(queryPriceList,QueryPrice.class);
            queryTypes=JSON.parseArray(queryTypeList,QueryType.class);
            pageInfo=JSON.parseObject(pageinfoStr,PageInfo.class);
            // Only the service list decides the outcome; empty filter lists or a missing page info
            // do not cause null.
            if(guideServices==null||(guideServices!=null&&guideServices.size()==0)) {
                return null;
            }
            // Index order: 0 guideServices, 1 querySpots, 2 queryPrices, 3 queryTypes, 4 pageInfo.
            objects.add(guideServices);
            objects.add(querySpots);
            objects.add(queryPrices);
            objects.add(queryTypes);
            objects.add(pageInfo);
            LogUtil.i(TAG,"parserJson|queryTypes|"+queryTypes);
            LogUtil.i(TAG,"objects|"+guideServices);
        }
        return objects;
    }
}
