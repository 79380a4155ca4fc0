/*
 * Public-field record of a reminder sent between users: sender and receiver ids and nicknames, a
 * result code, a type, and the reminder's date, time, description and server id.
 */
package com.talmelia.bean;

public class ReminderMessage {
	public int id;
	public String insertTime;

	public int result;
	
	public String sendNickname;
	public int sendUserId;
	
	public String receiveNickname;
	public int receiveUserId;
	
	public int type;
	
	public String reminderDate;
	public String reminderTime;
	public String reminderDesc;
	
	public int reminderServerId;
}
