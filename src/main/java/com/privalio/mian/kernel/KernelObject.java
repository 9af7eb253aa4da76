package com.privalio.mian.kernel;

public class KernelObject {
	/**
	 * Reads a field declared in obj's class or a superclass, whatever its access.
	 */
	public static Object declaredGet(Object obj, String fieldName) {
		try {
			return KernelReflect.declaredField(obj.getClass(), fieldName).get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
