/*
 * Describes one medicine reminder as stored locally: who it is for, which medicine, count, times,
 * weeks, type, on/off state, phone numbers, owner and remark. It also carries sync bookkeeping: a
 * server id and offline delete/update markers. equals and hashCode compare the reminder's content
 * and its local _id and fid, but leave out the sync bookkeeping. As a result, a bean whose server
 * id or offline markers change still matches its earlier copy. toString gives a compact content
 * dump for logs.
 */
package com.talmelia.bean;

import java.io.Serializable;

public class ReminderBean implements Serializable {
	/**
	 * An explicit serialVersionUID keeps previously serialized instances loadable; changing it
	 * makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -1881202523206372117L;
	/**
	 * Compared first in equals and mixed first into hashCode, so two beans with the same content
	 * but different _id are unequal.
	 */
	private int _id;
	private int _serverId = -1;// 表示是否更新了本地服务器
	private int isOfflineDelete = 0;// 0表示没删除，1表示删除了
	private int isOfflineUpdate = 0;// 0表示没更新过，1表示更新过了
	private String person_name;
	private String medicine_name;
	private String reminder_count;
	private String times;
	private String weeks;
	private int reminder_type;// 0智能提醒 ，1亲友提醒，2二者都有
	private int reminder_state;// 0不提醒,1提醒
	private String reminder_time;
	private String voice_remind_phonenumber;// 语音提醒的电话号码
	private String friend_remind_phonenumber;// 亲友提醒的电话号码 将会是亲友的账号
	private String user_name;// 用户的名
	private String reminder_remark;
	/**
	 * Defaults to -1 like _serverId, but unlike _serverId it does take part in equals, hashCode
	 * and toString.
	 */
	private int fid = -1;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getIsOfflineDelete() {
		return isOfflineDelete;
	}

	public void setIsOfflineDelete(int isOfflineDelete) {
		this.isOfflineDelete = isOfflineDelete;
	}

	public int getIsOfflineUpdate() {
		return isOfflineUpdate;
	}

	public void setIsOfflineUpdate(int isOfflineUpdate) {
		this.isOfflineUpdate = isOfflineUpdate;
	}

	public int get_serverId() {
		return _serverId;
	}

	/**
	 * _serverId is outside equals/hashCode, so setting it after a sync does not change the bean's
	 * hash or identity in a HashSet or HashMap.
	 */
	public void set_serverId(int _serverId) {
		this._serverId = _serverId;
	}

	public int getReminder_type() {
		return reminder_type;
	}

	public void setReminder_type(int reminder_type) {
		this.reminder_type = reminder_type;
	}

	public String getReminder_remark() {
		return reminder_remark;
	}

	public void setReminder_remark(String reminder_remark) {
		this.reminder_remark = reminder_remark;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPerson_name() {
		return person_name;
	}

	public void setPerson_name(String person_name) {
		this.person_name = person_name;
	}

	public String getMedicine_name() {
		return medicine_name;
	}

	public void setMedicine_name(String medicine_name) {
		this.medicine_name = medicine_name;
	}

	public String getReminder_count() {
		return reminder_count;
	}

	public void setReminder_count(String reminder_count) {
		this.reminder_count = reminder_count;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getWeeks() {
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public String getReminder_time() {
		return reminder_time;
	}

	public void setReminder_time(String reminder_time) {
		this.reminder_time = reminder_time;
	}

	public int getReminder_state() {
		return reminder_state;
	}

	public void setReminder_state(int reminder_state) {
		this.reminder_state = reminder_state;
	}

	public String getVoice_remind_phonenumber() {
		return voice_remind_phonenumber;
	}

	public void setVoice_remind_phonenumber(String voice_remind_phonenumber) {
		this.voice_remind_phonenumber = voice_remind_phonenumber;
	}

	public String getFriend_remind_phonenumber() {
		return friend_remind_phonenumber;
	}

	public void setFriend_remind_phonenumber(String friend_remind_phonenumber) {
		this.friend_remind_phonenumber = friend_remind_phonenumber;
	}

	/**
	 * Uses the usual multiply-by-31 chain over _id, the ten text fields, the state and type ints
	 * and fid, with a null string contributing 0. For example, _id=5 gives 31*1+5=36, and a null
	 * friend number then gives 31*36+0=1116. Sums wrap silently on int overflow. Changing any of
	 * these fields while the bean sits in a hash-based collection leaves it filed under its old
	 * hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + _id;
		result = prime
				* result
				+ ((friend_remind_phonenumber == null) ? 0
						: friend_remind_phonenumber.hashCode());
		result = prime * result
				+ ((medicine_name == null) ? 0 : medicine_name.hashCode());
		result = prime * result
				+ ((person_name == null) ? 0 : person_name.hashCode());
		result = prime * result
				+ ((reminder_count == null) ? 0 : reminder_count.hashCode());
		result = prime * result + reminder_state;
		result = prime * result
				+ ((reminder_time == null) ? 0 : reminder_time.hashCode());
		result = prime * result + reminder_type;
		result = prime * result + ((times == null) ? 0 : times.hashCode());
		result = prime * result
				+ ((user_name == null) ? 0 : user_name.hashCode());
		result = prime
				* result
				+ ((voice_remind_phonenumber == null) ? 0
						: voice_remind_phonenumber.hashCode());
		result = prime * result + ((weeks == null) ? 0 : weeks.hashCode());
		result = prime
				* result
				+ ((reminder_remark == null) ? 0 : reminder_remark.hashCode());
		result = prime * result + fid;
		return result;
	}

	/**
	 * Checks the same fields as hashCode and returns false at the first mismatch, so equal beans
	 * always hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		// Same reference: equal without comparing fields.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses the exact runtime class, so an instance of a subclass is never equal to a plain
		// ReminderBean, even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		ReminderBean other = (ReminderBean) obj;
		// Integers are compared directly; the string fields below need null handling.
		if (_id != other._id)
			return false;
		// Null-safe comparison: both null counts as a match, and exactly one null counts as a
		// mismatch. The same pattern repeats for each string field.
		if (friend_remind_phonenumber == null) {
			if (other.friend_remind_phonenumber != null)
				return false;
		} else if (!friend_remind_phonenumber
				.equals(other.friend_remind_phonenumber))
			return false;
		if (medicine_name == null) {
			if (other.medicine_name != null)
				return false;
		} else if (!medicine_name.equals(other.medicine_name))
			return false;
		if (person_name == null) {
			if (other.person_name != null)
				return false;
		} else if (!person_name.equals(other.person_name))
			return false;
		if (reminder_count == null) {
			if (other.reminder_count != null)
				return false;
		} else if (!reminder_count.equals(other.reminder_count))
			return false;
		if (reminder_state != other.reminder_state)
			return false;
		if (reminder_time == null) {
			if (other.reminder_time != null)
				return false;
		} else if (!reminder_time.equals(other.reminder_time))
			return false;
		if (reminder_type != other.reminder_type)
			return false;
		if (times == null) {
			if (other.times != null)
				return false;
		} else if (!times.equals(other.times))
			return false;
		if (user_name == null) {
			if (other.user_name != null)
				return false;
		} else if (!user_name.equals(other.user_name))
			return false;
		if (voice_remind_phonenumber == null) {
			if (other.voice_remind_phonenumber != null)
				return false;
		} else if (!voice_remind_phonenumber
				.equals(other.voice_remind_phonenumber))
			return false;
		if (weeks == null) {
			if (other.weeks != null)
				return false;
		} else if (!weeks.equals(other.weeks))
			return false;
		if (reminder_remark == null) {
			if (other.reminder_remark != null)
				return false;
		} else if (!reminder_remark.equals(other.reminder_remark))
			return false;
		// fid is the last field checked; the offline markers and _serverId are never compared.
		if (fid != other.fid)
			return false;
		return true;
	}

	/**
	 * Omits _id, _serverId and both offline markers, so two unequal beans can print identically.
	 */
	@Override
	public String toString() {
		// Comma-separated key=value pairs with no spaces or brackets; null fields print as "null".
		return "person_name=" + person_name + ",medicine_name="
				+ medicine_name + ",reminder_count=" + reminder_count
				+ ",times=" + times + ",weeks=" + weeks + ",reminder_time="
				+ reminder_time + ",reminder_type=" + reminder_type
				+ ",reminder_state=" + reminder_state + ",user_name="
				+ user_name + ",voice_remind_phonenumber="
				+ voice_remind_phonenumber + ",friend_remind_phonenumber="
				+ friend_remind_phonenumber + ",reminder_remark="
				+ reminder_remark + ",fid=" + fid;
	}

}
