/*
 * Marks a field with the id that ViewBinder assigns from; runtime retention lets ViewBinder read
 * it through reflection.
 */
package com.jalsarex.music.utils.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在视图字段上，值为要绑定的视图 id，由 ViewBinder 赋值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Bind {
    int value();
}
