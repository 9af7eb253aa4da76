package com.privalio.mian.injector;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills @V fields of an Activity or a support Fragment (from its view) with their views, binds
 * click="name" to the target's name(View), then runs the @InjectInit methods.
 */
public class Injector {

    private static final Injector INSTANCE = new Injector();

    public static Injector getInstance() {
        return INSTANCE;
    }

    public void inject(final Object target) {
        try {
            View root = target instanceof Fragment ? ((Fragment) target).getView() : null;
            Context ctx = target instanceof Fragment ? ((Fragment) target).getActivity() : (Context) target;
            // Own classes only: the walk stops at the first android class.
            for (Class<?> c = target.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    V v = f.getAnnotation(V.class);
                    if (v == null) {
                        continue;
                    }
                    // No id given: the id named like the field.
                    int id = v.id() != View.NO_ID ? v.id()
                            : ctx.getResources().getIdentifier(f.getName(), "id", ctx.getPackageName());
                    View view = root != null ? root.findViewById(id) : ((Activity) target).findViewById(id);
                    f.setAccessible(true);
                    f.set(target, view);
                    if (view != null && v.click().length() > 0) {
                        final Method m = target.getClass().getMethod(v.click(), View.class);
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                try {
                                    m.invoke(target, view);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                }
            }
            for (Class<?> c = target.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(InjectInit.class)) {
                        m.setAccessible(true);
                        m.invoke(target);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
