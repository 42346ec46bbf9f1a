/*
 * Holds one record of text and integer values plus two nested lists, exposed only through paired
 * getters and setters that store and return values with no checks or conversion. Nothing is
 * computed, so each getter returns what its setter last stored, or the field's default if the
 * setter was never called. The object is mutable and has no synchronization, so it should be fully
 * filled before it is shared between threads.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class ActiveList {
	/**
	 * Time values such as this one, the start time and the end time are kept as plain strings. The
	 * class never parses or compares them, so any format rule must be enforced by the code that
	 * sets them.
	 */
	private String ativeCreateTime;
	private String ativeYyimg;
	private String ativeSponsor;
	private String ativeImg;
	private String ativeNation;
	private String ativePerson;
	private String ativeRemark;
	private String ativeName;
	private String ativePlace;
	private String ativeUser;
	private String ativeDetail;
	private String ativeStartime;
	private String ativeServices;
	private String ativeAdrrdetail;
	private String ativeAddress;
	private String ativeEndtime;
	private String ativeProvice;
	private String ativeUrl;
	private String ativeNoshow;
	/**
	 * The price is a String as well, so no numeric range or rounding applies here. Code that needs
	 * arithmetic on it must parse it first and handle text that does not parse.
	 */
	private String ativePrice;
	private String ativeCity;
	/**
	 * Every int field below reads 0 until its setter runs, and callers cannot tell that default
	 * apart from an explicit zero.
	 */
	private int ativeNum;
	private int ativeP;
	private int ativeId;
	private int ativeUserid;
	private int ativeRest;
	/**
	 * ativeType, ativeRestaurant, ativeWifi and ativeRest accept any int, including negatives,
	 * because no set of allowed values is checked anywhere in this class.
	 */
	private int ativeType;
	private int ativeRestaurant;
	private int ativeWifi;
	/**
	 * Both list fields start as null rather than empty, so readers must check for null before
	 * iterating.
	 */
	private List<ActiveOut> activeOuts;
	private List<SubMusicer> ativeMusicers;

	/**
	 * Returns the stored list reference itself, not a copy, so changes the caller makes to that
	 * list also change this object.
	 */
	public List<SubMusicer> getAtiveMusicers() {
		return ativeMusicers;
	}

	/**
	 * Keeps the caller's list by reference with no copy, so later edits to that list show up here;
	 * passing null clears the field.
	 */
	public void setAtiveMusicers(List<SubMusicer> ativeMusicers) {
		this.ativeMusicers = ativeMusicers;
	}

	public String getAtiveNoshow() {
		return ativeNoshow;
	}

	public void setAtiveNoshow(String ativeNoshow) {
		this.ativeNoshow = ativeNoshow;
	}

	public List<ActiveOut> getActiveOuts() {
		return activeOuts;
	}

	/**
	 * Like setAtiveMusicers, this stores the reference as given, and getActiveOuts hands back that
	 * same list.
	 */
	public void setActiveOuts(List<ActiveOut> activeOuts) {
		this.activeOuts = activeOuts;
	}

	public String getAtiveProvice() {
		return ativeProvice;
	}

	public void setAtiveProvice(String ativeProvice) {
		this.ativeProvice = ativeProvice;
	}

	public int getAtiveP() {
		return ativeP;
	}

	public void setAtiveP(int ativeP) {
		this.ativeP = ativeP;
	}

	public String getAtiveUrl() {
		return ativeUrl;
	}

	public void setAtiveUrl(String ativeUrl) {
		this.ativeUrl = ativeUrl;
	}

	public int getAtiveWifi() {
		return ativeWifi;
	}

	public void setAtiveWifi(int ativeWifi) {
		this.ativeWifi = ativeWifi;
	}

	public String getAtiveCreateTime() {
		return ativeCreateTime;
	}

	public void setAtiveCreateTime(String ativeCreateTime) {
		this.ativeCreateTime = ativeCreateTime;
	}

	public String getAtiveYyimg() {
		return ativeYyimg;
	}

	public void setAtiveYyimg(String ativeYyimg) {
		this.ativeYyimg = ativeYyimg;
	}

	public String getAtiveStartime() {
		return ativeStartime;
	}

	public void setAtiveStartime(String ativeStartime) {
		this.ativeStartime = ativeStartime;
	}

	public String getAtivePerson() {
		return ativePerson;
	}

	public void setAtivePerson(String ativePerson) {
		this.ativePerson = ativePerson;
	}

	public int getAtiveId() {
		return ativeId;
	}

	/**
	 * Any int is accepted, and nothing here enforces that ids are positive or unique.
	 */
	public void setAtiveId(int ativeId) {
		this.ativeId = ativeId;
	}

	public String getAtiveNation() {
		return ativeNation;
	}

	public void setAtiveNation(String ativeNation) {
		this.ativeNation = ativeNation;
	}

	public String getAtiveEndtime() {
		return ativeEndtime;
	}

	public void setAtiveEndtime(String ativeEndtime) {
		this.ativeEndtime = ativeEndtime;
	}

	public int getAtiveRest() {
		return ativeRest;
	}

	public void setAtiveRest(int ativeRest) {
		this.ativeRest = ativeRest;
	}

	public int getAtiveType() {
		return ativeType;
	}

	public void setAtiveType(int ativeType) {
		this.ativeType = ativeType;
	}

	public String getAtivePrice() {
		return ativePrice;
	}

	public void setAtivePrice(String ativePrice) {
		this.ativePrice = ativePrice;
	}

	public String getAtivePlace() {
		return ativePlace;
	}

	public void setAtivePlace(String ativePlace) {
		this.ativePlace = ativePlace;
	}

	public String getAtiveRemark() {
		return ativeRemark;
	}

	public void setAtiveRemark(String ativeRemark) {
		this.ativeRemark = ativeRemark;
	}

	public String getAtiveSponsor() {
		return ativeSponsor;
	}

	public void setAtiveSponsor(String ativeSponsor) {
		this.ativeSponsor = ativeSponsor;
	}

	public String getAtiveUser() {
		return ativeUser;
	}

	public void setAtiveUser(String ativeUser) {
		this.ativeUser = ativeUser;
	}

	public String getAtiveDetail() {
		return ativeDetail;
	}

	public void setAtiveDetail(String ativeDetail) {
		this.ativeDetail = ativeDetail;
	}

	public String getAtiveAdrrdetail() {
		return ativeAdrrdetail;
	}

	public void setAtiveAdrrdetail(String ativeAdrrdetail) {
		this.ativeAdrrdetail = ativeAdrrdetail;
	}

	public String getAtiveAddress() {
		return ativeAddress;
	}

	public void setAtiveAddress(String ativeAddress) {
		this.ativeAddress = ativeAddress;
	}

	public int getAtiveRestaurant() {
		return ativeRestaurant;
	}

	public void setAtiveRestaurant(int ativeRestaurant) {
		this.ativeRestaurant = ativeRestaurant;
	}

	public String getAtiveImg() {
		return ativeImg;
	}

	public void setAtiveImg(String ativeImg) {
		this.ativeImg = ativeImg;
	}

	public String getAtiveServices() {
		return ativeServices;
	}

	public void setAtiveServices(String ativeServices) {
		this.ativeServices = ativeServices;
	}

	public String getAtiveName() {
		return ativeName;
	}

	public void setAtiveName(String ativeName) {
		this.ativeName = ativeName;
	}

	public int getAtiveNum() {
		return ativeNum;
	}

	public void setAtiveNum(int ativeNum) {
		this.ativeNum = ativeNum;
	}

	public String getAtiveCity() {
		return ativeCity;
	}

	public void setAtiveCity(String ativeCity) {
		this.ativeCity = ativeCity;
	}

	public int getAtiveUserid() {
		return ativeUserid;
	}

	/**
	 * This int id and the String ativeUser are set independently, and nothing in the class keeps
	 * the two consistent.
	 */
	public void setAtiveUserid(int ativeUserid) {
		this.ativeUserid = ativeUserid;
	}
}
