/*
 * Pairs a MusicerAlbum reference with separately stored counts and strings in a mutable holder;
 * the fields have package access, so code in the same package can bypass the accessors.
 */
package com.jalsarex.music.entity;

public class AlbumBase {
    /**
     * Held by reference and null until set, so getAlb returns that same object and changes made
     * through it affect what is stored here.
     */
    MusicerAlbum alb;
    int musicerLoveNum;
    /**
     * These counts are plain stored ints. Nothing here derives them from alb, so they change only
     * when their setters or direct field writes run.
     */
    int musicNum;
    String udNickname;
    String albTimes;
    String udImgurl;
    int userId;
    int albListenNum;

    public int getAlbListenNum() {
        return albListenNum;
    }

    public void setAlbListenNum(int albListenNum) {
        this.albListenNum = albListenNum;
    }

    public String getAlbTimes() {
        return albTimes;
    }

    public void setAlbTimes(String albTimes) {
        this.albTimes = albTimes;
    }

    public String getUdImgurl() {
        return udImgurl;
    }

    public void setUdImgurl(String udImgurl) {
        this.udImgurl = udImgurl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public MusicerAlbum getAlb() {
        return alb;
    }

    public void setAlb(MusicerAlbum alb) {
        this.alb = alb;
    }

    public int getMusicerLoveNum() {
        return musicerLoveNum;
    }

    public void setMusicerLoveNum(int musicerLoveNum) {
        this.musicerLoveNum = musicerLoveNum;
    }

    public int getMusicNum() {
        return musicNum;
    }

    public void setMusicNum(int musicNum) {
        this.musicNum = musicNum;
    }

    public String getUdNickname() {
        return udNickname;
    }

    public void setUdNickname(String udNickname) {
        this.udNickname = udNickname;
    }
}
