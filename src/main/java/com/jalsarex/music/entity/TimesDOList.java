/*
 * Holds an order's time span as two long values, the numeric counterpart of the String pair in
 * SelecTimes.
 */
package com.jalsarex.music.entity;

/**
 * 订单时段
 */
public class TimesDOList {
	private long startTime;//开始时间
	private long endTime;//结束时间

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
