/*
 * Parses a card-list response into a seven-element list, read by index. The order is cards, guides
 * per card, query spots, page info, spots, cities per spot, and ad cards. Each Card and Spot
 * carries a nested JSON string that is decoded into its own list. The method returns null when the
 * status check fails or no cards are parsed.
 */
package cn.beldevan.nilai.parser;

import android.text.TextUtils;

import cn.beldevan.nilai.model.Card;
import cn.beldevan.nilai.model.City;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.PageInfo;
import cn.beldevan.nilai.model.QuerySpot;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardListParser extends BaseParser<List<Object>>{
    private static final String TAG = "CardListParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        List<Object> objects = null;
        JSONObject json = new JSONObject(jsonStr);
        if(checkResponse(jsonStr)){
            objects = new ArrayList<>();
            List<Card> cards = new ArrayList<>();
            List<List<Guide>> guidesList = new ArrayList<>();
            List<QuerySpot> querySpots = new ArrayList<>();
            PageInfo pageInfo = new PageInfo();
            List<Spot> spots = new ArrayList<>();
            List<ArrayList<City>> citiesArr = new ArrayList<>();
            List<Card> adCards = new ArrayList<>();
            // optString turns every missing key into an empty string, so absent sections do not
            // throw here.
            String cardList = json.optString("cardList");
            String querySpotList = json.optString("querySpotList");
            String pageinfoStr = json.optString("pageinfo");
            String spotList = json.optString("spotList");
            String adCardList = json.optString("adCardList");
            cards=JSON.parseArray(cardList,Card.class);
            // guidesList is index-aligned with cards, so guidesList.get(i) holds the guides of
            // cards.get(i).
            for (Card card : cards) {
                List<Guide> guides = new ArrayList<>();
                guides =JSON.parseArray(card.getGuideList(),Guide.class);
                guidesList.add(guides);
            }
            querySpots=JSON.parseArray(querySpotList,QuerySpot.class);
            pageInfo=JSON.parseObject(pageinfoStr,PageInfo.class);
            // When spotList is empty, spots keeps the empty list made above, and the loop below
            // adds nothing to citiesArr.
            if(!TextUtils.isEmpty(spotList))
                spots =JSON.parseArray(spotList,Spot.class);
            // citiesArr is index-aligned with spots, so citiesArr.get(i) holds the cities of
            // spots.get(i).
            for (Spot spot : spots) {
                List<City> cities = new ArrayList<>();
                cities =JSON.parseArray(spot.getCityList(),City.class);
                citiesArr.add((ArrayList<City>) cities);
            }
            adCards=JSON.parseArray(adCardList,Card.class);
            // This is checked only after every section is parsed; an empty card list discards the
            // others, including spots and ad cards.
            if(cards==null||cards.size()==0){
                return null;
            }
            // Index order: 0 cards, 1 guidesList, 2 querySpots, 3 pageInfo, 4 spots, 5 citiesArr,
            // 6 adCards.
            objects.add(cards);
            objects.add(guidesList);
            objects.add(querySpots);
            objects.add(pageInfo);
            objects.add(spots);
            objects.add(citiesArr);
            objects.add(adCards);
            LogUtil.i(TAG,"adCards|"+adCards.toString());
            LogUtil.i(TAG,"objects|"+objects.toString());
        }
        return objects;
    }
}
