/*
 * Holds four private refund fields with no accessors; has_more is kept as a string, not a boolean.
 */
package com.jalsarex.music.entity;

/**
 * 退款
 *
 */
public class RehOrderRefunds {
	
	private String object;
	private String url;
	private String[] data;
	private String has_more;
	
}
