/*
 * Groups one user's account fields with four lists of related records: details, lists, labels and
 * styles. Each field is package-private, with a getter and setter that store the value as given.
 * The lists stay null until set and are returned without copying, so edits to a returned list
 * change this user. Times are kept as strings, so no parsing or format check happens here.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class MUSUser {

	/**
	 * Int id that defaults to 0, so an unset id can't be told apart from a real 0.
	 */
	int userId;

	/**
	 * Held as given; nothing here derives it from the lists below.
	 */
	int userNum;
	/**
	 * 用户名
	 */
	String userUser;
	/**
	 * 用户描述
	 */
	String userRemark;
	/**
	 * 用户类型
	 */
	int userType;
	/**
	 * 用户密码
	 */
	String userPassword;
	/**
	 * 用户创造时间
	 */
	String userCreateTime;
	/**
	 * 用户最后时间
	 */
	String userLastTime;
	/**
	 * 用户名称
	 */
	String userName;

	List<UserDetails> musUserDetails;

	List<UserList> musLists;
	
	/**
	 * Each MUSUserLables element holds only a label name string.
	 */
	List<MUSUserLables> musUserLables;
	
	/**
	 * Each MUSUserStyles element holds an id, a name, a usChinese int and a remark.
	 */
	List<MUSUserStyles> musUserStyles;

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserLastTime() {
		return userLastTime;
	}

	public void setUserLastTime(String userLastTime) {
		this.userLastTime = userLastTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserUser() {
		return userUser;
	}

	public void setUserUser(String userUser) {
		this.userUser = userUser;
	}

	public String getUserCreateTime() {
		return userCreateTime;
	}

	public void setUserCreateTime(String userCreateTime) {
		this.userCreateTime = userCreateTime;
	}

	public List<UserDetails> getMusUserDetails() {
		return musUserDetails;
	}

	public void setMusUserDetails(List<UserDetails> musUserDetails) {
		this.musUserDetails = musUserDetails;
	}

	public List<UserList> getMusLists() {
		return musLists;
	}

	public void setMusLists(List<UserList> musLists) {
		this.musLists = musLists;
	}

	public List<MUSUserLables> getMusUserLables() {
		return musUserLables;
	}

	public void setMusUserLables(List<MUSUserLables> musUserLables) {
		this.musUserLables = musUserLables;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserNum() {
		return userNum;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public List<MUSUserStyles> getMusUserStyles() {
		return musUserStyles;
	}

	public void setMusUserStyles(List<MUSUserStyles> musUserStyles) {
		this.musUserStyles = musUserStyles;
	}

}
