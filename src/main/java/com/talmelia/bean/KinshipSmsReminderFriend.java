/*
 * Public-field record linking a user id to a guardian's name and account, under its own id.
 */
package com.talmelia.bean;

public class KinshipSmsReminderFriend {
	public int id;
	public int userId;
	public String guardianName;
	public String guardianAccount;
}
