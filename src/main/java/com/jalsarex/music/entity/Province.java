/*
 * Pairs a province name with its City entries, forming a two-level province-to-city structure. The
 * list is kept by reference and is null until it is set.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 省份及其城市
 */
public class Province {
	private String province;//省份名
	private List<City> cities;//城市

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

}
