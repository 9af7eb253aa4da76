package com.privalio.mian.kernel;

import java.lang.reflect.Field;

public class KernelReflect {
	/**
	 * The accessible field named name, declared in cls or a superclass; null if there is none.
	 */
	public static Field declaredField(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	public static void set(Object obj, Field f, Object value) {
		try {
			f.setAccessible(true);
			f.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
