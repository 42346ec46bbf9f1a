/*
 * Holds one city's name, the item type of a province's city list.
 */
package com.jalsarex.music.entity.model;

/**
 * 城市
 */
public class CityModel {
	private String name;//城市名

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
