/*
 * Data holder for one row of a city list: the name, plus a grouping key, full pinyin, first letter
 * and a city code.
 */
package com.jalsarex.music.entity;

/**
 * 城市列表项
 */
public class CityEntity {
	private String name;//城市名
	/**
	 * Group key for the list; nothing here keeps it consistent with first.
	 */
	private String key;//分组
	private String pinyin;//全拼
	private String first;//首字母
	private String cityCode;//城市编码

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

}
