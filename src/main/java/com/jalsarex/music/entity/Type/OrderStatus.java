/*
 * Declares an enum with no constants, so it has no values.
 */
package com.jalsarex.music.entity.Type;

public enum OrderStatus {
    ;
}
