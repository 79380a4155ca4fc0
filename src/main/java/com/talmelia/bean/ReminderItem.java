/*
 * View-side model of one reminder row: name, count, weeks, times, type and on/off state, plus
 * list-display state (row position, expanded flag) and the owning user name.
 */
package com.talmelia.bean;

import java.io.Serializable;

public class ReminderItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks an id that has not been assigned; neither constructor sets it.
	 */
	public int id = -1;
	public String name;

	public int reminder_count = -1;
	public String weeks;
	// 升序提醒时间
	public String reminder_time = null;
	public int reminder_type;// 0智能提醒 ，1亲友提醒，2二者都有
	public int reminder_state;// 0不提醒,1提醒

	// 24小时提醒时间
	public String reminder_time_24_hour;

	/**
	 * These two values match the 0/1 meanings noted for reminder_state.
	 */
	public static final int CLOSE_REMINDER = 0;
	public static final int OPEN_REMINDER = 1;

	// 控件所处位置
	public int rowNo = -1;

	// 是否打开展开控件
	public boolean isExpand = false;

	// 哪一个用户的提醒
	public String user_name;

	public ReminderItem() {
	}

	/**
	 * Sets only the reminder content fields; id, rowNo and reminder_count defaults apply unless
	 * passed, and isExpand stays false.
	 */
	public ReminderItem(String name, int reminder_count, String weeks,
			String reminder_time, int reminder_type, int reminder_state) {
		this.name = name;
		this.reminder_count = reminder_count;
		this.weeks = weeks;
		this.reminder_time = reminder_time;
		this.reminder_type = reminder_type;
		this.reminder_state = reminder_state;
	}
}
