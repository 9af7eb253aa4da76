package com.privalio.mian.kernel;

import java.lang.reflect.Array;
import java.math.BigDecimal;

public class KernelDyna {
	/**
	 * Converts value to cls: null stays null, instances pass, anything becomes a String by
	 * toString, and numbers, booleans and numeric text become the asked number or boolean type
	 * (primitive classes give their boxed values).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T to(Object value, Class<T> cls) {
		if (value == null) {
			return null;
		}
		Class<?> c = cls.isPrimitive() ? Array.get(Array.newInstance(cls, 1), 0).getClass() : cls;
		if (c.isInstance(value)) {
			return (T) value;
		}
		if (c == String.class) {
			return (T) value.toString();
		}
		if (c == Boolean.class) {
			return (T) (value instanceof Number ? (Object) (((Number) value).doubleValue() != 0)
					: Boolean.valueOf(value.toString().trim()));
		}
		Number n = value instanceof Number ? (Number) value : value instanceof Boolean
				? ((Boolean) value ? 1 : 0) : new BigDecimal(value.toString().trim());
		Object r;
		if (c == Integer.class) {
			r = n.intValue();
		} else if (c == Long.class) {
			r = n.longValue();
		} else if (c == Double.class) {
			r = n.doubleValue();
		} else if (c == Float.class) {
			r = n.floatValue();
		} else if (c == Short.class) {
			r = n.shortValue();
		} else if (c == Byte.class) {
			r = n.byteValue();
		} else {
			throw new ClassCastException(value.getClass().getName() + " to " + cls.getName());
		}
		return (T) r;
	}
}
