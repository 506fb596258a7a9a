/*
 * City search result: an isSub flag, a kefuId and a spot list of City entries. Each City carries
 * names, continent, type, key, thumbnail and flags, and may nest its own cityList.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class SearchCity {

    public int isSub;
    public String kefuId;
    public List<City> spotList;

    public static class City implements Cloneable {

        public String htmlName;
        public String searchName;
        public String name;
        public String englishName;
        public String continent;
        public int type;
        public String key;
        public String business;
        public String thumbnail;
        public int action;
        public int isApply;

        public String flag;

        public List<City> cityList;

        public int isSub;

        @Override
        public City clone() {
            City city = null;
            try {
                city = (City) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return city;
        }

    }
}
