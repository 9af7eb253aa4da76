/*
 * Holds one page of list results with its page number and page size, resettable to the defaults 1
 * and 20.
 */
package com.privalio.mian.entity.base;

import java.util.ArrayList;
import java.util.List;

public class Pagination<T> {

	public List<T> list = new ArrayList<T>();
	public int page = 1;
	public int rowsofpage = 20;

	public void reset() {
		page = 1;
		rowsofpage = 20;
		list.clear();
	}
}
