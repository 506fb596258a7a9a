/*
 * Holds one journey's detail: a total price, edit, draft and template flags, the underlying
 * demand, and a per-day list. Each day has car and airport service flags with prices, plus lists
 * of places and prices.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public final class JourneyDetail {
    /**
     * The total is a float, so fractional amounts are subject to float rounding.
     */
    public float sumPirce;
    public int isTemplate;
    public String previewList;
    public String guideName;
    public int canDraft;
    public int canSaveTemplate;
    public int canEdit;
    public String summary;
    public DemandInfo demandInfo;
    public List<Info> list;

    public static final class Info {

        public int dayIndex;
        public String baseInfo;
        public String serviceDate;
        public int carService;
        public float carServicePrice;
        public int airportService;
        public float airportServicePrice;
        public int journeyId;
        public List<Place> places;
        /**
         * prices holds Place items, the same type as places.
         */
        public List<Place> prices;
    }

    public static final class DemandInfo {

        public int demandId;
        public String withWho;
        public int days;
        public String startDate;
        public int hasStartDate;
        public int travelDays;
        public List<TV> list;
        public int playType;
        /**
         * A TV type separate from Journey.Info.TV, with the same two String fields.
         */
        public static final class TV {
            public String title;
            public String value;
        }
    }
}
