/*
 * Turns a profile response into a positional list of model objects that callers read by index.
 * When checkResponse accepts the string, each top-level section is read as raw JSON text with
 * optString and then bound by fastjson. The car carries its own image list as a nested JSON
 * string, which gets a second decoding pass. The result holds, in order: user, a two-item list of
 * car and car images, images, sns entries, guide services, comments, the age, label,
 * constellation, industry and language query lists, and share. A rejected response yields null,
 * and so does a user section that binds to nothing.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Car;
import cn.beldevan.nilai.model.Comment;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.Image;
import cn.beldevan.nilai.model.QueryAge;
import cn.beldevan.nilai.model.QueryConstellation;
import cn.beldevan.nilai.model.QueryIndustry;
import cn.beldevan.nilai.model.QueryLabel;
import cn.beldevan.nilai.model.QueryLanguage;
import cn.beldevan.nilai.model.Share;
import cn.beldevan.nilai.model.Sns;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalParser extends BaseParser<List<Object>> {
    private static final String TAG = "PersonalParser";
    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        // objects stays null unless checkResponse passes, so callers must treat null as a failed
        // or rejected response.
        List<Object> objects = null;
        if(checkResponse(jsonStr)){
            objects = new ArrayList();
            // carInfo groups the car with its decoded images so that both sit together at index 1
            // of the result.
            List<Object> carInfo = new ArrayList<>();
            String userStr = json.optString("user");
            String imageList = json.optString("imageList");
            String carStr = json.optString("car");
            String snsList = json.optString("snsList");
            String guideServiceList = json.optString("guideServiceList");
            String commentList = json.optString("commentList");
            String queryAgeList = json.optString("queryAgeList");
            String queryLabelList = json.optString("queryLabelList");
            String queryConstellationList = json.optString("queryConstellationList");
            String queryIndustryList = json.optString("queryIndustryList");
            String queryLanguageList = json.optString("queryLanguageList");
            String shareStr = json.optString("share");

            User user = JSON.parseObject(userStr, User.class);
            Car car = JSON.parseObject(carStr, Car.class);
            // Car keeps its image list as a JSON string, so it is decoded here into Image objects
            // in a second pass.
            List<Image> carImages = JSON.parseArray(car.getImageList(), Image.class);
            List<Image> images = JSON.parseArray(imageList, Image.class);
            List<Sns> snss = JSON.parseArray(snsList, Sns.class);
            List<GuideService> guideServices = JSON.parseArray(guideServiceList, GuideService.class);
            List<Comment> comments = JSON.parseArray(commentList, Comment.class);
            List<QueryAge> queryAges = JSON.parseArray(queryAgeList, QueryAge.class);
            List<QueryLabel> queryLabels = JSON.parseArray(queryLabelList, QueryLabel.class);
            List<QueryConstellation> queryConstellations = JSON.parseArray(queryConstellationList, QueryConstellation.class);
            List<QueryIndustry> queryIndustries = JSON.parseArray(queryIndustryList, QueryIndustry.class);
            List<QueryLanguage> queryLanguages = JSON.parseArray(queryLanguageList, QueryLanguage.class);
            Share share = JSON.parseObject(shareStr, Share.class);
            // The user is the only section required here; every other section is added as parsed,
            // even when it bound to null.
            if(user == null)
                return null;
            carInfo.add(car);
            carInfo.add(carImages);
            // This add order is the contract with callers, who read by position; inserting or
            // reordering an add shifts every later index.
            objects.add(user);
            objects.add(carInfo);
            objects.add(images);
            objects.add(snss);
            objects.add(guideServices);
            objects.add(comments);
            objects.add(queryAges);
            objects.add(queryLabels);
            objects.add(queryConstellations);
            objects.add(queryIndustries);
            objects.add(queryLanguages);
            objects.add(share);
            LogUtil.i(TAG, "objects|"+objects.toString());
        }
        return objects;
    }
}
