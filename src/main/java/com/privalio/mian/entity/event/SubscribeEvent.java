/*
 * Pairs an identifier string with an integer type as one event payload.
 */
package com.privalio.mian.entity.event;

public class SubscribeEvent {

	public String cid;
	public int type;
	
	public SubscribeEvent(String cid, int type) {
		this.cid = cid;
		this.type = type;
	}
}
