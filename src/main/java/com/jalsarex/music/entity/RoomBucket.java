/*
 * Represents one day of room bookings: the day's start time, its weekday number, a rest flag and a
 * list of booking entries, each with a plain getter and setter.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 一天的预约情况
 */

public class RoomBucket {
    private long date;//当天时间 0点整
    /**
     * The list starts null, and the getter returns the stored reference, not a copy.
     */
    private List<RoomInventory> bookInfoByHours;//预约信息
    private int weekDay;//星期几
    private boolean rest;//是否可预约  默认false

    public boolean isRest() {
        return rest;
    }

    public void setRest(boolean rest) {
        this.rest = rest;
    }


    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public List<RoomInventory> getBookInfoByHours() {
        return bookInfoByHours;
    }

    public void setBookInfoByHours(List<RoomInventory> bookInfoByHours) {
        this.bookInfoByHours = bookInfoByHours;
    }
}
