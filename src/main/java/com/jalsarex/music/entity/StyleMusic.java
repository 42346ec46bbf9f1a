package com.jalsarex.music.entity;

/**
 * 发现页风格音乐
 */
public class StyleMusic {

}
