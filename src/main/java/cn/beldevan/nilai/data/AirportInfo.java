package cn.beldevan.nilai.data;

import java.util.ArrayList;

/**
 * Response model for airport lookups; field names follow the server JSON keys.
 */
public class AirportInfo {
    /**--"status": "返回状态"--*/
    public String status;
    /**--"flight" : "航班信息"--*/
    public FlightInfo flight;
    /**--"airportList": "机场列表"--*/
    public ArrayList<Airport> airportList;

    /**
     * Inner, not static, so an instance can only be created through an enclosing AirportInfo.
     */
    public class FlightInfo {
        /**--"flightNo": "航班号"--*/
        public String flightNo;
        /**--"flightStartDay": "航班起飞日"--*/
        public String flightStartDay;
        /**--"flightEndDay": "航班降落日"--*/
        public String flightEndDay;
        /**--"flightEndTime": "航班降落时间"--*/
        public String flightEndTime;
        /**--"airport": "所在机场"--*/
        public String airport;
    }

    /**
     * Inner, not static, like FlightInfo.
     */
    public class Airport {
        /**--"code": "机场Code"--*/
        public String code;
        /**--"name": "机场名字"--*/
        public String name;
        /**--"country": "所在国家"--*/
        public String country;
        /**--"city": "所在城市"--*/
        public String city;
        /**--"spotCode": "城市Code"--*/
        public String spotCode;
    }
}
