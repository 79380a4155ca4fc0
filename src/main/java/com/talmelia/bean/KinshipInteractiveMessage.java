/*
 * Public-field record of one message: id, insert time, user id, nickname and text content, with no
 * behaviour.
 */
package com.talmelia.bean;

public class KinshipInteractiveMessage {
	public int id;
	public String insertTime;
	public int userId;
	public String nickname;
	public String content;
}
