/*
 * Groups four reminder counts for one user (comment replies, private messages, notices and system
 * notices), each an int that is 0 until its setter is called.
 */
package com.jalsarex.music.entity;

/**
 * 个人系统提醒
 */
public class RemindNum {

    private int replayNum;//回复评论数
    private int privateNum;//私信数
    private int noticeNum;//公告数
    /**
     * The setters do no checks, so a negative value is stored exactly as given.
     */
    private int remindNum;//系统通知数

    public int getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }

    public int getPrivateNum() {
        return privateNum;
    }

    public void setPrivateNum(int privateNum) {
        this.privateNum = privateNum;
    }

    public int getReplayNum() {
        return replayNum;
    }

    public void setReplayNum(int replayNum) {
        this.replayNum = replayNum;
    }

    public int getRemindNum() {
        return remindNum;
    }

    public void setRemindNum(int remindNum) {
        this.remindNum = remindNum;
    }
}
