/*
 * Carries everything shown about one building: name, coordinates, address, district, prices,
 * labels, developer and estate figures, commission terms, image lists and its house types. All
 * data is strings or lists set by callers, with plain getters and setters that store references as
 * given and check nothing. A few fields start with non-null defaults or explicit nulls; the rest
 * take Java defaults. Being Serializable, an instance is written out together with its lists and
 * nested HouseStyleInfo objects.
 */
package com.netease.sixteenhours.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization walks every field, so each list passed to a setter, and the BuildingLabels object,
 * must itself be serializable. Otherwise writing the instance throws NotSerializableException.
 */
public class PropertyList implements Serializable {

	/**
	 * Defaults to the string "1" rather than null, so getHourseType returns "1" until
	 * setHourseType replaces it.
	 */
	private String hourseType = "1";
	private String propertyName;// 楼盘名称
	private String propertyLon;// 楼盘经度
	private String propertyLat;// 楼盘纬度

	/**
	 * These three price strings start null and are independent of propertyPrice below. A caller
	 * that never sets one gets null back, so callers must expect null.
	 */
	private String propertyHighPrice = null;
	private String propertyLowPrice = null;
	private String propertyToatlPrice = null;

	/**
	 * A list of plain strings. Despite its name, it is a different field from mBuildingLabels,
	 * whose type is the BuildingLabels class. Java keeps field and type names apart, so this field
	 * does not hide that class in type positions.
	 */
	private List<String> BuildingLabels;

	public List<String> getBuildingLabels() {
		return BuildingLabels;
	}

	public void setBuildingLabels(List<String> buildingLabels) {
		BuildingLabels = buildingLabels;
	}

	public String getPropertyLowPrice() {
		return propertyLowPrice;
	}

	public void setPropertyLowPrice(String propertyLowPrice) {
		this.propertyLowPrice = propertyLowPrice;
	}

	public String getPropertyHighPrice() {
		return propertyHighPrice;
	}

	public void setPropertyHighPrice(String propertyHighPrice) {
		this.propertyHighPrice = propertyHighPrice;
	}

	public String getPropertyToatlPrice() {
		return propertyToatlPrice;
	}

	public void setPropertyToatlPrice(String propertyToatlPrice) {
		this.propertyToatlPrice = propertyToatlPrice;
	}

	/**
	 * Stored as an int flag. It reads 0 until set, and nothing here limits it to 0 or 1.
	 */
	private int propertyHasBroker;// 是否有经纪人跟踪

	public int getPropertyHasBroker() {
		return propertyHasBroker;
	}

	public void setPropertyHasBroker(int propertyHasBroker) {
		this.propertyHasBroker = propertyHasBroker;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyLon() {
		return propertyLon;
	}

	public void setPropertyLon(String propertyLon) {
		this.propertyLon = propertyLon;
	}

	public String getPropertyLat() {
		return propertyLat;
	}

	public void setPropertyLat(String propertyLat) {
		this.propertyLat = propertyLat;
	}

	/**
	 * Identity, image, preferential text and price string. propertyPrice is stored separately from
	 * the high, low and total price fields, and nothing syncs them.
	 */
	private String propertyId;
	private String propertyImage;
	private String propertyPreferential;
	private String propertyPrice;

	/**
	 * Address, district and area line are free strings. They are not checked against any
	 * CityDistrict entry.
	 */
	private String propertyAddr;
	private String propertyDistrict;
	private String propertyAreaLine;

	public String getPropertyAddr() {
		return propertyAddr;
	}

	public void setPropertyAddr(String propertyAddr) {
		this.propertyAddr = propertyAddr;
	}

	public String getPropertyDistrict() {
		return propertyDistrict;
	}

	public void setPropertyDistrict(String propertyDistrict) {
		this.propertyDistrict = propertyDistrict;
	}

	public String getPropertyAreaLine() {
		return propertyAreaLine;
	}

	public void setPropertyAreaLine(String propertyAreaLine) {
		this.propertyAreaLine = propertyAreaLine;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyImage() {
		return propertyImage;
	}

	public void setPropertyImage(String propertyImage) {
		this.propertyImage = propertyImage;
	}

	/**
	 * Descriptive figures such as plot ratio, greening rate and property-right years stay strings,
	 * so any arithmetic on them needs parsing by the caller first.
	 */
	private String Developer;
	private String BuildingIntroduction;
	private String PropertyStyle;
	private String BuildStyle;
	private String DecorateStatus;// 软装 硬装
	private String HouseholdNum;
	private String PlotRatio;
	private String GreeningRate;
	private String ParkingSpace;
	private String ProRightYears;

	private String PropertyCompany;
	private String PropertyFee;
	private String OpeningTime;
	private String Sale;
	/**
	 * Three image lists are kept apart: BuildingPicUrlList, thumbnails and detailImageList.
	 * Setting one leaves the others untouched, and each is null until set.
	 */
	private List<String> BuildingPicUrlList;
	private List<String> thumbnails;
	private List<String> detailImageList;

	/**
	 * Com-prefixed strings hold commission terms as text. None is parsed, so their formats are
	 * whatever the caller stored.
	 */
	private String ComCommission;

	private String ComHouseResource;

	private String ComValidPeriod;

	private String ComBuildingNote;

	private String ComBalance;

	private String ComTakeSeeRule;

	/**
	 * EnableCommission is a string, not a boolean, so callers compare its text rather than test it
	 * directly.
	 */
	private String EnableCommission;

	/**
	 * This field is named like the HouseStyleInfo class. In type positions such as
	 * List<HouseStyleInfo> the name still means the class, while a bare HouseStyleInfo in an
	 * expression means this field.
	 */
	private List<HouseStyleInfo> HouseStyleInfo;

	public List<HouseStyleInfo> getHouseStyleInfo() {
		return HouseStyleInfo;
	}

	public void setHouseStyleInfo(List<HouseStyleInfo> houseStyleInfo) {
		HouseStyleInfo = houseStyleInfo;
	}

	public String getComCommission() {
		return ComCommission;
	}

	public void setComCommission(String comCommission) {
		ComCommission = comCommission;
	}

	public String getComHouseResource() {
		return ComHouseResource;
	}

	public void setComHouseResource(String comHouseResource) {
		ComHouseResource = comHouseResource;
	}

	public String getComValidPeriod() {
		return ComValidPeriod;
	}

	public void setComValidPeriod(String comValidPeriod) {
		ComValidPeriod = comValidPeriod;
	}

	public String getComBuildingNote() {
		return ComBuildingNote;
	}

	public void setComBuildingNote(String comBuildingNote) {
		ComBuildingNote = comBuildingNote;
	}

	public String getComBalance() {
		return ComBalance;
	}

	public void setComBalance(String comBalance) {
		ComBalance = comBalance;
	}

	public String getComTakeSeeRule() {
		return ComTakeSeeRule;
	}

	public void setComTakeSeeRule(String comTakeSeeRule) {
		ComTakeSeeRule = comTakeSeeRule;
	}

	public String getEnableCommission() {
		return EnableCommission;
	}

	public void setEnableCommission(String enableCommission) {
		EnableCommission = enableCommission;
	}

	public String getSale() {
		return Sale;
	}

	public void setSale(String sale) {
		Sale = sale;
	}

	public String getPropertyStyle() {
		return PropertyStyle;
	}

	public void setPropertyStyle(String propertyStyle) {
		PropertyStyle = propertyStyle;
	}

	public String getBuildStyle() {
		return BuildStyle;
	}

	public void setBuildStyle(String buildStyle) {
		BuildStyle = buildStyle;
	}

	public String getDecorateStatus() {
		return DecorateStatus;
	}

	public void setDecorateStatus(String decorateStatus) {
		DecorateStatus = decorateStatus;
	}


	public String getHouseholdNum() {
		return HouseholdNum;
	}

	public void setHouseholdNum(String householdNum) {
		HouseholdNum = householdNum;
	}

	public String getPlotRatio() {
		return PlotRatio;
	}

	public void setPlotRatio(String plotRatio) {
		PlotRatio = plotRatio;
	}

	public String getGreeningRate() {
		return GreeningRate;
	}

	public void setGreeningRate(String greeningRate) {
		GreeningRate = greeningRate;
	}

	public String getParkingSpace() {
		return ParkingSpace;
	}

	public void setParkingSpace(String parkingSpace) {
		ParkingSpace = parkingSpace;
	}

	public String getProRightYears() {
		return ProRightYears;
	}

	public void setProRightYears(String proRightYears) {
		ProRightYears = proRightYears;
	}

	public String getDeveloper() {
		return Developer;
	}

	public void setDeveloper(String developer) {
		Developer = developer;
	}

	public String getPropertyCompany() {
		return PropertyCompany;
	}

	public void setPropertyCompany(String propertyCompany) {
		PropertyCompany = propertyCompany;
	}

	public String getPropertyFee() {
		return PropertyFee;
	}

	public void setPropertyFee(String propertyFee) {
		PropertyFee = propertyFee;
	}

	public String getOpeningTime() {
		return OpeningTime;
	}

	public void setOpeningTime(String openingTime) {
		OpeningTime = openingTime;
	}

	public String getBuildingIntroduction() {
		return BuildingIntroduction;
	}

	public void setBuildingIntroduction(String buildingIntroduction) {
		BuildingIntroduction = buildingIntroduction;
	}

	public List<String> getBuildingPicUrlList() {
		return BuildingPicUrlList;
	}

	public void setBuildingPicUrlList(List<String> buildingPicUrlList) {
		BuildingPicUrlList = buildingPicUrlList;
	}

	public String getPropertyPreferential() {
		return propertyPreferential;
	}

	public void setPropertyPreferential(String propertyPreferential) {
		this.propertyPreferential = propertyPreferential;
	}

	public String getPropertyPrice() {
		return propertyPrice;
	}

	public void setPropertyPrice(String propertyPrice) {
		this.propertyPrice = propertyPrice;
	}

	public String getHourseType() {
		return hourseType;
	}

	public void setHourseType(String hourseType) {
		this.hourseType = hourseType;
	}

	/**
	 * 楼盘红色标签
	 */
	private BuildingLabels mBuildingLabels = null;

	/**
	 * Returns the single BuildingLabels object, which is null until setmBuildingLabels is called.
	 * It is unrelated to the string list from getBuildingLabels.
	 */
	public BuildingLabels getmBuildingLabels() {
		return mBuildingLabels;
	}

	public void setmBuildingLabels(BuildingLabels mBuildingLabels) {
		this.mBuildingLabels = mBuildingLabels;
	}

	public List<String> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(List<String> thumbnails) {
		this.thumbnails = thumbnails;
	}

	public List<String> getDetailImageList() {
		return detailImageList;
	}

	public void setDetailImageList(List<String> detailImageList) {
		this.detailImageList = detailImageList;
	}




}
