package com.jalsarex.music.entity.bean;

/**
 * 设置界面对象
 */
public class SettingBean {

}
