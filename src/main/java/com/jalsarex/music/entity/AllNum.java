/*
 * Groups six int counters in a mutable holder whose package-visible fields are read and written
 * through pass-through getters and setters.
 */
package com.jalsarex.music.entity;

public class AllNum {
    /**
     * Each counter starts at 0 and changes only through its setter or a direct field write. None
     * is incremented or derived from another here, and negative values are accepted.
     */
    int guanzhuNum;
    int dongtaiNum;
    int msgNum;
    int shareNum;
    int commentsNum;
    int lovesNum;

    public int getGuanzhuNum() {
        return guanzhuNum;
    }

    public void setGuanzhuNum(int guanzhuNum) {
        this.guanzhuNum = guanzhuNum;
    }

    public int getDongtaiNum() {
        return dongtaiNum;
    }

    public void setDongtaiNum(int dongtaiNum) {
        this.dongtaiNum = dongtaiNum;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getCommentsNum() {
        return commentsNum;
    }

    public void setCommentsNum(int commentsNum) {
        this.commentsNum = commentsNum;
    }

    public int getLovesNum() {
        return lovesNum;
    }

    public void setLovesNum(int lovesNum) {
        this.lovesNum = lovesNum;
    }
}
