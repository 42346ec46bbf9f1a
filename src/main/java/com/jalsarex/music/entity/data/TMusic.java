/*
 * Maps one saved song onto a row of the ORMLite table TMusics and ties it to a TMusicList queue
 * through the queueId column. ORMLite reads and writes the annotated public fields by reflection
 * by default. The getters and setters expose the same fields to the rest of the app, so a value
 * set either way is what gets persisted.
 */
package com.jalsarex.music.entity.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsarex.music.base.BaseEntity;

/**
 *   我的音乐库
 *
 */

@DatabaseTable(tableName = "TMusics")
public class TMusic extends BaseEntity {


    /**
     * ORMLite fills this in on create, so leave it at 0 for a new row; it is separate from
     * musicid, which is stored as given.
     */
    @DatabaseField(generatedId=true)
    public int id;														// 我的音乐ID

    /**
     * As a foreign field, only the queue's id is stored in queueId, and a queried row gets a
     * TMusicList with just its id set. A queue must be attached before create, because the column
     * is declared NOT NULL.
     */
    @DatabaseField(canBeNull=false ,foreign = true, columnName = "queueId")
    private TMusicList  musicQueue;

    public String getMusicIntroduction() {return musicIntroduction;}

    public void setMusicIntroduction(String musicIntroduction) {this.musicIntroduction = musicIntroduction;}

    /**
     * Optional free text; a null value is stored as NULL.
     */
    @DatabaseField(canBeNull=true)
    public String musicIntroduction;

    public TMusicList getMusicQueue() {
        return musicQueue;
    }

    public void setMusicQueue(TMusicList musicQueue) {
        this.musicQueue = musicQueue;
    }

    public String getMusicTime() {
        return musicTime;
    }

    public void setMusicTime(String musicTime) {
        this.musicTime = musicTime;
    }

    /**
     * Kept as text rather than a number, so any formatting is the caller's concern; it must be
     * non-null on insert.
     */
    @DatabaseField(canBeNull=false)
    public String musicTime;      //歌曲时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getMusicurl() {
        return musicurl;
    }

    public void setMusicurl(String musicurl) {
        this.musicurl = musicurl;
    }

    public String getMusicname() {
        return musicname;
    }

    public void setMusicname(String musicname) {
        this.musicname = musicname;
    }

    public String getMusicuser() {
        return musicuser;
    }

    public void setMusicuser(String musicuser) {
        this.musicuser = musicuser;
    }

    public String getMusicalbum() {
        return musicalbum;
    }

    public void setMusicalbum(String musicalbum) {
        this.musicalbum = musicalbum;
    }

    public String getMusicimg() {
        return musicimg;
    }

    public void setMusicimg(String musicimg) {
        this.musicimg = musicimg;
    }

    public int getMusicid() {
        return musicid;
    }

    public void setMusicid(int musicid) {
        this.musicid = musicid;
    }

    public int getMusicuserid() {
        return musicuserid;
    }

    public void setMusicuserid(int musicuserid) {
        this.musicuserid = musicuserid;
    }

    public int getMusicalbumid() {
        return musicalbumid;
    }

    public void setMusicalbumid(int musicalbumid) {
        this.musicalbumid = musicalbumid;
    }

    public String getPhoneimg() {
        return phoneimg;
    }

    public void setPhoneimg(String phoneimg) {
        this.phoneimg = phoneimg;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * canBeNull has no effect on primitive int columns: an unset value is stored as 0, not
     * rejected.
     */
    @DatabaseField(canBeNull=false)
    public int userid;				// 用户ID

    @DatabaseField(canBeNull=false)
	public String musicurl;		// 音乐路径

    @DatabaseField(canBeNull=false)
	public String musicname;			// 音乐名称

    @DatabaseField(canBeNull=false)
	public String musicuser;			// 演唱者

    @DatabaseField(canBeNull=false)
	public String musicalbum;			// 专辑


    @DatabaseField(canBeNull=false)
	public String musicimg;			// 头像图片 访问路径

    @DatabaseField(canBeNull=false)
	public int musicid;				// 音乐ID

    @DatabaseField(canBeNull=false)
	public int musicuserid;		// 演唱者ID

    @DatabaseField(canBeNull=false)
	public int musicalbumid;			// 专辑ID

    /**
     * Nullable alongside musicimg, so a row may carry both a remote image path and a local one.
     */
    @DatabaseField(canBeNull=true)
	public String phoneimg;			// 手机本地图片路径

    @DatabaseField(canBeNull=true)
	public String lyricUrl;			// 歌词

	/**
	 * Primitive, so an unset flag persists as false rather than NULL.
	 */
	@DatabaseField(canBeNull=true)
	public boolean favorite;

}
