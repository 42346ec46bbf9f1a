package com.jalsarex.music.entity;

/**
 * 订单信息
 *
 */
public class Order {

}
