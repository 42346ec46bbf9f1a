/*
 * Fills annotated fields by reflection. It walks the target's class chain, looks up each @Bind id
 * under a root view and writes the result into the field, which may be private.
 */
package com.jalsarex.music.utils.binding;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 把带 @Bind 的字段赋为对应 id 的视图
 */
public final class ViewBinder {

    private ViewBinder() {
    }

    /**
     * 在 Activity 的内容视图中查找
     */
    public static void bind(Activity activity) {
        // Searching from the decor view reaches every id in the window, so call this after the
        // layout has been set.
        bind(activity, activity.getWindow().getDecorView());
    }

    /**
     * 在给定视图中查找，target 的类及其应用内父类中带 @Bind 的字段都会被赋值
     */
    public static void bind(Object target, View root) {
        // The walk climbs superclasses and stops at the first class whose name starts with
        // android. or java., so framework fields are never scanned.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // When the id is absent, findViewById returns null and the field is set to
                    // null rather than failing.
                    Object value = root.findViewById(bind.value());
                    // android.app.Fragment 字段按 <fragment> 的 id 在 Activity 的 FragmentManager 中查找
                    if (android.app.Fragment.class.isAssignableFrom(field.getType()) && target instanceof Activity) {
                        value = ((Activity) target).getFragmentManager().findFragmentById(bind.value());
                    }
                    // The field's type must accept the found view or fragment; otherwise Field.set
                    // throws IllegalArgumentException, which is not caught here.
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot bind " + field.getName(), e);
                }
            }
        }
    }
}
