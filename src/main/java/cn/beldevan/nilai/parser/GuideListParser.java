/*
 * Parses a guide search response into a ten-element list. The list holds the guides, eight
 * filter-option lists and the page info. Every section is read with optString and parsed
 * independently. Only an absent or empty guide list makes the method return null.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.PageInfo;
import cn.beldevan.nilai.model.QueryAge;
import cn.beldevan.nilai.model.QueryConstellation;
import cn.beldevan.nilai.model.QueryGender;
import cn.beldevan.nilai.model.QueryHasCar;
import cn.beldevan.nilai.model.QueryIndustry;
import cn.beldevan.nilai.model.QueryLabel;
import cn.beldevan.nilai.model.QueryLanguage;
import cn.beldevan.nilai.model.QuerySpot;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideListParser extends BaseParser<List<Object>> {
    private static final String TAG = "GuideListParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        List<Object> objects = null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            objects = new ArrayList<>();
            List<Guide> guides = new ArrayList<>();
            List<QuerySpot> querySpots = new ArrayList<>();
            List<QueryGender> queryGenders = new ArrayList<>();
            List<QueryHasCar> queryHasCars = new ArrayList<>();
            List<QueryAge> queryAges = new ArrayList<>();
            List<QueryLabel> queryLabels = new ArrayList<>();
            List<QueryConstellation> queryConstellations = new ArrayList<>();
            List<QueryIndustry> queryIndustries = new ArrayList<>();
            List<QueryLanguage> queryLanguages = new ArrayList<>();
            PageInfo pageInfo = new PageInfo();
            // A missing key becomes an empty string, so a missing filter section yields whatever
            // parseArray returns for it, and the method does not throw.
            String guideList = json.optString("guideList");
            String querySpotList = json.optString("querySpotList");
            String queryGenderList = json.optString("queryGenderList");
            String queryHasCarList = json.optString("queryHasCarList");
            String queryAgeList = json.optString("queryAgeList");
            String queryLabelList = json.optString("queryLabelList");
            String queryConstellationList = json.optString("queryConstellationList");
            String queryIndustryList = json.optString("queryIndustryList");
            String queryLanguageList = json.optString("queryLanguageList");
            String pageinfoStr = json.optString("pageinfo");
            guides=JSON.parseArray(guideList,Guide.class);
            querySpots=JSON.parseArray(querySpotList,QuerySpot.class);
            queryGenders=JSON.parseArray(queryGenderList,QueryGender.class);
            queryHasCars=JSON.parseArray(queryHasCarList,QueryHasCar.class);
            queryAges=JSON.parseArray(queryAgeList,QueryAge.class);
            queryLabels=JSON.parseArray(queryLabelList,QueryLabel.class);
            queryConstellations=JSON.parseArray(queryConstellationList,QueryConstellation.class);
            queryIndustries=JSON.parseArray(queryIndustryList,QueryIndustry.class);
            queryLanguages=JSON.parseArray(queryLanguageList,QueryLanguage.class);
            pageInfo=JSON.parseObject(pageinfoStr,PageInfo.class);
            // Index order: 0 guides, 1 spots, 2 genders, 3 has-car, 4 ages, 5 labels, 6
            // constellations, 7 industries, 8 languages, 9 pageInfo. Callers read by these
            // indices.
            objects.add(guides);
            objects.add(querySpots);
            objects.add(queryGenders);
            objects.add(queryHasCars);
            objects.add(queryAges);
            objects.add(queryLabels);
            objects.add(queryConstellations);
            objects.add(queryIndustries);
            objects.add(queryLanguages);
            objects.add(pageInfo);
            // This check runs after the list is filled; when no guides are present the filled list
            // is dropped and null is returned.
            if(guides==null||guides.size()==0){
                return null;
            }
        }
        return objects;
    }
}
