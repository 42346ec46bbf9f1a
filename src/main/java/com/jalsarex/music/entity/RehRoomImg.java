/*
 * Holds one image record for a room: its id, a mark, an int flag, a date kept as text, the owning
 * room's id and the image URL. Each field has a plain getter and setter that store and return the
 * value as given.
 */
package com.jalsarex.music.entity;

public class RehRoomImg {
    private int id;
    private String imgsMark;
    private int imgsFlag;
    /**
     * The date is a String, so sorting or comparing dates needs parsing first.
     */
    private String imgsDate;
    private int imgsRoomid;
    private String imgsUrl;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgsMark() {
        return imgsMark;
    }

    public void setImgsMark(String imgsMark) {
        this.imgsMark = imgsMark;
    }

    public int getImgsFlag() {
        return imgsFlag;
    }

    public void setImgsFlag(int imgsFlag) {
        this.imgsFlag = imgsFlag;
    }

    public String getImgsDate() {
        return imgsDate;
    }

    public void setImgsDate(String imgsDate) {
        this.imgsDate = imgsDate;
    }

    public int getImgsRoomid() {
        return imgsRoomid;
    }

    public void setImgsRoomid(int imgsRoomid) {
        this.imgsRoomid = imgsRoomid;
    }

    public String getImgsUrl() {
        return imgsUrl;
    }

    public void setImgsUrl(String imgsUrl) {
        this.imgsUrl = imgsUrl;
    }
}
