/*
 * Public-field record that merges the fields of the other message records: text content, sender
 * and receiver details with mobile numbers, a result code, an integer type, and reminder date,
 * time, description and server id.
 */
package com.talmelia.bean;

public class NewMessage {
	public int id;
	public String insertTime;

	public int userId;
	public String nickname;
	public String content;
	
	public int result;
	
	public String sendHeadImg;
	public String sendNickname;
	public int sendUserId;
	public String sendUserMobile;
	
	public String receiveHeadImg;
	public String receiveNickname;
	public int receiveUserId;
	public String receiveUserMobile;
	
	public int type;
	
	public String reminderDate;
	public String reminderTime;
	public String reminderDesc;
	public int reminderServerId;
}
