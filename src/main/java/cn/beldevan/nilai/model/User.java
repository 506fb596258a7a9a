package cn.beldevan.nilai.model;

import java.io.Serializable;

/**
 * 登录用户及旅友信息：登录、用户信息接口返回的用户字段，以及本地记录的到达时间、人数和问题。
 */
public class User implements Serializable {

	/**
	 * Carries one user record as plain fields with getters and setters and no logic. Every String
	 * starts null and every int or long starts 0, so a record filled from a reply that lacks a
	 * field reads null or 0 for it. The trailing trip fields sit beside the profile: arrivalTime
	 * is text and arrivalDateMillis is a number, and nothing here keeps the two in step. Being
	 * Serializable, a whole record can be handed on as one value.
	 */
	private static final long serialVersionUID = 1199455071739822181L;

	private String userId;
	private String name;
	private String logo;
	/**
	 * type, verifyStatus and isFirst are ints, so an unset value reads 0.
	 */
	private int type;
	private int verifyStatus;
	/**
	 * verify is a string kept separately from the int verifyStatus, and neither is derived from
	 * the other.
	 */
	private String verify;
	/**
	 * Held as plain text in memory with no transformation in this class.
	 */
	private String password;
	/**
	 * A single string that may hold either kind of contact value; this class does not tell which.
	 */
	private String emailphone;
	private String gender;
	/**
	 * Age is text, so any numeric comparison needs a parse by the caller.
	 */
	private String age;
	private String constellation;
	private String job;
	private String industry;
	/**
	 * Set separately from industry, so the two can drift apart if only one setter is called.
	 */
	private String industryIcon;
	/**
	 * label and language are single strings, so a record with several of either must pack them
	 * into one value.
	 */
	private String label;
	private String language;
	private String recommend;
	private String summary;
	private String audio;
	private String city;
	/**
	 * city, livingCity, nativeProvince, nativeCity and serviceCity are independent strings, and
	 * setting one does not update another.
	 */
	private String livingCity;
	private String nativeProvince;
	private String nativeCity;
	private String serviceCity;
	/**
	 * Kept as text, not as a number.
	 */
	private String responseRate;
	private String weixin;
	private String phone;
	private String idCard;
	/**
	 * bakName and bakPhone form a pair separate from name and phone; nothing here links them.
	 */
	private String bakName;
	private String bakPhone;
	private int isFirst;
	/**
	 * flag and timezone are free-form strings with no parsing here.
	 */
	private String flag;
	private String timezone;
	private String arrivalTime;
	/**
	 * A long that starts at 0 when no arrival date has been set, independent of arrivalTime.
	 */
	private long arrivalDateMillis;
	/**
	 * adults and children are counts kept as strings, so they can be empty or non-numeric.
	 */
	private String adults;
	private String children;
	private String question;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(int verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmailphone() {
		return emailphone;
	}

	public void setEmailphone(String emailphone) {
		this.emailphone = emailphone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getIndustryIcon() {
		return industryIcon;
	}

	public void setIndustryIcon(String industryIcon) {
		this.industryIcon = industryIcon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLivingCity() {
		return livingCity;
	}

	public void setLivingCity(String livingCity) {
		this.livingCity = livingCity;
	}

	public String getNativeProvince() {
		return nativeProvince;
	}

	public void setNativeProvince(String nativeProvince) {
		this.nativeProvince = nativeProvince;
	}

	public String getNativeCity() {
		return nativeCity;
	}

	public void setNativeCity(String nativeCity) {
		this.nativeCity = nativeCity;
	}

	public String getServiceCity() {
		return serviceCity;
	}

	public void setServiceCity(String serviceCity) {
		this.serviceCity = serviceCity;
	}

	public String getResponseRate() {
		return responseRate;
	}

	public void setResponseRate(String responseRate) {
		this.responseRate = responseRate;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getBakName() {
		return bakName;
	}

	public void setBakName(String bakName) {
		this.bakName = bakName;
	}

	public String getBakPhone() {
		return bakPhone;
	}

	public void setBakPhone(String bakPhone) {
		this.bakPhone = bakPhone;
	}

	public int getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public long getArrivalDateMillis() {
		return arrivalDateMillis;
	}

	public void setArrivalDateMillis(long arrivalDateMillis) {
		this.arrivalDateMillis = arrivalDateMillis;
	}

	public String getAdults() {
		return adults;
	}

	public void setAdults(String adults) {
		this.adults = adults;
	}

	public String getChildren() {
		return children;
	}

	public void setChildren(String children) {
		this.children = children;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
