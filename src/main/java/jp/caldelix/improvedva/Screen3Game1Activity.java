/*
 * Timing game of five rounds: each round shows a target of 4 plus
 * RandomUtility.getRandomNumberFrom0(3) seconds, and the player taps stop as close to it as
 * possible. Tapping OK on the round's dialog records the start time and starts LoopEngine, which
 * calls update every 10 ms to show the elapsed time. executeStop scores the deviation, stores the
 * formatted time and sets up the next round. After the fifth stop, or when the elapsed time
 * reaches 10 seconds, finishGame saves the total and opens the result screen. The isShowDialog
 * flag keeps stop taps from counting while a dialog is open.
 */
package jp.caldelix.improvedva;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;

import jp.caldelix.improvedva.constraints.Constraints;
import jp.caldelix.improvedva.utils.MySQLHelper;
import jp.caldelix.improvedva.utils.RandomUtility;

/**
 * 画面Aのクラスです。
 * < ゲーム画面1 ><BR>
 */
public class Screen3Game1Activity extends Screen3GameBasicActivity {

	/** ゲームNo */
	private final int GAME_NO = 1;

	/** ゲームインターバル */
	private LoopEngine loopEngine = new LoopEngine();

	/** ゲーム回数 */
	private int gameCount = 1;

	/** 結果秒数 */
	private String resultTime[] = new String[5];

	/** 目標秒数 */
	private int targetSecond = 0;

	/** 獲得ポイント */
	private int totalScore = 0;

	/* 各種View */
	private TextView txtTargetSecondV;
	private TextView txtGameCountV;
	private TextView txtNowTimeV;

	/** ダイアログ表示判定フラグ */
	private boolean isShowDialog = false;

	/**
	 * 画面Aのアクティビティの初期化を行う。
	 * 　・メインの配置オブジェクトを設定<br>
	 * @param savedInstanceState 再起動した際に最後に保持した画面状態のデータ
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen3_game1);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// 画面遷移時パラメータモード取得
		getParameterMode();
		// ゲーム回数の初期化
		gameCount = 1;
		// Reset here so each new instance starts at round 1 with zero points.
		totalScore = 0;
		// 画面配置
		txtGameCountV = findViewById(R.id.txtGameCountV);
		txtTargetSecondV = findViewById(R.id.txtTargetSecondV);
		txtNowTimeV = findViewById(R.id.txtNowTimeV);
		// Needs the three TextViews found above, since it writes the round label, target and reset
		// time into them.
		settingGame();
		// DBヘルパーの取得
		mySql = new MySQLHelper(this);
		// 広告のセッティング
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "T");
		MobileAds.initialize(this , getString(R.string.banner_ad_app_id));
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
		mAdView.loadAd(adRequest);
		// ゲーム開始ダイアログの表示
		showStartDialog(gameCount);
	}

	/**
	 * 画面終了時に行う処理です。<BR>
	 * 　・ループエンジンの停止を行う。<BR>
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag so a pending tick does nothing after the screen is gone.
		loopEngine.stop();
	}

	/**
	 * ゲームを停止するイベント処理です。<BR>
	 * ボタンタップ時に呼び出されます。<BR>
	 * @param view 画面オブジェクト
	 */
	public void executeStop(View view) {
		// Ignored while the start dialog is open, since the loop is idle and startDatetime still
		// belongs to the previous round.
		if (isShowDialog) {
			return;
		}
		// After the last round gameCount is 6, so further taps do nothing.
		if (gameCount >= 6) {
			return;
		}
		loopEngine.stop();
		long nowDateTime = System.currentTimeMillis();
		long diffMillis = nowDateTime - startDatetime;
		// Absolute deviation from the target: with a target of 5 and 5230 ms elapsed, diff is 230.
		long diff = diffMillis - (targetSecond * 1000);
		diff = Math.abs(diff);
		// ゲーム結果時間の表示
		SimpleDateFormat sdf = new SimpleDateFormat("s.SSS");
		// Formats elapsed milliseconds as seconds and milliseconds, so 5230 becomes "5.230".
		timeString = sdf.format(diffMillis);
		txtNowTimeV.setText(timeString);
		// Round n is stored at index n - 1, filling slots 0 to 4.
		resultTime[gameCount - 1] = timeString;
		// ゲーム結果ミリ秒の計算
		int score = 0;
		int maxScore = 1000;
		// diffs is whole seconds of error and diffsec the remaining milliseconds: 230 gives 0 and
		// 230, so the score is 1000 - 230 = 770; 1200 gives diffs 1 and a score of 0.
		long diffs = diff / 1000;
		long diffsec = diff - (diffs * 1000);
		if (diffs > 0) {
			// １秒以上の誤差は無得点
			score = 0;
		} else {
			score = maxScore - (int)diffsec;
		}
		if (score > 0) {
			// Integer division caps the score at 200: 770 becomes 154, and since 999 / 5 is 199,
			// only a deviation of 0 ms reaches 200.
			score = score / 5;
		}
		// サウンド再生＆バイブレーション
		if (score >= 200) {
			// 正解時
			soundVibrate(vibrator, 1);
		} else {
			// Every score under 200 takes this branch, so code 1 is passed only for an exact
			// match.
			soundVibrate(vibrator, 0);
		}
		// ポイント加算
		totalScore += score;
		// Round five moves gameCount to 6 so later stop taps are ignored; earlier rounds set up
		// the next target and wait for its dialog.
		if (gameCount >= 5) {
			gameCount += 1;
			// 次のゲーム開始せず終了
			finishGame();
		} else {
			// 次のゲームのセッティング
			gameCount += 1;
			settingGame();
			showStartDialog(gameCount);
		}
	}

	/**
	 * ゲームのセッティングを行う。<BR>
	 */
	private void settingGame() {
		targetSecond = RandomUtility.getRandomNumberFrom0(3) + 4;
		// Shows the current round out of the fixed five rounds.
		txtGameCountV.setText(gameCount + " / 5");
		txtTargetSecondV.setText(targetSecond + ".000");
		txtNowTimeV.setText(Constraints.MIN_SECOND_VALUE);
	}

	/**
	 * ゲーム開始ダイアログの表示を行う。<BR>
	 */
	private void showStartDialog(int gameCount) {
		// Set before the dialog appears and cleared only in its OK handler, after the loop starts.
		isShowDialog = true;
		// ダイアログ設定
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(
				getString(R.string.msg_text_game1_start_1)
				+ gameCount
				+ getString(R.string.msg_text_game1_start_2));
		builder.setPositiveButton(getString(R.string.btn_text_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The start time is taken when OK is tapped, so time spent reading the dialog is
				// not counted.
				startDatetime = System.currentTimeMillis();
				loopEngine.start();
				isShowDialog = false;
			}
		});
		// Not cancelable, so only OK closes it, which is the only path that starts the loop.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * ゲーム終了時の処理を行う。<BR>
	 */
	private void finishGame() {
		// レポートに保存
		if (Constraints.PARAM_KEY_MODE_SINGLE.equals(mode)) {
			// Single mode uses executeInsertReport; any other mode, such as test, uses
			// executeInsertReportWK.
			executeInsertReport(GAME_NO, totalScore);
		} else {
			executeInsertReportWK(GAME_NO, totalScore);
		}
		// リザルト画面へ遷移
		Intent intent = new Intent(Screen3Game1Activity.this, Screen4ResultFiveActivity.class);
		intent.putExtra(Constraints.PARAM_KEY_MODE, mode);
		intent.putExtra(Constraints.PARAM_KEY_GAME_NO, GAME_NO);
		intent.putExtra(Constraints.PARAM_KEY_SCORE, totalScore);
		// Rounds not played because of a timeout leave null entries in these extras.
		intent.putExtra(Constraints.PARAM_KEY_TIME_1, resultTime[0]);
		intent.putExtra(Constraints.PARAM_KEY_TIME_2, resultTime[1]);
		intent.putExtra(Constraints.PARAM_KEY_TIME_3, resultTime[2]);
		intent.putExtra(Constraints.PARAM_KEY_TIME_4, resultTime[3]);
		intent.putExtra(Constraints.PARAM_KEY_TIME_5, resultTime[4]);
		// Started with CLEAR_TOP and followed by finish, so this game screen does not stay on the
		// back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 画面の更新処理です。<BR>
	 * 　画面更新で必要な各種処理を行います。<BR>
	 */
	public void update() {
		long nowDateTime = System.currentTimeMillis();
		long diffMillis = nowDateTime - startDatetime;
		// 画面表記更新
		SimpleDateFormat sdf = new SimpleDateFormat("s.SSS");
		timeString = sdf.format(diffMillis);
		// The "s.SSS" pattern gives five characters up to 9.999 s and "10.000" at ten seconds, so
		// a longer string means the limit was reached and the whole game ends with its current
		// total.
		if (timeString.length() > 5) {
			// 10秒以上経過したらオーバー
			timeString = Constraints.MAX_SECOND_VALUE;
			loopEngine.stop();
			soundVibrate(vibrator, 2);
			finishGame();
			return;
		}
		txtNowTimeV.setText(timeString);
	}

	/**
	 * 画面Aのループエンジンクラスです。
	 */
	class LoopEngine extends Handler {

		/** 更新判定 */
		private boolean isUpdate;

		/**
		 * ループエンジンの開始メソッドです。
		 */
		public void start() {
			isUpdate = true;
			// Runs the first tick directly on the calling thread; later ticks come through the
			// message queue.
			handleMessage(new Message());
		}

		/**
		 * ループエンジンの停止メソッドです。
		 */
		public void stop() {
			isUpdate = false;
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops any pending tick so a repeated start cannot run two loops at once.
			removeMessages(0);
			if (isUpdate) {
				// スレッド稼働中は更新処理を実行
				update();
				// Reschedules itself every 10 ms while isUpdate holds; stop only clears the flag,
				// so at most one queued tick runs and does nothing.
				sendMessageDelayed(obtainMessage(0), 10);
			}
		}
	}
}
