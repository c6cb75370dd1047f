/*
 * Static on/off flags for BGM, effects and vibration, default false.
 */
package jp.caldelix.improvedva.settings;

public class Settings {
	// BGM設定
	public static boolean isEnableSound;
	// 効果音設定
	public static boolean isEnableEffect;
	// バイブ設定
	public static boolean isEnableVibrate;
}
