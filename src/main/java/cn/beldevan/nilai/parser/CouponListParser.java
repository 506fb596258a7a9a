/*
 * Parses the coupon list from a successful response, returning null when the status fails or the
 * list is missing or empty.
 */
package cn.beldevan.nilai.parser;

import cn.beldevan.nilai.data.Coupon;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListParser extends BaseParser<List<Coupon>> {
    private static final String TAG = "CouponListParser";

    @Override
    public List<Coupon> parserJson(String jsonStr) throws JSONException {
        List<Coupon> coupons = null;
        JSONObject json = new JSONObject(jsonStr);
        if (checkResponse(jsonStr)) {
            String couponList = json.optString("couponList");
            coupons = JSON.parseArray(couponList,Coupon.class);
            // Callers get null rather than an empty list, so a null check covers both failure and
            // no coupons.
            if (coupons == null || coupons.size() == 0)
                return null;
        }
        return coupons;
    }
}
