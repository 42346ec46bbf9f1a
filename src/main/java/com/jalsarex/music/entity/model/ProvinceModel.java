/*
 * Holds a province name with its city list, keeping the list reference exactly as passed in,
 * without copying it.
 */
package com.jalsarex.music.entity.model;

import java.util.List;

/**
 * 省份
 */
public class ProvinceModel {
	private String name;//省份名
	private List<CityModel> cityList;//城市

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}

}
