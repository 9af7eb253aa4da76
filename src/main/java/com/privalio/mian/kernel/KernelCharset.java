/*
 * Exposes the UTF-8 charset as a constant and as the default.
 */
package com.privalio.mian.kernel;

import java.nio.charset.Charset;

public class KernelCharset {
	public final static Charset UTF8 = Charset.forName("UTF-8");
	public final static Charset DEFAULT = UTF8;
}
