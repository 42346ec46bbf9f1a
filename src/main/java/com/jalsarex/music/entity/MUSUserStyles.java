/*
 * One style record with an int id, a name, an int usChinese marker and a remark, all stored and
 * returned unchanged by plain accessors.
 */
package com.jalsarex.music.entity;

public class MUSUserStyles {
	
	/**
	* id
	*/ 
	int usId;
	/**
	 * 风格名称
	 */
	String usName;
	/**
	 * 是否有中文
	 */
	int usChinese;
	/**
	 * 备注
	 */
	String usMark;
	/**
	 * usChinese is an int, not a boolean; nothing here limits its values, and it is 0 until set.
	 */
	public int getUsChinese() {
		return usChinese;
	}
	public void setUsChinese(int usChinese) {
		this.usChinese = usChinese;
	}
	public int getUsId() {
		return usId;
	}
	public void setUsId(int usId) {
		this.usId = usId;
	}
	public String getUsMark() {
		return usMark;
	}
	public void setUsMark(String usMark) {
		this.usMark = usMark;
	}
	public String getUsName() {
		return usName;
	}
	public void setUsName(String usName) {
		this.usName = usName;
	}
 
}
