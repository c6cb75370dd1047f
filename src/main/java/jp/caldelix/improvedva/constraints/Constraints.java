/*
 * Holds shared string constants: the bounds of a seconds display, the SharedPreferences file name
 * and its keys for music, effect and vibrate switches, and the keys under which game number, mode,
 * five time values and score are stored.
 */
package jp.caldelix.improvedva.constraints;

public class Constraints {
	// 秒数表記の最小値
	public final static String MIN_SECOND_VALUE = "0.000";
	// 秒数表記の最大値
	public final static String MAX_SECOND_VALUE = "9.999";
	
	/** SharedPreferences用 */
	
	// preference名
	public final static String PREFERENCE_SETTINGS_NAME = "ImproveDVASettings";
	// preference音楽ON/OFFのキー
	public final static String PREF_KEY_SETTINGS_MUSIC = "music";
	/**
	 * Key for the sound-effect switch, stored in the same preference file as the music key.
	 */
	public final static String PREF_KEY_SETTINGS_EFFECT = "effect";
	public final static String PREF_KEY_SETTINGS_VIBRATE = "vibrate";
	
	/** グローバル変数格納用のキー */
	public final static String PARAM_KEY_GAME_NO = "game_no";
	public final static String PARAM_KEY_MODE = "mode";
	/**
	 * Values stored under PARAM_KEY_MODE, not keys of their own.
	 */
	public final static String PARAM_KEY_MODE_TEST = "test";
	public final static String PARAM_KEY_MODE_SINGLE = "single";
	/**
	 * One key per time slot, numbered 1 to 5.
	 */
	public final static String PARAM_KEY_TIME_1 = "time_1";
	public final static String PARAM_KEY_TIME_2 = "time_2";
	public final static String PARAM_KEY_TIME_3 = "time_3";
	public final static String PARAM_KEY_TIME_4 = "time_4";
	public final static String PARAM_KEY_TIME_5 = "time_5";
	public final static String PARAM_KEY_SCORE = "score";
}
