/*
 * Data holder for an order review: a numeric score and the text content.
 */
package com.jalsarex.music.entity;

/**
 * 订单评价
 */
public class EvaluationDO {
	private int id;
	/**
	 * Stored as given; the setter neither checks nor clamps the range.
	 */
	private int score;//评分
	private String content;//评价内容

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
