/*
 * Serializable record of a guide's vehicle that holds its model, year, seat count, licence time,
 * insurance, smoking and pet rules, luggage space and an image string, with plain accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 导游的车辆信息：imageList 为车辆图片的 JSON 串。
 */
public class Car implements Serializable {

	private static final long serialVersionUID = 6734037755961402666L;

	private String carModel;
	private String carYear;
	/**
	 * seatCount is the only numeric field and defaults to 0 when it is not set.
	 */
	private int seatCount;
	private String licenceTime;
	private String passengerInsurance;
	/**
	 * isSmoking and isBringPet are strings, not booleans, so callers compare them as text.
	 */
	private String isSmoking;
	private String isBringPet;
	private String bagSpace;
	/**
	 * The raw string is stored and never parsed here.
	 */
	private String imageList;

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getCarYear() {
		return carYear;
	}

	public void setCarYear(String carYear) {
		this.carYear = carYear;
	}

	public int getSeatCount() {
		return seatCount;
	}

	public void setSeatCount(int seatCount) {
		this.seatCount = seatCount;
	}

	public String getLicenceTime() {
		return licenceTime;
	}

	public void setLicenceTime(String licenceTime) {
		this.licenceTime = licenceTime;
	}

	public String getPassengerInsurance() {
		return passengerInsurance;
	}

	public void setPassengerInsurance(String passengerInsurance) {
		this.passengerInsurance = passengerInsurance;
	}

	public String getIsSmoking() {
		return isSmoking;
	}

	public void setIsSmoking(String isSmoking) {
		this.isSmoking = isSmoking;
	}

	public String getIsBringPet() {
		return isBringPet;
	}

	public void setIsBringPet(String isBringPet) {
		this.isBringPet = isBringPet;
	}

	public String getBagSpace() {
		return bagSpace;
	}

	public void setBagSpace(String bagSpace) {
		this.bagSpace = bagSpace;
	}

	public String getImageList() {
		return imageList;
	}

	public void setImageList(String imageList) {
		this.imageList = imageList;
	}
}
