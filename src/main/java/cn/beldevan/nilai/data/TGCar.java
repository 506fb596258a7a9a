/*
 * Describes one car: seatCount is its only int, while the pet and smoking flags, dates, years and
 * bag space are all strings, beside a list of images.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class TGCar {
    public String carId;
    public int seatCount;
    public String carModel;
    public String licenceTime;

    /**
     * 是否带宠物
     */
    public String isBringPet;

    public String isSmoking;

    /**
     * 驾驶证时间
     */
    public String drivingLicenceDate;
    public String passengerInsurance;
    public String carYear;
    public List<Image> imageList;

    /**
     * 行李容量
     */
    public String bagSpace;

    /**
     * 驾龄
     */
    public String drivingYears;
}
