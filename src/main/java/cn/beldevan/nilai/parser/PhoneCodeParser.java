/*
 * Decodes a phone-code response, grouped by index, into a flat country list and also keeps the
 * original groups. Each group holds its countryList as a nested JSON string. Every country parsed
 * from that string is stamped with its group's index before it is appended, so the flat list keeps
 * the grouping key. The result is [all countries, groups], or null when checkResponse rejects the
 * response or the list does not parse.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.model.Country;
import cn.beldevan.nilai.model.PhoneCodeList;
import cn.beldevan.nilai.utils.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeParser extends BaseParser<List<Object>> {
    private static final String TAG = "PhoneCodeParser";

    @Override
    public List<Object> parserJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        List<Object> objects = null;
        if(checkResponse(jsonStr)){
            String list = json.optString("list");
            List<PhoneCodeList> phoneCodeLists = new ArrayList<>();
            List<Country> countriesList = new ArrayList<>();
            LogUtil.i(TAG, "list|"+list);
            phoneCodeLists = JSON.parseArray(list, PhoneCodeList.class);
            if(phoneCodeLists == null)
                return null;
            objects = new ArrayList<>();
            List<Country> countries;
            for(PhoneCodeList phoneCodeList:phoneCodeLists){
                countries = JSON.parseArray(phoneCodeList.getCountryList(), Country.class);
                for(Country country:countries){
                    // Copying the group index onto each country lets the flat list still be split
                    // or sectioned by group later.
                    country.setIndex(phoneCodeList.getIndex());
                }
               countriesList.addAll(countries);
            }
            objects.add(countriesList);
            objects.add(phoneCodeLists);

        }
        return objects;
    }
}
