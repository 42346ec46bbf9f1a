/*
 * Describes one home-page notice: the user it concerns, its content and extra mark, its type, read
 * status and time, and the user shown with it, all through plain getters and setters. Some fields
 * are declared after the methods that use them, which Java allows because field position does not
 * affect access.
 */
package com.jalsarex.music.entity;

/**
 * 首页消息
 */

public class Remind {

    private int remindId;//通知id
    private int remindUserid;//用户id
    private String remindUsername;//用户名
    private String remindContent;//评论内容/审核内容
    /**
     * No values for remindType are defined in this class; the code that fills it decides what each
     * number means.
     */
    private int remindType;
    /**
     * userId and remindUserid are separate fields; setting one never changes the other.
     */
    private int userId;//用户id
    private String userName;//用户name
    private String userImg;//用户图片
    private String remindMark;//补充内容

    public String getRemindMark() {
        return remindMark;
    }

    public void setRemindMark(String remindMark) {
        this.remindMark = remindMark;
    }

    public int getRemindContentid() {
        return remindContentid;
    }

    public void setRemindContentid(int remindContentid) {
        this.remindContentid = remindContentid;
    }

    private int remindContentid;//评论id

    public int getRemindUserid() {
        return remindUserid;
    }

    public void setRemindUserid(int remindUserid) {
        this.remindUserid = remindUserid;
    }

    /**
     * remindExt1 is an Integer, so unlike the int fields it is null until set rather than 0.
     */
    public Integer getRemindExt1() {
        return remindExt1;
    }

    public void setRemindExt1(Integer remindExt1) {
        this.remindExt1 = remindExt1;
    }

    public String getRemindExt2() {
        return remindExt2;
    }

    public void setRemindExt2(String remindExt2) {
        this.remindExt2 = remindExt2;
    }

    private Integer remindExt1;
    private String remindExt2;

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    /**
     * The time is stored as text, so ordering notices by time needs parsing first.
     */
    private String remindTime;//消息时间

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    /**
     * An int field starts at 0, so a new Remind reads as unread until setRemindStatus(1) is
     * called.
     */
    private int remindStatus;//是否已读 0 ： 未读 1 ： 已读

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public String getRemindUsername() {
        return remindUsername;
    }

    public void setRemindUsername(String remindUsername) {
        this.remindUsername = remindUsername;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }
}
