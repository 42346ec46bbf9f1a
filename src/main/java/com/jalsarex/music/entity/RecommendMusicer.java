/*
 * Holds one recommendation built from a liked singer: the recommended musician's user record, the
 * singer's id and nickname, and one recommended track, all set and read through plain accessors.
 */
package com.jalsarex.music.entity;

/*
 * 根据欣赏歌手id,推荐音乐人、音乐
 */
public class RecommendMusicer {

	/**
	 * These fields are package-private, so other classes in this package can read them without the
	 * accessors.
	 */
	MUSUser musUser;// 音乐人信息
	int udId;// 歌手id
	String udNickname;// 歌手昵称
	SubMusic musMusic;// 推荐音乐

	public MUSUser getMusUser() {
		return musUser;
	}

	public void setMusUser(MUSUser musUser) {
		this.musUser = musUser;
	}

	public int getUdId() {
		return udId;
	}

	public void setUdId(int udId) {
		this.udId = udId;
	}

	public String getUdNickname() {
		return udNickname;
	}

	public void setUdNickname(String udNickname) {
		this.udNickname = udNickname;
	}

	public SubMusic getMusMusic() {
		return musMusic;
	}

	public void setMusMusic(SubMusic musMusic) {
		this.musMusic = musMusic;
	}

}
