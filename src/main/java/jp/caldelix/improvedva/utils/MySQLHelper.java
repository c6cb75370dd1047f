/*
 * Opens the SQLite database improve_dva.db at schema version 1 through SQLiteOpenHelper, which
 * runs onCreate when the file does not yet exist to build four score tables. The table names are
 * public constants so other code can name them in queries, while the CREATE statements stay
 * private. onUpgrade does nothing, so raising DB_VERSION leaves existing tables as they are.
 */
package jp.caldelix.improvedva.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLHelper extends SQLiteOpenHelper {
	public final static String TABLE_NAME_REPORT_ALL = "REPORT_ALL";
	public final static String TABLE_NAME_REPORT_MAX = "REPORT_MAX";
	public final static String TABLE_NAME_REPORT_WK = "REPORT_WK";
	public final static String TABLE_NAME_REPORT_DAILY = "REPORT_DAILY";
	
	private final static int DB_VERSION = 1;
	private final static String DB_NAME = "improve_dva.db";
	
	/**
	 * Every play is a row; order_no in the key lets one user and game have several rows on the
	 * same day.
	 */
	private final static String SQL_CREATE_TABLE_REPORT_ALL = 
			"CREATE TABLE "
			+ TABLE_NAME_REPORT_ALL
			+ "("
			+ " user_id INTEGER, "
			+ " game_id INTEGER, "
			+ " yyyy INTEGER, "
			+ " mm INTEGER, "
			+ " dd INTEGER, "
			+ " order_no INTEGER, "
			+ " score INTEGER, "
			+ " date_time TEXT, "
			+ " primary key(user_id, game_id, yyyy, mm, dd, order_no)"
			+ ")";
	
	/**
	 * Without order_no in the key, a second insert for the same user, game and day conflicts with
	 * the first.
	 */
	private final static String SQL_CREATE_TABLE_REPORT_MAX = 
			"CREATE TABLE "
			+ TABLE_NAME_REPORT_MAX
			+ "("
			+ " user_id INTEGER, "
			+ " game_id INTEGER, "
			+ " yyyy INTEGER, "
			+ " mm INTEGER, "
			+ " dd INTEGER, "
			+ " score INTEGER, "
			+ " date_time TEXT, "
			+ " primary key(user_id, game_id, yyyy, mm, dd)"
			+ ")";
	
	/**
	 * No date columns in the key, so it holds one row per user and game.
	 */
	private final static String SQL_CREATE_TABLE_REPORT_WK = 
			"CREATE TABLE "
			+ TABLE_NAME_REPORT_WK
			+ "("
			+ " user_id INTEGER, "
			+ " game_id INTEGER, "
			+ " score INTEGER, "
			+ " date_time TEXT, "
			+ " primary key(user_id, game_id)"
			+ ")";
	
	private final static String SQL_CREATE_TABLE_REPORT_DAILY = 
			"CREATE TABLE "
			+ TABLE_NAME_REPORT_DAILY
			+ "("
			+ " user_id INTEGER, "
			+ " game_id INTEGER, "
			+ " yyyy INTEGER, "
			+ " mm INTEGER, "
			+ " dd INTEGER, "
			+ " score INTEGER, "
			+ " date_time TEXT, "
			+ " primary key(user_id, game_id, yyyy, mm, dd)"
			+ ")";
	
	public MySQLHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 結果格納用
		db.execSQL(SQL_CREATE_TABLE_REPORT_ALL);
		db.execSQL(SQL_CREATE_TABLE_REPORT_MAX);
		db.execSQL(SQL_CREATE_TABLE_REPORT_WK);
		db.execSQL(SQL_CREATE_TABLE_REPORT_DAILY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 現時点でテーブルを変更する予定なし
	}

}
