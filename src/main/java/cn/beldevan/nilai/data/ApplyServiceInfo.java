/*
 * Models a guide's service application in two directions. Incoming data is split into sections
 * (Type, Car, Explain, Price, Route, IMG), and all but Type carry an isComplete flag and a reason
 * string. Outgoing data is built with PostParams. Every PostParams setter both stores its value in
 * a field and puts it into one shared map under a key spelled like the field. getParams()
 * therefore holds only the keys that were actually set, and a later call to the same setter
 * overwrites the earlier entry.
 */
package cn.beldevan.nilai.data;

import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.Map;

public final class ApplyServiceInfo {

    public Type type;
    public Car car;
    public Explain explain;
    public Price price;
    public Route route;
    public IMG image;
    /**
     * A top-level completion flag kept as an int, alongside the per-section isComplete flags;
     * nothing here derives it from them.
     */
    public int isAllComplete;

    /**
     * Describes the chosen service type and city. Unlike the other sections it has routeType and a
     * city list but no reason field.
     */
    public static final class Type {
        public int selectType;
        public String agreementUrl;
        public int isComplete;
        public SpotCity.City selectCity;
        public List<SpotCity.City> cityList;
        public int routeType;
    }

    public static final class Car {
        public int isComplete;
        public String reason;
        public String drivingLicenceDate;
        public String selectCarId;
        /**
         * Fully qualified because the nested class named Car would otherwise shadow the top-level
         * data.Car inside this file.
         */
        public List<cn.beldevan.nilai.data.Car> carList;
    }

    public static final class Explain {
        public int isComplete;
        public String reason;
        public String subjectOption;
        public int peopleNumber;
        public String title;
        public String subject;
        public String introduction;
        public String description;
        public String specialRemind;
        public String options;
        public int refundPolicy;
    }

    public static final class Price {
        public int isComplete;
        public String reason;
        public String include;
        public String notInclude;
        /**
         * Price amounts here are ints, while PostParams.setPrice takes a String, so callers must
         * convert between the two.
         */
        public int price;
        public int childSeatPrice;
        public int wheelchairPrice;
        public int isChildSeat;
        public int serviceHour;
        public int isWheelchair;
        public int overTimePrice;
        public int serviceKm;
        public int overKmPrice;
        public int nightPrice;
        public int isNightPrice;
        public int priceUnit;
        public String priceWrite;
        public String priceSuggest;
        public String options;
    }

    public static final class Route {
        public int isComplete;
        public String reason;
        public String meetingHour;
        public String meetingMinute;
        public String backHour;
        public String backMinute;
        public String description;
        /**
         * Ordered stops of the route, each a RouteModel.
         */
        public List<ApplyServiceInfo.RouteModel> routeList;
    }

    /**
     * One stop of a route. The hour and other times in this file are Strings, not numbers.
     */
    public static final class RouteModel {

        public String name;
        public String hour;
        public String description;
        /**
         * Images are held both as a list of Image objects and as a single string; nothing in this
         * class converts one form into the other.
         */
        public List<Image> imageList;
        public String images;

    }

    /**
     * Image section of the application, following the same isComplete/reason pattern as Car,
     * Explain, Price and Route.
     */
    public static final class IMG {
        public int isComplete;
        public String reason;
        public List<Image> imageList;
    }

    /**
     * Write-side builder for an application. Each field has a getter and a setter, and only
     * setters touch the params map. A field never set keeps its Java default (null or 0) and has
     * no key in the map, so getX() can return 0 while getParams() lacks that entry.
     */
    public static final class PostParams {

        /**
         * Single map shared by all setters. Its key strings are the only link between a field and
         * its entry, so renaming a field does not rename the key.
         */
        private Map<String, Object> params;

        private String serviceId;
        private String title;
        private String description;
        private int peopleNumber;
        private int refundPolicy;
        private String specialRemind;
        private int priceUnit;
        private String route;
        private String meetingHour;
        private String meetingMinute;
        private String backHour;
        private String backMinute;
        private int isWheelchair;
        private int wheelchairPrice;
        private int isChildSeat;
        private int childSeatPrice;
        private int isNightPrice;
        private int nightPrice;
        private String carId;
        private int hasCar;
        private int passengerInsurance;
        private String price;
        private String carImages;
        private String carModel;
        private int seatCount;
        private String carYear;
        private String drivingLicenceDate;
        private String airport;
        private String options;
        private String introduction;
        private String include;
        private String notInclude;
        private String images;
        private int overKmPrice;
        private int serviceKm;
        private int overTimePrice;
        private int serviceHour;
        private String subject;
        private int routeType;

        public PostParams() {
            // Created eagerly so no setter can meet a null map.
            params = new ArrayMap<String, Object>();
        }

        /**
         * Returns the live map itself, not a copy. Entries a caller adds or removes change this
         * builder, and later setters keep writing into the same map.
         */
        public Map<String, Object> getParams() {
            return params;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
            // The put happens even when the argument is null, so the key is then present with a
            // null value.
            params.put("serviceId", serviceId);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
            params.put("title", title);
        }

        public String getAirport() {
            return airport;
        }

        public void setAirport(String airport) {
            this.airport = airport;
            params.put("airport", airport);
        }

        public String getCarImages() {
            return carImages;
        }

        public void setCarImages(String carImages) {
            this.carImages = carImages;
            params.put("carImages", carImages);
        }

        public String getCarModel() {
            return carModel;
        }

        public void setCarModel(String carModel) {
            this.carModel = carModel;
            params.put("carModel", carModel);
        }

        public int getSeatCount() {
            return seatCount;
        }

        public void setSeatCount(int seatCount) {
            this.seatCount = seatCount;
            // Int setters box the value, so the map holds an Integer, e.g. setSeatCount(4) stores
            // "seatCount" -> 4.
            params.put("seatCount", seatCount);
        }

        public String getCarYear() {
            return carYear;
        }

        public void setCarYear(String carYear) {
            this.carYear = carYear;
            params.put("carYear", carYear);
        }

        public String getDrivingLicenceDate() {
            return drivingLicenceDate;
        }

        public void setDrivingLicenceDate(String drivingLicenceDate) {
            this.drivingLicenceDate = drivingLicenceDate;
            params.put("drivingLicenceDate", drivingLicenceDate);
        }

        public int getPassengerInsurance() {
            return passengerInsurance;
        }

        public void setPassengerInsurance(int passengerInsurance) {
            this.passengerInsurance = passengerInsurance;
            params.put("passengerInsurance", passengerInsurance);
        }

        public String getCarId() {
            return carId;
        }

        public void setCarId(String carId) {
            this.carId = carId;
            params.put("carId", carId);
        }

        public boolean hasCar() {
            // True only when the stored int is exactly 1; any other value reads as false.
            return hasCar == 1;
        }

        public void setHasCar(boolean hasCar) {
            // The boolean is turned into 1 or 0 before it is stored, so the map gets an Integer
            // rather than a Boolean. For example, setHasCar(true) puts "hasCar" -> 1.
            this.hasCar = hasCar ? 1 : 0;
            params.put("hasCar", this.hasCar);
        }

        public String getPrice() {
            return price;
        }

        /**
         * The price travels as text here, unlike the int amounts in the Price section.
         */
        public void setPrice(String price) {
            this.price = price;
            params.put("price", price);
        }

        /**
         * Despite the is-prefix this returns the raw int flag, not a boolean, unlike hasCar().
         * isWheelchair() and isNightPrice() behave the same way.
         */
        public int isChildSeat() {
            return isChildSeat;
        }

        public void setIsChildSeat(int isChildSeat) {
            // The flag is stored as given, with no 0/1 normalisation, so any int passes through to
            // the map.
            this.isChildSeat = isChildSeat;
            params.put("isChildSeat", isChildSeat);
        }

        public int getChildSeatPrice() {
            return childSeatPrice;
        }

        public void setChildSeatPrice(int childSeatPrice) {
            this.childSeatPrice = childSeatPrice;
            params.put("childSeatPrice", childSeatPrice);
        }

        public int isWheelchair() {
            return isWheelchair;
        }

        public void setIsWheelchair(int isWheelchair) {
            this.isWheelchair = isWheelchair;
            params.put("isWheelchair", isWheelchair);
        }

        public int getWheelchairPrice() {
            return wheelchairPrice;
        }

        public void setWheelchairPrice(int wheelchairPrice) {
            this.wheelchairPrice = wheelchairPrice;
            params.put("wheelchairPrice", wheelchairPrice);
        }

        public int getServiceHour() {
            return serviceHour;
        }

        public void setServiceHour(int serviceHour) {
            this.serviceHour = serviceHour;
            params.put("serviceHour", serviceHour);
        }

        public int getOverTimePrice() {
            return overTimePrice;
        }

        public void setOverTimePrice(int overTimePrice) {
            this.overTimePrice = overTimePrice;
            params.put("overTimePrice", overTimePrice);
        }

        public int getServiceKm() {
            return serviceKm;
        }

        public void setServiceKm(int serviceKm) {
            this.serviceKm = serviceKm;
            params.put("serviceKm", serviceKm);
        }

        public int getOverKmPrice() {
            return overKmPrice;
        }

        public void setOverKmPrice(int overKmPrice) {
            this.overKmPrice = overKmPrice;
            params.put("overKmPrice", overKmPrice);
        }

        public int getRefundPolicy() {
            return refundPolicy;
        }

        public void setRefundPolicy(int refundPolicy) {
            this.refundPolicy = refundPolicy;
            params.put("refundPolicy", refundPolicy);
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
            params.put("options", options);
        }

        public String getSpecialRemind() {
            return specialRemind;
        }

        public void setSpecialRemind(String specialRemind) {
            this.specialRemind = specialRemind;
            params.put("specialRemind", specialRemind);
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
            params.put("images", images);
        }

        public int isNightPrice() {
            return isNightPrice;
        }

        public void setIsNightPrice(int isNightPrice) {
            this.isNightPrice = isNightPrice;
            params.put("isNightPrice", isNightPrice);
        }

        public int getNightPrice() {
            return nightPrice;
        }

        public void setNightPrice(int nightPrice) {
            this.nightPrice = nightPrice;
            params.put("nightPrice", nightPrice);
        }

        public int getPeopleNumber() {
            return peopleNumber;
        }

        public void setPeopleNumber(int peopleNumber) {
            this.peopleNumber = peopleNumber;
            params.put("peopleNumber", peopleNumber);
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
            params.put("route", route);
        }

        public String getMeetingHour() {
            return meetingHour;
        }

        public void setMeetingHour(String meetingHour) {
            this.meetingHour = meetingHour;
            params.put("meetingHour", meetingHour);
        }

        public String getMeetingMinute() {
            return meetingMinute;
        }

        public void setMeetingMinute(String meetingMinute) {
            this.meetingMinute = meetingMinute;
            params.put("meetingMinute", meetingMinute);
        }

        public String getBackHour() {
            return backHour;
        }

        public void setBackHour(String backHour) {
            this.backHour = backHour;
            params.put("backHour", backHour);
        }

        public String getBackMinute() {
            return backMinute;
        }

        public void setBackMinute(String backMinute) {
            this.backMinute = backMinute;
            params.put("backMinute", backMinute);
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            // Puts before assigning the field. From here on, setters use that order, and since
            // neither step reads the other, the result matches the earlier setters.
            params.put("description", description);
            this.description = description;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            params.put("introduction", introduction);
            this.introduction = introduction;
        }

        public String getInclude() {
            return include;
        }

        public void setInclude(String include) {
            params.put("include", include);
            this.include = include;
        }

        public String getNotInclude() {
            return notInclude;
        }

        public void setNotInclude(String notInclude) {
            params.put("notInclude", notInclude);
            this.notInclude = notInclude;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            params.put("subject", subject);
            this.subject = subject;
        }

        public int getRouteType() {
            return routeType;
        }

        public void setRouteType(int routeType) {
            params.put("routeType", routeType);
            this.routeType = routeType;
        }

        /**
         * Unlike most pairs, the setter comes before its getter here; the behaviour is the same
         * put-and-store as the rest.
         */
        public void setPriceUnit(int priceUnit) {
            params.put("priceUnit", priceUnit);
            this.priceUnit = priceUnit;
        }

        public int getPriceUnit() {
            return priceUnit;
        }
    }
}
