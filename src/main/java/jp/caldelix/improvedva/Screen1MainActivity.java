/*
 * Title screen that loads the sound, effect and vibration flags into the shared Settings statics,
 * opens the database helper and loads a banner ad when created. Each button handler starts another
 * screen with an Intent. The test button first counts today's REPORT_DAILY rows for the fixed user
 * and shows a toast instead of starting if one exists. Game buttons pass single mode and the test
 * button passes test mode, which the game screens read to choose how results are stored.
 */
package jp.caldelix.improvedva;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

import jp.caldelix.improvedva.constraints.Constraints;
import jp.caldelix.improvedva.settings.Settings;
import jp.caldelix.improvedva.utils.MySQLHelper;

/**
 * 画面Gのクラスです。<BR>
 * < タイトル画面 ><BR>
 */
public class Screen1MainActivity extends BaseMusic1Activity {

	/** 内部データベース */
	private MySQLHelper mySql;

	/** DBに登録するユーザID */
	private final int USER_ID = 1;

	/**
	 * 画面Gのアクティビティの初期化を行う。
	 * 　・画面レイアウト設定<br>
	 * 　・広告表示<br>
	 * 　・メインの配置オブジェクトを設定<br>
	 * @param savedInstanceState 再起動した際に最後に保持した画面状態のデータ
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen1_main);
		// Must run before onResume, because BaseActivity.onResume reads Settings.isEnableSound to
		// decide whether to create and start the music player.
		getSettings();
		// DBヘルパーの取得
		mySql = new MySQLHelper(this);
		// 広告のセッティング
		Bundle extras = new Bundle();
		// Passed to the AdMob adapter through addNetworkExtrasBundle to cap the ad content rating
		// at "T".
		extras.putString("max_ad_content_rating", "T");
		MobileAds.initialize(this , getString(R.string.banner_ad_app_id));
		// Assigning mAdView lets BaseActivity resume, pause and destroy the ad with the lifecycle;
		// those calls are skipped while it is null.
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * テストのPlayへ遷移するイベント処理です。<BR>
	 * ボタンタップ時に呼び出されます。
	 * @param view 画面オブジェクト
	 */
	public void executeGotoTest(View view) {
		// 現在日時の取得
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to compare against 1 to 12; March gives
		// 2 + 1 = 3.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		// 本日のテスト実施を確認
		int countTest = 0;
		SQLiteDatabase db = mySql.getReadableDatabase();
		// Counts report rows for user 1 on today's year, month and day; the values are bound as
		// strings through the placeholders.
		String selectSql =
				"SELECT COUNT(*) AS CNT FROM REPORT_DAILY WHERE user_id = ? AND yyyy = ? AND mm = ? AND dd = ?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] {
						String.valueOf(USER_ID),
						String.valueOf(year),
						String.valueOf(month),
						String.valueOf(day) });
		// COUNT(*) yields one row; if the cursor were empty, countTest would stay 0 and the test
		// would be allowed.
		if (cursor.moveToFirst()) {
			countTest = cursor.getInt(0);
		}
		cursor.close();
		// Any row for today blocks the test: a count of 1 shows the already-tested toast and
		// returns without starting a screen.
		if (countTest > 0) {
			Toast.makeText(this, getString(R.string.msg_text_already_tested), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 画面遷移処理
			Intent intent = new Intent(Screen1MainActivity.this, Screen3Game1Activity.class);
			// Test mode makes the game's finishGame store its result with executeInsertReportWK
			// instead of executeInsertReport.
			intent.putExtra(Constraints.PARAM_KEY_MODE, Constraints.PARAM_KEY_MODE_TEST);
			startActivity(intent);
		}
	}

	/**
	 * 単一ゲームを開始するイベント処理です。<BR>
	 * ボタンタップ時に呼び出されます。<BR>
	 * @param view 画面オブジェクト
	 */
	public void executeGotoGame(View view) {
		Intent intent = null;
		// The handler expects the tapped view to be one of the six game buttons, since the chosen
		// intent is used below without a null check.
		if (view.getId() == R.id.btnGotoGame1) {
			intent = new Intent(Screen1MainActivity.this, Screen3Game1Activity.class);
		} else if (view.getId() == R.id.btnGotoGame2) {
			intent = new Intent(Screen1MainActivity.this, Screen3Game2Activity.class);
		} else if (view.getId() == R.id.btnGotoGame3) {
			intent = new Intent(Screen1MainActivity.this, Screen3Game3Activity.class);
		} else if (view.getId() == R.id.btnGotoGame4) {
			intent = new Intent(Screen1MainActivity.this, Screen3Game4Activity.class);
		} else if (view.getId() == R.id.btnGotoGame5) {
			intent = new Intent(Screen1MainActivity.this, Screen3Game5Activity.class);
		} else if (view.getId() == R.id.btnGotoGame6) {
			intent = new Intent(Screen1MainActivity.this, Screen3Game6Activity.class);
		}
		// Single mode makes the game's finishGame store its result with executeInsertReport.
		intent.putExtra(Constraints.PARAM_KEY_MODE, Constraints.PARAM_KEY_MODE_SINGLE);
		startActivity(intent);
	}

	/**
	 * レポート画面へ遷移するイベント処理です。<BR>
	 * ボタンタップ時に呼び出されます。<BR>
	 * @param view 画面オブジェクト
	 */
	public void executeGotoReport(View view) {
		// 画面遷移処理
		Intent intent = new Intent(Screen1MainActivity.this, Screen5ReportActivity.class);
		startActivity(intent);
	}

	/**
	 * 設定画面へ遷移するイベント処理です。<BR>
	 * ボタンタップ時に呼び出されます。<BR>
	 * @param view 画面オブジェクト
	 */
	public void executeGotoSettings(View view) {
		// 画面遷移処理
		Intent intent = new Intent(Screen1MainActivity.this, Screen7SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * アプリ情報画面へ遷移するイベント処理です。<BR>
	 * ボタンタップ時に呼び出されます。<BR>
	 * @param view 画面オブジェクト
	 */
	public void executeGotoInfo(View view) {
		// 画面遷移処理
		Intent intent = new Intent(Screen1MainActivity.this, Screen9InfoActivity.class);
		startActivity(intent);
	}

	/**
	 * 各種設定値をSharedPreferencesから取得します。<BR>
	 */
	private void getSettings() {
		// Keys missing from the private preferences file default to true, so sound, effects and
		// vibration start enabled on first launch.
		SharedPreferences data = getSharedPreferences(Constraints.PREFERENCE_SETTINGS_NAME, Context.MODE_PRIVATE);
		// These are static fields, so the values read here are what every later screen sees until
		// they are changed.
		Settings.isEnableSound = data.getBoolean(Constraints.PREF_KEY_SETTINGS_MUSIC, true);
		Settings.isEnableEffect = data.getBoolean(Constraints.PREF_KEY_SETTINGS_EFFECT, true);
		Settings.isEnableVibrate = data.getBoolean(Constraints.PREF_KEY_SETTINGS_VIBRATE, true);
	}
}
