/*
 * Makes SettingBean serializable with a fixed serialVersionUID and adds no fields.
 */
package com.jalsarex.music.entity.bean;

import java.io.Serializable;

/**
 * 设置界面对象
 */

public class SettingExtra extends SettingBean implements Serializable{
    private static final long serialVersionUID = 4608815242740722900L;
}
