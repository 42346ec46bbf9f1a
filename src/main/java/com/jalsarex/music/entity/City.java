/*
 * Data holder that pairs one city name with the list of its area names.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 城市及其区域
 */
public class City {
	private String cities;//城市名
	/**
	 * Null until set; it is stored and returned as the same list.
	 */
	private List<String> areas;//区域

	public String getCities() {
		return cities;
	}

	public void setCities(String cities) {
		this.cities = cities;
	}

	public List<String> getAreas() {
		return areas;
	}

	public void setAreas(List<String> areas) {
		this.areas = areas;
	}

}
