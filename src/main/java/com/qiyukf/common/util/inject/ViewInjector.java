package com.qiyukf.common.util.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import app.annotation.FieldTag;

/**
 * Fills the fields marked with @FieldTag or @ViewInject with the views of their ids, found under a
 * root view. Fields of the target's superclasses are filled too; a field whose view is missing
 * keeps its value.
 */
public final class ViewInjector {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : cls.getDeclaredFields()) {
                int id = viewId(field);
                if (id == 0) {
                    continue;
                }
                View view = root.findViewById(id);
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot inject " + cls.getSimpleName() + "." + field.getName(), e);
                }
            }
        }
    }

    private static int viewId(Field field) {
        FieldTag tag = field.getAnnotation(FieldTag.class);
        if (tag != null) {
            return tag.value();
        }
        ViewInject inject = field.getAnnotation(ViewInject.class);
        if (inject != null) {
            return inject.value() != 0 ? inject.value() : inject.id();
        }
        return 0;
    }
}
