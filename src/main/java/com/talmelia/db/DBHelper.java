/*
 * Builds and migrates the app's local SQLite schema: fifteen tables holding blood-pressure and ECG
 * records, medication reminders and their alarms, cached content, family members, step counts,
 * summary statistics and community data. Android calls onCreate when the database file does not
 * exist yet, and onUpgrade when the stored version is below 9. onUpgrade enters a switch at the
 * stored version and falls through every later case, so each case only adds what that version
 * lacked. Every table and column created in onCreate must also be reachable through that chain.
 * The two private column checks read the schema back and log any SQLite exception instead of
 * throwing it.
 */
package com.talmelia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmelia.base.KLog;

/**
 * Opens the talmelia database at schema version 9. onCreate builds the full current schema, and
 * onUpgrade must reach the same tables and columns from any older version.
 */
public class DBHelper extends SQLiteOpenHelper {
	// 数据库名称
	private static final String DATABASE_NAME = "talmelia";
	// 数据库版本号
	private static final int DATABASE_VERSION = 9;
	private Context context;

	public DBHelper(Context context) {
		// A null cursor factory gives default cursors; the version 9 passed here is what opening
		// compares against the stored version to choose between onCreate, onUpgrade or neither.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/** 创建数据库，docreate是否调用，根据软件的版本来判断 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// 删除旧表
		db.execSQL("DROP TABLE IF EXISTS HealthRecord");
		// On a brand-new file these tables cannot exist yet, and IF EXISTS keeps each statement
		// from failing on a missing table.
		db.execSQL("DROP TABLE IF EXISTS Reminder");
		db.execSQL("DROP TABLE IF EXISTS ReminderAlarm");
		db.execSQL("DROP TABLE IF EXISTS CacheData");
		db.execSQL("DROP TABLE IF EXISTS Pedometer");

		// 用户信息表(用于记录最新登录用户的相关信息)
		String loginuserSql = "CREATE TABLE IF NOT EXISTS LoginUser("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_name VARCHAR," + "user_password VARCHAR, "
				+ "login_state INTEGER, "
				+ "lastModifiedDate timestamp default CURRENT_TIMESTAMP" + ")";
		// lastModifiedDate is filled by SQLite with the insert time whenever an insert leaves it
		// out.
		db.execSQL(loginuserSql);
		// 血压记录表
		String createBloodPressureRecordSql = "CREATE TABLE IF NOT EXISTS HealthRecord("
				+ "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "hId INTEGER,"
				+ "exam_time timestamp default CURRENT_TIMESTAMP,"
				+ "dbp integer,"
				+ "sbp integer,"
				+ "pulse integer,"
				+ "user_name VARCHAR,"
				+ "note VARCHAR,"
				+ "isUpload integer,"
				+ "isDel integer DEFAULT '0',"
				+ "family_id integer default -100, "
				+ "measure_type char(1), "
				+ "risk integer default -1, "
				+ "evaluation_value integer, "
				+ "mobile VARCHAR," + "pp integer," + "marked integer,"
				+ "isnotify integer," + "head_url VARCHAR,"
				+ "is_agree_myself integer," + "type integer,"
				+ "agree_names VARCHAR)";

		// family_id defaults to -100 and risk to -1, so rows inserted without them carry these
		// markers; the same defaults are used when upgrades add the columns.
		db.execSQL(createBloodPressureRecordSql);

		// 用药提醒表
		String reminderSql = "CREATE TABLE IF NOT EXISTS Reminder("
				+ "_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "LastModifiedDate timestamp default CURRENT_TIMESTAMP,"
				+

				"name VARCHAR," +
				// 药名
				"reminder_count integer default -1," +
				// 服药剂量
				"weeks VARCHAR," +
				// 提醒日期
				"reminder_time VARCHAR," +
				// 提醒时间
				"reminder_type integer," +
				// 提醒类型
				"reminder_state integer," +
				// 提醒状态
				"user_name VARCHAR ," + "person_name VARCHAR," +
				// 此提醒为哪个人提醒
				"remind_times VARCHAR," +
				"reminder_remark VARCHAR," +
				// 附加信息
				"serverId INTEGER DEFAULT -1," + "voice_remind_phonenumber VARCHAR,"
				+ "friend_remind_phonenumber VARCHAR,"
				+ "isOfflineDelete INTEGER DEFAULT 0,"
				+ "isOfflineUpdate INTEGER DEFAULT 0" + ")";

		// This is the full Reminder shape: the base columns plus serverId, the two phone-number
		// columns, the offline flags and reminder_remark, which upgrades reach through cases 2, 6
		// and 7 in turn.
		db.execSQL(reminderSql);

		// 用药提醒闹铃表
		String reminderAlarmSql = "CREATE TABLE IF NOT EXISTS ReminderAlarm("
				+ "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+

				"reminder_id INTEGER,"
				+
				// 提醒表中的id
				"alarm_id VARCHAR " +
				// 闹铃id
				")";

		// reminder_id holds a Reminder _id and alarm_id is stored as text; nothing in the schema
		// enforces that the reminder exists.
		db.execSQL(reminderAlarmSql);

		// 缓存数据表
		String cache = "CREATE TABLE IF NOT EXISTS CacheData("
				+ "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "user_id INTEGER,"
				+ "data_id INTEGER,"
				+ "data_type INTEGER," + "data_path VARCHAR," + "title VARCHAR,"
				+ "categoryID INTEGER," + "isFav INTEGER ," + "isRead INTEGER,"
				+ "start_time timestamp," + "end_time timestamp,"
				+ "cache_time timestamp default CURRENT_TIMESTAMP" + ")";
		// Here cache_time gets a CURRENT_TIMESTAMP default, but the column added by upgrade at
		// version 3 has none, so rows in upgraded databases need the value set explicitly.
		db.execSQL(cache);

		// 健康贴士表
		String createHealthTipsSql = "CREATE TABLE IF NOT EXISTS HealthTips("
				+ "_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "id INTEGER ," + // tipID
				"pageNum INTEGER,"
				+
				// 页码
				"title VARCHAR," + "source VARCHAR ," + "headerImage TEXT,"
				+ "tipTime VARCHAR ," + "isRead INTEGER default 0,"
				+ "inMyFav INTEGER" + ")";
		// isRead defaults to 0, so a tip inserted without it starts unread.
		db.execSQL(createHealthTipsSql);

		// 家庭成员相关信息表
		String familyinfo = "CREATE TABLE IF NOT EXISTS familymeb("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "fid TEXT, "
				+ "userId TEXT, " + "familyname TEXT, " + "headimg TEXT, "
				+ "weight TEXT, " + "height TEXT, "
				+ "bmi INTEGER DEFAULT -1, "
				+ "birthday TEXT, " + "createDate TEXT, "
				+ "age INTEGER DEFAULT -1" + " )";
		// bmi and age default to -1, while weight, height and birthday are stored as text.
		db.execSQL(familyinfo);

		// 计步器信息表
		String createPedometerSql = "CREATE TABLE IF NOT EXISTS Pedometer("
				+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "hid INTEGER,"
				+ "user_id INTEGER default -100,"
				+ "steps INTEGER,"
				+ "calories integer,"
				+ "kilometers integer,"
				+ "user_name VARCHAR,"
				+ "isUpload integer,"
				+ "pedometer_time timestamp default CURRENT_TIMESTAMP,"
				+ "mobile VARCHAR" + ")";
		// user_id defaults to -100 and pedometer_time to the insert time.
		db.execSQL(createPedometerSql);

		// 血压组评估信息表
		String HealthRecordTrack = "CREATE TABLE IF NOT EXISTS HealthRecordTrack("
				+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "userId INTEGER,"
				+ "minSbp INTEGER ,"
				+ "maxSbp INTEGER,"
				+ "avgSbp INTEGER,"
				+ "minPp INTEGER,"
				+ "maxPp INTEGER,"
				+ "avgPp INTEGER,"
				+ "minDbp INTEGER,"
				+ " maxDbp INTEGER,"
				+ "avgDbp INTEGER,"
				+ "minPulse INTEGER,"
				+ "maxPulse INTEGER,"
				+ "avgPulse INTEGER,"
				+ "cycle INTEGER,"
				+ "period INTEGER,"
				+ "hid INTEGER,"
				+ "time timestamp,"
				+ " start_time timestamp," + "end_time timestamp" + ")";
		// Holds min, max and average values for systolic, diastolic, pulse pressure and pulse,
		// with the time range they cover.
		db.execSQL(HealthRecordTrack);

		// 血压组评估信息表
		String HealthDataTrack = "CREATE TABLE IF NOT EXISTS HealthDataTrack("
				+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "friendID INTEGER,"
				+ "maxPp INTEGER,"
				+ "minPp INTEGER,"
				+ "avgPp INTEGER,"
				+ "minPulse INTEGER,"
				+ "maxPulse INTEGER,"
				+ "avgPulse INTEGER,"
				+ "minSbp INTEGER,"
				+ "maxSbp INTEGER,"
				+ "avgSbp INTEGER,"
				+ "minDbp INTEGER,"
				+ "maxDbp INTEGER,"
				+ "avgDbp INTEGER,"
				+ "start_time timestamp,"
				+ "end_time timestamp" + ")";
		// Holds the same min, max and average set as HealthRecordTrack, keyed by friendID, but
		// without the cycle, period and hid columns.
		db.execSQL(HealthDataTrack);

		String community = "CREATE TABLE IF NOT EXISTS Community( "
				+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "user_id INTEGER default -100, " + " question_id INTEGER, "
				+ "agree_count INTEGER, " + "comment_count INTEGER, "
				+ "is_recommend INTEGER, " + " is_hot INTEGER, "
				+ "tag INTEGER, " + " page_num INTEGER, "
				+ "is_read INTEGER, " + "real_name VARCHAR, "
				+ " cur_user_comment VARCHAR, " + "header_image VARCHAR, "
				+ " question_title VARCHAR, " + "question_content VARCHAR, "
				+ " insert_time timestamp , " + "fresh_time timestamp " + ")";
		// Community rows default user_id to -100, matching the placeholder used in Pedometer and
		// SystemMessage.
		db.execSQL(community);

		String healthAgree = "CREATE TABLE IF NOT EXISTS HealthAgree("
				+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "health_agree_id INTEGER," + "health_id INTEGER, "
				+ "agree_user_id INTEGER, " + "agree_name VARCHAR" + ")";
		// Each row links an agreeing user (agree_user_id, agree_name) to a health_id.
		db.execSQL(healthAgree);

		String healthCommend = "CREATE TABLE IF NOT EXISTS HealthCommend("
				+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ " health_commend_id INTEGER,"
				+ "health_id INTEGER, "
				+ " commend_user_id INTEGER, "
				+ "commend_user_name VARCHAR, "
				+ "comment_content VARCHAR, "
				+ " insert_time timestamp" + ")";
		// Each row links one comment's author and text to a health_id.
		db.execSQL(healthCommend);

		String systemMessage = "CREATE TABLE IF NOT EXISTS SystemMessage("
				+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "hId INTEGER ," + "content VARCHAR,"
				+ "user_id INTEGER default -100," + "insert_time timestamp"
				+ ")";
		db.execSQL(systemMessage);

		// 心电记录表
		String ecgRecord = "CREATE TABLE IF NOT EXISTS EcgRecord("
				+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "hId INTEGER default -1," + "user_name VARCHAR, "
				+ "average_heart_rate INTEGER default 0, "
				+ "normal_heart_rate INTEGER default 0, "
				+ "normal_rhythm INTEGER default 0, "
				+ "measure_time timestamp, " + "data_file_location VARCHAR,sample INTEGER"
				+ ")";
		// Heart-rate columns default to 0 and hId to -1; the waveform itself stays outside the
		// database, with data_file_location giving its path.
		db.execSQL(ecgRecord);
	}

	/** 数据库的升级，doupdate是否调用，根据软件的版本来判断 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 各版本依次向下执行，直至最新版本
		switch (oldVersion) {
		// Versions 0 to 2 share one entry point; with no break, execution continues through every
		// later case down to case 8. For example, a stored version of 5 runs cases 5, 6, 7 and 8.
		case 0:
		case 1:
		case 2:
			// 用药提醒表
			db.execSQL("DROP TABLE IF EXISTS Reminder");
			// Reminder is dropped and rebuilt with only the base columns, so existing reminders
			// are lost; the serverId, phone, offline and remark columns arrive later in this same
			// fall-through.
			String reminderSql = "CREATE TABLE IF NOT EXISTS Reminder("
					+ "_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "LastModifiedDate timestamp default CURRENT_TIMESTAMP,"
					+

					"name VARCHAR," +
					// 药名
					"reminder_count integer default -1," +
					// 服药剂量
					"weeks VARCHAR," +
					// 提醒日期
					"reminder_time VARCHAR," +
					// 提醒时间
					"reminder_type integer," +
					// 提醒类型
					"reminder_state integer," +
					// 提醒状态
					"user_name VARCHAR ," + "person_name VARCHAR," +
					// 此提醒为哪个人提醒
					"remind_times VARCHAR)";

			db.execSQL(reminderSql);
			// SQLite fills existing rows with the column default, so every old HealthRecord row
			// gets family_id -100 here and risk -1 two lines down; ADD COLUMN throws if the column
			// already exists.
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN family_id integer default -100");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN measure_type char(1)");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN risk integer default -1");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN evaluation_value integer");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN mobile VARCHAR");
			String createHealthTipsSql = "CREATE TABLE IF NOT EXISTS HealthTips("
					+ "_id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "id INTEGER ," + // tipID
					"pageNum INTEGER,"
					+
					// 页码
					"title VARCHAR," + "source VARCHAR ,"
					+ "headerImage TEXT,"
					+ "tipTime VARCHAR ," + "isRead INTEGER default 0,"
					+ "inMyFav INTEGER" + ")";
			// IF NOT EXISTS lets this run on a database that already has HealthTips without error.
			db.execSQL(createHealthTipsSql);
			// 家庭成员相关信息表
			db.execSQL("CREATE TABLE IF NOT EXISTS familymeb("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "fid TEXT, "
					+ "userId TEXT, " + "familyname TEXT, " + "headimg TEXT, "
					+ "weight TEXT, " + "height TEXT, "
					+ "bmi INTEGER DEFAULT -1, " + "birthday TEXT, "
					+ "createDate TEXT, " + "age INTEGER DEFAULT -1" + " )");

		// Version 3 databases start here; Pedometer is created in a single string whose columns
		// must stay identical to onCreate.
		case 3:
			// 计步器信息表
			db.execSQL("CREATE TABLE IF NOT EXISTS Pedometer(_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,hid INTEGER,user_id INTEGER default -100,steps INTEGER,calories integer,kilometers integer,user_name VARCHAR,isUpload integer,pedometer_time timestamp default CURRENT_TIMESTAMP,mobile VARCHAR)");

			// SQLite's ADD COLUMN rejects a CURRENT_TIMESTAMP default, so cache_time is added
			// without one; existing rows get NULL in all three columns.
			db.execSQL("ALTER TABLE CacheData ADD COLUMN start_time timestamp");
			db.execSQL("ALTER TABLE CacheData ADD COLUMN end_time timestamp");
			db.execSQL("ALTER TABLE CacheData ADD COLUMN cache_time timestamp");
		case 4:
			// pp is added with no default, so older HealthRecord rows hold NULL there.
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN pp integer");

			// 血压组评估信息表
			db.execSQL("CREATE TABLE IF NOT EXISTS HealthRecordTrack("
					+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "userId INTEGER," + "minSbp INTEGER ," + "maxSbp INTEGER,"
					+ "avgSbp INTEGER," + "minPp INTEGER," + "maxPp INTEGER,"
					+ "avgPp INTEGER," + "minDbp INTEGER,"
					+ " maxDbp INTEGER," + "avgDbp INTEGER,"
					+ "minPulse INTEGER," + "maxPulse INTEGER,"
					+ "avgPulse INTEGER," + "cycle INTEGER DEFAULT -1,"
					+ "period INTEGER DEFAULT -1," + "hid INTEGER,"
					+ "time timestamp," + " start_time timestamp,"
					+ "end_time timestamp" + ")");

			// 血压组评估信息表
			db.execSQL("CREATE TABLE IF NOT EXISTS HealthDataTrack("
					+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "friendID INTEGER," + "maxPp INTEGER," + "minPp INTEGER,"
					+ "avgPp INTEGER," + "minPulse INTEGER,"
					+ "maxPulse INTEGER," + "avgPulse INTEGER,"
					+ "minSbp INTEGER," + "maxSbp INTEGER," + "avgSbp INTEGER,"
					+ "minDbp INTEGER," + "maxDbp INTEGER," + "avgDbp INTEGER,"
					+ "start_time timestamp," + "end_time timestamp" + ")");
		// Version 5 databases only lack Community before falling through to the Reminder changes.
		case 5:
			String community = "CREATE TABLE IF NOT EXISTS Community( "
					+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "user_id INTEGER default -100, " + " question_id INTEGER, "
					+ "agree_count INTEGER, " + "comment_count INTEGER, "
					+ "is_recommend INTEGER, " + " is_hot INTEGER, "
					+ "tag INTEGER, " + " page_num INTEGER, "
					+ "is_read INTEGER, " + "real_name VARCHAR, "
					+ " cur_user_comment VARCHAR, " + "header_image VARCHAR, "
					+ " question_title VARCHAR, " + "question_content VARCHAR, "
					+ " insert_time timestamp , " + "fresh_time timestamp "
					+ ")";
			db.execSQL(community);
		case 6:
			// The string held in LoginUser alters the Reminder table, not the LoginUser table;
			// serverId defaults to -1 on existing reminders.
			String LoginUser = "ALTER TABLE Reminder ADD COLUMN serverId INTEGER DEFAULT -1";
			db.execSQL(LoginUser);

			String voice_remind = "ALTER TABLE Reminder ADD COLUMN voice_remind_phonenumber VARCHAR";
			db.execSQL(voice_remind);

			String friend_remind = "ALTER TABLE Reminder ADD COLUMN friend_remind_phonenumber VARCHAR";
			db.execSQL(friend_remind);

			// Both offline flags default to 0 so every reminder already stored starts as neither
			// deleted nor updated offline.
			String isOfflineDelete = "ALTER TABLE Reminder ADD COLUMN isOfflineDelete INTEGER DEFAULT 0";
			db.execSQL(isOfflineDelete);

			String isOfflineUpdate = "ALTER TABLE Reminder ADD COLUMN isOfflineUpdate INTEGER DEFAULT 0";
			db.execSQL(isOfflineUpdate);

		case 7:
			// The remark column is added first, then both reminder tables are emptied together, so
			// no ReminderAlarm row is left pointing at a removed reminder; any stored version up
			// to 7 loses all reminders here.
			db.execSQL("ALTER TABLE Reminder ADD COLUMN reminder_remark VARCHAR");
			db.execSQL("DELETE FROM Reminder");
			db.execSQL("DELETE FROM ReminderAlarm");

			// These six columns get no defaults, so older HealthRecord rows read NULL for each of
			// them.
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN marked integer");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN isnotify integer");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN head_url VARCHAR");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN is_agree_myself integer");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN type integer");
			db.execSQL("ALTER TABLE HealthRecord ADD COLUMN agree_names VARCHAR");

			// HealthAgree and HealthCommend are created here for the first time, so databases from
			// version 7 or older gain them through this case.
			db.execSQL("CREATE TABLE IF NOT EXISTS HealthAgree("
					+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "health_agree_id INTEGER," + "health_id INTEGER, "
					+ "agree_user_id INTEGER, " + "agree_name VARCHAR" + ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS HealthCommend("
					+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ " health_commend_id INTEGER,"
					+ "health_id INTEGER, "
					+ " commend_user_id INTEGER, "
					+ "commend_user_name VARCHAR, "
					+ "comment_content VARCHAR, "
					+ " insert_time timestamp" + ")");

			// SystemMessage user_id defaults to -100, as in onCreate.
			db.execSQL("CREATE TABLE IF NOT EXISTS SystemMessage("
					+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ " hId INTEGER ," + "content VARCHAR,"
					+ "user_id INTEGER default -100," + " insert_time timestamp"
					+ ")");
		// Case 8 is the last step before version 9; a version 8 database only gains EcgRecord. A
		// later schema version would need its own case after this one, with the break moved below
		// it.
		case 8:
			String ecgRecord = "CREATE TABLE IF NOT EXISTS EcgRecord("
					+ "_id INTEGER  DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "hId INTEGER default -1,"
					+ "user_name VARCHAR, "
					+ "average_heart_rate INTEGER default 0, "
					+ "normal_heart_rate INTEGER default 0, "
					+ "normal_rhythm INTEGER default 0, "
					+ "measure_time timestamp, "
					+ "data_file_location VARCHAR,sample INTEGER" + ")";
			db.execSQL(ecgRecord);
			break;
		// Stored versions outside 0 to 8 run no statements here.
		default:
			break;
		}
	}

	/**
	 * 方法1：检查表中是否存在某一列，返回一个boolean值，true代表存在，false代表不存在
	 * 
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            列名
	 * @return 是否存在该列
	 */
	private boolean checkColumnExist1(SQLiteDatabase db, String tableName,
			String columnName) {
		// Stays false unless the query succeeds and the column is found, so a missing table or any
		// query error also reports false.
		boolean result = false;
		Cursor cursor = null;
		try {
			// Table names cannot be bound as ? parameters, so the name is spliced into the SQL;
			// LIMIT 0 returns no rows, yet the cursor still carries the table's column names.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			// getColumnIndex returns -1 for a name not among the cursor's columns; for example,
			// reminder_remark on a version 6 Reminder table gives -1, hence false.
			result = cursor != null && cursor.getColumnIndex(columnName) != -1 ? true
					: false;
		} catch (Exception e) {
			KLog.e("DBHelper", "检查表中是否存在某列..." + e.getMessage());
		} finally {
			// Closing in finally releases the cursor even when the query threw; a null cursor
			// means rawQuery never returned.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 方法2：检查表中是否存在某一列，返回一个boolean值，true代表存在，false代表不存在
	 * 
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            列名
	 * @return 是否存在该列
	 */
	private boolean checkColumnExists2(SQLiteDatabase db, String tableName,
			String columnName) {
		// Starts false, so an exception or an empty result both report the column as absent.
		boolean result = false;
		Cursor cursor = null;
		try {
			// Searches the CREATE statement text stored in sqlite_master for this table; SQLite
			// rewrites that text when ADD COLUMN runs, so added columns appear in it as well.
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
					new String[] { tableName, "%" + columnName + "%" });
			// Any match in the text counts: asking HealthRecord for "id" returns true because
			// "_id" and "hId" contain it, and LIKE ignores ASCII case, so near-matching names can
			// report a column as present.
			result = null != cursor && cursor.moveToFirst() ? true : false;
		} catch (Exception e) {
			KLog.e("DBHelper", "检查表中是否存在某列..." + e.getMessage());
		} finally {
			// The cursor is closed here whether or not a row matched, so it never outlives this
			// call.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
}
