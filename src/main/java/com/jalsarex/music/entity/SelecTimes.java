/*
 * The start and end times sent when an order is submitted, both as Strings, whereas TimesDOList
 * holds the same pair as longs.
 */
package com.jalsarex.music.entity;

/**
 * 提交订单的时段
 */
public class SelecTimes {
	private String startTime;//开始时间
	private String endTime;//结束时间

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
