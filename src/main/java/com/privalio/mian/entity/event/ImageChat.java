/*
 * Wraps a single picture string in an object passed around as an event.
 */
package com.privalio.mian.entity.event;

public class ImageChat {

	public String pic;
	
	public ImageChat(String pic) {
		this.pic = pic;
	}
}
