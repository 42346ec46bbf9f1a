/*
 * Describes one track as an entry in a music list. It holds ids for the track, its list entry,
 * album, lyrics and owner, along with names, image and file addresses, style, times, duration
 * text, and counts of items and saves. Every field is private and has a plain getter and setter
 * that store or return the value as given, with no checks and no derived values.
 */
package com.jalsarex.music.entity;

public class SubMusic {

    /**
     * musicIntroduction and musicIntroduation are two separate fields, each with its own
     * accessors; writing one leaves the other unchanged, so readers must use the one the writer
     * set.
     */
    private String musicIntroduction;//音乐介绍
    /**
     * The creation time is stored as text, so sorting by it needs parsing.
     */
    private String musicCreateTime;
    /**
     * shareFlag is a String, not a boolean, so it is null until set rather than false.
     */
    private String shareFlag;
    /**
     * The int counts start at 0, so an unset count cannot be told apart from a real zero.
     */
    private int musicNum;//音乐单中音乐数量
    private int musicLove;//收藏数量
    private int musicId;//音乐id
    /**
     * subMusicid and musicId are independent ids; neither is derived from the other.
     */
    private int subMusicid;//音乐单音乐id
    private String musicName;//音乐名称
    private String musicMark;//音乐mark
    private String musicMusic;
    private String musicImg;
    private int musicAlbid;
    /**
     * musicUser, musicUsername and musicUserid are three separate fields, and setting the id does
     * not fill in the names.
     */
    private String musicUser;
    private String musicStyle;
    private String musicTime;
    private String musicIntroduation;//描述
    private String musicUsername;
    /**
     * The duration is text, so a value such as 03:25 must be split on the colon and computed as 3
     * × 60 + 25 = 205 seconds before any arithmetic.
     */
    private String musicSize;//00:00
    private int musicWordid;
    private int musicLoad;
    /**
     * musicWordflag is an int with no range check, so values other than 0 and 1 are stored
     * unchanged; musicWordid is set separately.
     */
    private int musicWordflag; // 歌词标识  0 无歌词 1 有歌词
    private String phoneImg;
    /**
     * phoneUrl and phoneImg are separate from musicMusic and musicImg, and each getter returns
     * only its own field.
     */
    private String phoneUrl;//mp3在手机上地址
    private int musicUserid;



    public String getMusicCreateTime() {
        return musicCreateTime;
    }

    public void setMusicCreateTime(String musicCreateTime) {
        this.musicCreateTime = musicCreateTime;
    }

    public int getMusicLoad() {
        return musicLoad;
    }

    public void setMusicLoad(int musicLoad) {
        this.musicLoad = musicLoad;
    }

    public int getMusicWordid() {
        return musicWordid;
    }

    public void setMusicWordid(int musicWordid) {
        this.musicWordid = musicWordid;
    }

    public String getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(String shareFlag) {
        this.shareFlag = shareFlag;
    }

    public String getMusicIntroduction() {
        return musicIntroduction;
    }

    public void setMusicIntroduction(String musicIntroduction) {
        this.musicIntroduction = musicIntroduction;
    }

    public int getMusicWordflag() {
        return musicWordflag;
    }

    public void setMusicWordflag(int musicWordflag) {
        this.musicWordflag = musicWordflag;
    }

    public String getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(String musicSize) {
        this.musicSize = musicSize;
    }

    public String getPhoneImg() {
        return phoneImg;
    }

    public void setPhoneImg(String phoneImg) {
        this.phoneImg = phoneImg;
    }

    public int getMusicAlbid() {
        return musicAlbid;
    }

    public void setMusicAlbid(int musicAlbid) {
        this.musicAlbid = musicAlbid;
    }

    public String getMusicImg() {
        return musicImg;
    }

    public void setMusicImg(String musicImg) {
        this.musicImg = musicImg;
    }

    public String getMusicMark() {
        return musicMark;
    }

    public void setMusicMark(String musicMark) {
        this.musicMark = musicMark;
    }

    public String getMusicMusic() {
        return musicMusic;
    }

    public void setMusicMusic(String musicMusic) {
        this.musicMusic = musicMusic;
    }

    public String getMusicTime() {
        return musicTime;
    }

    public void setMusicTime(String musicTime) {
        this.musicTime = musicTime;
    }

    public String getMusicUser() {
        return musicUser;
    }

    public void setMusicUser(String musicUser) {
        this.musicUser = musicUser;
    }


    public int getMusicUserid() {
        return musicUserid;
    }

    public void setMusicUserid(int musicUserid) {
        this.musicUserid = musicUserid;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public void setPhoneUrl(String phoneUrl) {
        this.phoneUrl = phoneUrl;
    }

    public String getMusicStyle() {
        return musicStyle;
    }

    public void setMusicStyle(String musicStyle) {
        this.musicStyle = musicStyle;
    }

    public String getMusicUsername() {
        return musicUsername;
    }

    public void setMusicUsername(String musicUsername) {
        this.musicUsername = musicUsername;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getMusicIntroduation() {
        return musicIntroduation;
    }

    public void setMusicIntroduation(String musicIntroduation) {
        this.musicIntroduation = musicIntroduation;
    }

    public int getMusicNum() {
        return musicNum;
    }

    public void setMusicNum(int musicNum) {
        this.musicNum = musicNum;
    }

    public int getSubMusicid() {
        return subMusicid;
    }

    public void setSubMusicid(int subMusicid) {
        this.subMusicid = subMusicid;
    }

    public int getMusicLove() {
        return musicLove;
    }

    public void setMusicLove(int musicLove) {
        this.musicLove = musicLove;
    }
}
