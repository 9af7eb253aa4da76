/*
 * Static helpers that copy collections into typed arrays, pair up elements into a map, and append
 * elements from one collection to another. Both array builders return null for a null collection
 * and size the array from data.size(). castToArray passes each element through KernelDyna.to,
 * while toArray stores each element as it is.
 */
package com.privalio.mian.kernel;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class KernelCollection {
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<? extends T> data, Class<T> cls) {
		T[] vs = null;
		if (data == null) {

		} else {
			vs = (T[]) Array.newInstance(cls, data.size());
			int i = 0;
			for (T v : data) {
				vs[i] = v;
				i++;
			}
		}
		return vs;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] castToArray(Collection data, Class<T> cls) {
		T[] vs = null;
		if (data == null) {

		} else {
			vs = (T[]) Array.newInstance(cls, data.size());
			int i = 0;
			for (Object obj : data) {
				vs[i] = KernelDyna.to(obj, cls);
				i++;
			}
		}
		return vs;
	}

	public static <T> void addAll(Collection<T> datas, T[] news) {
		for (T t : news) {
			datas.add(t);
		}
	}

	// 将集合中相邻的两个元素依次作为键和值放入Map
	public static Map toMap(Collection list) {
		// For example, [a, 1, b, 2, c] gives {a=1, b=2}: the unpaired trailing c is dropped, and a
		// null list yields a null map.
		Map map = null;
		if (list == null) {
			;
		} else {
			map = new HashMap();
			Object key = null;
			for (Object item : list) {
				if (key == null) {
					key = item;
				} else {
					map.put(key, item);
					key = null;
				}
			}
		}
		return map;
	}

	public static void copy(Collection from, Collection to) {
		for (Object o : from) {
			to.add(o);
		}
	}
}
