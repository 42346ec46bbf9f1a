/*
 * Marker base class that makes subclasses Serializable under a fixed version id.
 */
package com.jalsarex.music.base;

import java.io.Serializable;

/**
 * 数据库实体基类
 */
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

}
