/*
 * Subclasses the afinal AjaxParams unchanged, adding only a serialization version id.
 */
package com.privalio.mian.https;

import net.tsz.afinal.http.AjaxParams;

public class MyAjaxParams extends AjaxParams {
	private static final long serialVersionUID = 1L;
}
