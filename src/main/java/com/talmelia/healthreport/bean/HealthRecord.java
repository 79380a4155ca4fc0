/*
 * Represents one blood pressure reading with its owner, upload state, list-display flags and
 * social data (who liked it and its comments). It implements Parcelable so records can pass
 * between Android components. writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order, since a Parcel carries no field names. Fields outside that pair —
 * marked, isNotify, headIM, isAgreeMyself, AgreeNames, strNames and ifMyselfIsAgree — are not
 * written, and a rebuilt record gets their declared defaults. getAgreeNames joins the liked names
 * with commas and caches the result.
 */
package com.talmelia.healthreport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmelia.meatureresult.bean.HealthMeatureResultAgree;
import com.talmelia.meatureresult.bean.HealthMeatureResultCommend;

import java.util.ArrayList;

public class HealthRecord implements Parcelable {
    public String user_name = ""; // 用户昵称
    public String record_datetime = ""; // 上传记录的日期时间
    public int    sbp_value;         // 高压
    public int    dbp_value;         // 低压
    public int    pulse_value;       // 脉率
    public int    pulse_class = 1;   // 脉率等级1：和2：快 ， 3：慢
    public String note = "";         // 备注：已近时间  历史纪录
    /**
     * Starts as NOTUPLOAD; compare it with the NOTUPLOAD and UPLOADED constants rather than raw
     * numbers.
     */
    public int    isUpload = NOTUPLOAD;     // 是否已上传，已上传为1，未上传为0
    public int    id;                // 用户ID
    public String measureType= "";   // 测量血压类型 1:精测，2:快测
    /**
     * -1 is the value before an ID is assigned, as with Afib's -1 on the next line.
     */
    public int    hId= -1;             // 血压ID
    public int    Afib= -1;            // 房震0 正常  1房颤
    /**
     * HeathDataAdapter reads this to show the date header only on a day's first row.
     */
    public boolean day_first_record = false;  // 每天的第一条记录
    public String date = "";         // 血压记录日期
    public String time = "";         // 血压记录时间
    /**
     * HeathDataAdapter maps values 0 to 5 to status icons and sets no icon for any other value.
     */
    public int    indicator;         // 血压状态
    public int    evaluation;        // 脉率状态
    public int    family_id;         // 元芳用户ID
    public int    user_id;           // 健康管理用户ID
    public String mobile = "";       // 手机号
    public int    pp;                // 脉压
    public int    position;          // 点赞次数
    public int    marked;            // 是否点赞过 0 没点 1 点了
    public int    isNotify;          // 是否消息提醒 
    public int    type;              // 记录类型，删除/标记/点赞/评论时回传
    public String headIM;            // 头像
    public int    isAgreeMyself = 0; // 是否给自己点赞  点爱心
    private String AgreeNames;  	 // 点过赞的好友名字
    /**
     * Source list for getAgreeNames(). It starts empty, so joining works before any names are set.
     */
    private ArrayList<String> strNames = new ArrayList<String>();
    private ArrayList<HealthMeatureResultAgree> agreeList = new ArrayList<HealthMeatureResultAgree>();
    private ArrayList<HealthMeatureResultCommend> Commendlist = new ArrayList<HealthMeatureResultCommend>();
    public boolean ifMyselfIsAgree = false;
    public final static int NOTUPLOAD = 0; // 未上传
    public final static int UPLOADED = 1;  // 已上传
    
    public HealthRecord() {
        super();
    }

    /**
     * Only the three readings are set. All other fields keep their declared defaults, such as
     * empty strings and hId -1.
     */
    public HealthRecord(int sbp_value, int dbp_value, int pulse_value) {
        super();
        this.sbp_value = sbp_value;
        this.dbp_value = dbp_value;
        this.pulse_value = pulse_value;
    }

    public HealthRecord(int sbp_value, int dbp_value, int pulse_value,
            String record_datetime, String note) {
        super();
        this.sbp_value = sbp_value;
        this.dbp_value = dbp_value;
        this.pulse_value = pulse_value;
        this.record_datetime = record_datetime;
        this.note = note;
    }
  
    public ArrayList<String> getStrNames() {
		return strNames;
	}

	public void setStrNames(ArrayList<String> strNames) {
		this.strNames = strNames;
	}
	public ArrayList<HealthMeatureResultAgree> getAgreeList() {
		return agreeList;
	}
	
	public void setAgreeNames(String names) {
        this.AgreeNames = names;
    }
	
	/**
	 * Rebuilds AgreeNames from strNames on each call, replacing any value passed to setAgreeNames.
	 * If strNames is null, the stored value is returned as it is. Example: names A, B, C give
	 * "A,B,C"; an empty list gives "".
	 */
	public String getAgreeNames() {
	    StringBuffer sb = new StringBuffer();
	    if (strNames != null) {
		    for (int i = 0; i < strNames.size(); i++) {
		    	if (i == strNames.size() - 1) {
					sb.append(strNames.get(i));
				} else {
					sb.append(strNames.get(i)+",");
				}
		    }
		    this.AgreeNames = sb.toString();
	    }
	    return AgreeNames;
	}
	
	/**
	 * Joins the given list the same way but leaves AgreeNames untouched. A null list yields ""
	 * instead of null.
	 */
	public String getAgreeNames(ArrayList<String> strNamesPram) {
		if (strNamesPram == null) {
			return "";
		}
		String names = null;
	    StringBuffer sb = new StringBuffer();
	    if (strNamesPram != null) {
		    for (int i = 0; i < strNamesPram.size(); i++) {
		    	if (i == strNamesPram.size() - 1) {
					sb.append(strNamesPram.get(i));
				} else {
					sb.append(strNamesPram.get(i)+",");
				}
		    }
		    names = sb.toString();
	    }
	    return names;
	}
	
	public void setAgreeList(ArrayList<HealthMeatureResultAgree> agreeList) {
		this.agreeList = agreeList;
	}

	public ArrayList<HealthMeatureResultCommend> getCommendlist() {
		return Commendlist;
	}

	public void setCommendlist(
			ArrayList<HealthMeatureResultCommend> commendlist) {
		Commendlist = commendlist;
	}


	/**
	 * Android calls this to rebuild records, or arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<HealthRecord> CREATOR = new Creator<HealthRecord>() {
        @Override
        public HealthRecord[] newArray(int size) {
            return new HealthRecord[size];
        }

        @Override
        public HealthRecord createFromParcel(Parcel in) {
            return new HealthRecord(in);
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel wrote them. A field added or moved on one
     * side must be matched on the other, or every later value is read from the wrong slot.
     */
    private HealthRecord(Parcel in) {
        user_name = in.readString();
        record_datetime = in.readString();
        sbp_value = in.readInt();
        
        dbp_value = in.readInt();
        pulse_value = in.readInt();
        pulse_class = in.readInt();
        note = in.readString();
        isUpload = in.readInt();
        id = in.readInt();
        measureType= in.readString();
        hId= in.readInt();
        Afib= in.readInt(); 
        // The boolean travels as a byte, and any nonzero value reads back as true.
        day_first_record = in.readByte() == 0 ? false : true;
        date = in.readString();
        time = in.readString(); 
        indicator = in.readInt();
        evaluation = in.readInt();
        family_id = in.readInt();
        user_id = in.readInt();
        mobile = in.readString(); 
        pp = in.readInt();
        position = in.readInt();
        type = in.readInt();
        agreeList = new ArrayList<HealthMeatureResultAgree>();
        // readArrayList returns its own list, replacing the empty one made on the line before. It
        // needs the element class's loader to rebuild the items.
        agreeList = in.readArrayList(HealthMeatureResultAgree.class.getClassLoader());
        Commendlist = new ArrayList<HealthMeatureResultCommend>();
        Commendlist = in.readArrayList(HealthMeatureResultCommend.class.getClassLoader());
    }
    
    /**
     * No file descriptors are written, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_name);
        dest.writeString(record_datetime);
        dest.writeInt(sbp_value);
        dest.writeInt(dbp_value);
        dest.writeInt(pulse_value);
        dest.writeInt(pulse_class);
        dest.writeString(note);
        dest.writeInt(isUpload);
        dest.writeInt(id);
        dest.writeString(measureType);
        dest.writeInt(hId);
        dest.writeInt(Afib); 
        // Stored as 1 or 0, matching the byte check on the read side.
        dest.writeByte((byte) (day_first_record ? 1 : 0));
        dest.writeString(date);
        dest.writeString(time); 
        dest.writeInt(indicator);
        dest.writeInt(evaluation);
        dest.writeInt(family_id);
        dest.writeInt(user_id);
        dest.writeString(mobile); 
        dest.writeInt(pp);
        dest.writeInt(position); 
        dest.writeInt(type);
        // writeList writes each element as a Parcel value, so the agree and comment items must be
        // types Parcel can write.
        dest.writeList(agreeList);
        dest.writeList(Commendlist);
    }
    
    /**
     * Includes several fields that are not parcelled, such as marked, headIM and AgreeNames, but
     * leaves out strNames.
     */
    @Override
    public String toString() {
        return "HealthRecord [user_name=" + user_name + ", record_datetime="
                + record_datetime + ", sbp_value=" + sbp_value
                + ", dbp_value=" + dbp_value + ", pulse_value=" + pulse_value
                + ", pulse_class=" + pulse_class + ", note=" + note
                + ", isUpload=" + isUpload + ", id=" + id + ", measureType="
                + measureType + ", hId=" + hId + ", Afib=" + Afib
                + ", day_first_record=" + day_first_record + ", date=" + date
                + ", time=" + time + ", indicator=" + indicator
                + ", evaluation=" + evaluation + ", family_id=" + family_id
                + ", user_id=" + user_id + ", mobile=" + mobile + ", pp=" + pp
                + ", position=" + position + ", marked=" + marked
                + ", isNotify=" + isNotify + ", headIM=" + headIM
                + ", isAgreeMyself=" + isAgreeMyself + ", AgreeNames="
                + AgreeNames + ", agreeList=" + agreeList + ", Commendlist="
                + Commendlist + ", ifMyselfIsAgree=" + ifMyselfIsAgree + "]";
    }

}
