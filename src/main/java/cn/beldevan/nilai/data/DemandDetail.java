/*
 * Holds a demand's detail: the guide concerned, int flags for using a template or making a
 * journey, and a list of image/title/value string triples. Params groups request fields, all as
 * Strings, so counts and dates travel as text.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public final class DemandDetail {
    public Guide guide;
    public int canUseTemplate;
    public int canMakeJourney;
    public int journeyId;
    public String makeJourneyText;
    public List<TVI> list;

    public static final class Guide {
        public String guideId;
        public String logo;
        public String name;
    }

    public static final class TVI {
        public String image, title, value;
    }

    public static final class Params {
        public String toUserId, city, adultCount, childCount, withWho, travelDays,
                needLodge, lodgeType, lodgePrice, restaurantPerPrice, needRestaurant,
                playType, remark, year, month, day, weixin;
    }
}
