/*
 * Holds one vehicle's details. Images appear both as an Image list and as a plain string array,
 * and insurance, pet and smoking values are Strings, not ints.
 */
package cn.beldevan.nilai.data;

import java.util.List;

public class Car {
    public String carId;
    public List<Image> imageList;
    public String[] carImageList;
    public String carModel;
    public int seatCount;
    public String carYear;
    public String drivingLicenceDate;
    public String passengerInsurance;
    public String isBringPet;
    public String isSmoking;
    public String bagSpace;
    public String licenceTime;
    public String drivingYears;
}
