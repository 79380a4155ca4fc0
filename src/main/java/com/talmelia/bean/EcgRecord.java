/*
 * Holds one measurement record as public fields, converts it to ContentValues for a database
 * write, and passes it between Android components as a Parcelable. The private Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them.
 */
package com.talmelia.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class EcgRecord implements Parcelable{
	/**
	 * Both ids default to -1 until they are assigned.
	 */
	public int _id = -1;
	public int hid = -1;	
	public String user_name;
	public int average_heart_rate;
	public int normal_heart_rate;
	public int normal_rhythm;
	public String measure_time;
	public String data_file_location;
	public int sample;
	
	public EcgRecord() {
	}
	
	/**
	 * Leaves out _id, so the row id is not part of the returned values. hid is stored under the
	 * key "hId", with that exact casing.
	 */
	public ContentValues getContentValues(){
		ContentValues values = new ContentValues();
		values.put("hId", hid);
		values.put("user_name", user_name);
		values.put("average_heart_rate", average_heart_rate);
		values.put("normal_heart_rate",normal_heart_rate);
		values.put("normal_rhythm", normal_rhythm);
		values.put("measure_time", measure_time);
		values.put("data_file_location", data_file_location);
		values.put("sample", sample);
		return values;
	}
	
	/**
	 * Reads nine values in the same order writeToParcel writes them; reordering either side shifts
	 * every later field.
	 */
	private EcgRecord(Parcel in) {
		this._id = in.readInt();
		this.hid = in.readInt();
		this.user_name = in.readString();
		this.average_heart_rate = in.readInt();
		this.normal_heart_rate = in.readInt();
		this.normal_rhythm = in.readInt();
		this.measure_time = in.readString();
		this.data_file_location = in.readString();
		this.sample = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeInt(hid);
		dest.writeString(user_name);
		dest.writeInt(average_heart_rate);
		dest.writeInt(normal_heart_rate);
		dest.writeInt(normal_rhythm);
		dest.writeString(measure_time);
		dest.writeString(data_file_location);
		dest.writeInt(sample);
	}
	
	public static final Creator<EcgRecord> CREATOR = new Creator<EcgRecord>() {
		@Override
		public EcgRecord createFromParcel(Parcel source) {
			return new EcgRecord(source);
		}

		@Override
		public EcgRecord[] newArray(int size) {
			return new EcgRecord[size];
		}
	};
}
