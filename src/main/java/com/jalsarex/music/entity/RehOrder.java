/*
 * Holds a single private order-number string; the class has no constructor or accessors, so only
 * its own code can reach the field.
 */
package com.jalsarex.music.entity;

/**
 * 房间订单
 *
 */

public class RehOrder {


    private String orderno;//订单编号
}
