/*
 * Holds SQL schema constants for a local family-member table, with one string constant per column
 * name. CREATE_TABLE_SQL puts those names, together with BaseColumns' _ID as an autoincrement
 * primary key, into a CREATE TABLE IF NOT EXISTS statement, and DROP_SQL_TABLE removes the table.
 * The bmi and age columns are integers that default to -1 when an insert leaves them out, while
 * weight and height are stored as text.
 */
package com.talmelia.db;

import android.provider.BaseColumns;

public class ComcareTables {
	/**
	 * 家庭成员表
	 */
	public class FamilyTables implements BaseColumns {
		
		/**
		 * 表名
		 */
		public static final String TABLENAME = "familymeb";
		
		public static final String FID = "fid";
		
		public static final String USERID = "userId";
		
		public static final String FAMILYNAME = "familyname";
		
		public static final String HEADIMG = "headimg";
		
		public static final String WEIGHT = "weight";
		
		public static final String HEIGHT = "height";
		
		public static final String BMI = "bmi";

		public static final String BIRTHDAY = "birthday";
		
		public static final String CREATEDATE = "createDate";

		public static final String AGE = "age";
		/**
		 * 建表SQL
		 */
		public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAME
				+ "("
				+ _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", "
				+ FID
				+ " TEXT"
				+ ", "
				+ USERID
				+ " TEXT"
				+ ", "
				+ FAMILYNAME
				+ " TEXT"
				+ ", "
				+ HEADIMG
				+ " TEXT" 
				+ ", "
				+ WEIGHT
				+ " TEXT"
				+ ", "
				+ HEIGHT
				+ " TEXT"
				+ ", "
				+ BMI
				+ " INTEGER DEFAULT -1"
				+ ", "
				+ BIRTHDAY
				+ " TEXT"
				+ ", "
				+ CREATEDATE
				+ " TEXT"
				+ ", "
 				+ AGE
				+ " INTEGER DEFAULT -1"
 				+ " )";
		/** 删除表 */
		public static final String DROP_SQL_TABLE = "DROP TABLE IF EXISTS "
				+ TABLENAME;
 	}
}
