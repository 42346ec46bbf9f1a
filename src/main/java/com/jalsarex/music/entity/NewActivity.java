/*
 * Holds an activity only by its single image address, activityImg25.
 */
package com.jalsarex.music.entity;

/**
 * 活动
 */
public class NewActivity {
	private String activityImg25;//活动图片

	public String getActivityImg25() {
		return activityImg25;
	}

	public void setActivityImg25(String activityImg25) {
		this.activityImg25 = activityImg25;
	}

}
