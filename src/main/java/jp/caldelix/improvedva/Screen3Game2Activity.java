/*
 * A ten-round timing game: a lit bar climbs and falls across 30 columns, and the player presses
 * stop to land it on the column marked by arrows before a 10-second limit runs out. The LoopEngine
 * handler calls update about every 10 ms, and update both counts the clock down and steps the bar
 * once per stopMilliSecondOne milliseconds. executeStop halts the loop, scores the round from the
 * bar position and the time left, then either speeds up and restarts the loop or ends the game.
 * settingGame resets the shared round state (colIndex, isMoveUp, limitSecond, screen) and must run
 * before startDatetime is set and the loop starts. The final total is stored through the base
 * class and passed to the result screen.
 */
package jp.caldelix.improvedva;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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

public class Screen3Game2Activity extends Screen3GameBasicActivity {

	private final int GAME_NO = 2;

	/**
	 * Built with the activity, so it posts its messages to the thread that creates the activity;
	 * update touches views, so that must be the UI thread.
	 */
	private LoopEngine loopEngine = new LoopEngine();

	private TextView txtLimitSecondV;
	private TextView txtGameCountV;

	private int limitSecond = 0;
	/**
	 * Current round, from 1 to 10; executeStop pushes it to 11 after the last round so later
	 * presses do nothing.
	 */
	private int gameCount = 1;
	/**
	 * Target column for each of the ten rounds, fixed once in onCreate; settingGame draws arrows
	 * only for columns 0 to 29.
	 */
	private int[] answer = new int[10];
	/**
	 * Milliseconds between bar moves in the current round; stopMilliSecondTotal is the elapsed
	 * time at which the next move is due.
	 */
	private long stopMilliSecondOne = 0;
	private long stopMilliSecondTotal = 0;

	private int totalScore = 0;

	/**
	 * While rising this is the next bar to light; while falling it is the top lit bar, the next to
	 * be darkened.
	 */
	private int colIndex = 0;
	private boolean isMoveUp = true;

	/**
	 * Index i of all three arrays is the same column, and the marker arrows sit above and below
	 * bar i.
	 */
	private ImageView[] imgHeader = new ImageView[30];
	private ImageView[] imgBar = new ImageView[30];
	private ImageView[] imgFooter = new ImageView[30];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen3_game2);

		// ツールバーのセット
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// モードの取得
		getParameterMode();

		gameCount = 1;

		// 答えを決める
		for (int i = 0; i < 10; i++) {
			answer[i] = RandomUtility.getRandomNumberFrom0(29);
		}

		// 画面の部品初期化
		initScreenObject();

		// 速度の決定
		stopMilliSecondOne = 80;
		// Starting pace is one step every 80 ms, so the first move is due 80 ms after the round
		// starts.
		stopMilliSecondTotal = 80;

		// DBヘルパーの生成
		this.mySql = new MySQLHelper(this);

		// 広告付加
		Bundle extras = new Bundle();
		// AdMob network extra that limits served ads to the "T" content rating.
		extras.putString("max_ad_content_rating", "T");

		MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
		mAdView = findViewById(R.id.adView);

		AdRequest request = new AdRequest
				.Builder()
		    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
        .build();

		mAdView.loadAd(request);

		// ダイアログ表示
		this.showDialog();

	}

	/**
	 * 非同期処理停止
	 */
	@Override
	public void onDestroy(){
        // Stopping the loop here keeps queued ticks from calling update on a destroyed screen.
        super.onDestroy();

        // ローダー
        this.loopEngine.stop();

    }

	/**
	 * 止めたのボタンを押した場合
	 * @param view ...
	 */
	public void executeStop(View view) {

		// ゲームはすでに終了しているので何もしない
		if (this.gameCount >= 11) {
			// Presses after the final round, or after the game has finished, are ignored.
			return;
		}

		// 非同期処理停止
		this.loopEngine.stop();

		// 経過時間と残り時間
		long nowMilliSecond = System.currentTimeMillis() - this.startDatetime;
		// Remaining time is computed after the loop stops, so the bar and the clock stay frozen at
		// the press.
		long limitMilliSecond = this.limitSecond * 1000 - nowMilliSecond;
		this.timeString = new SimpleDateFormat("s.SSS").format(limitMilliSecond);
		this.txtLimitSecondV.setText(this.timeString);

		// スコアの計算
		int score = (int) limitMilliSecond;
		// Example: stopping on column 4 when the target is 5 counts as a ±1 hit. If the player
		// stops before any bar is lit, stopIndex is -1.
		int numIndex = this.gameCount - 1;
		int answerIndex = this.answer[numIndex];
		// While rising, colIndex has already moved one past the top lit bar.
		int stopIndex = this.isMoveUp ? this.colIndex - 1 : this.colIndex;

		if (stopIndex == answerIndex) {
			// 正解
			score = score / 60;
			soundVibrate(vibrator, 1);
		} else if (stopIndex == (answerIndex + 1) || stopIndex == (answerIndex - 1)) {
			// +-１
			score = score / 120;
			soundVibrate(vibrator, 0);
		} else if (stopIndex == (answerIndex + 2) || stopIndex == (answerIndex - 2)) {
			// +-２
			score = score / 240;
			soundVibrate(vibrator, 0);
		} else {
			// ハズレ
			score = 0;
			soundVibrate(vibrator, 0);
		}

		// スコアの調整
		if (score > 100) {
			// At most 100 points per round, so ten rounds give at most 1000.
			score = 100;
		}

		// スコア計算
		this.totalScore += score;

		// 最終ゲームなら終了、それ以外は速度を上げて次のゲームへ
		if (this.gameCount >= 10) {

			// Counted past 10 so the guard at the top of executeStop rejects further presses.
			this.gameCount++;

			// 結果画面へ遷移
			this.finishGame();

		} else {

			this.gameCount++;

			// The pace tightens by 8 ms each round (80, 72, … down to 8 in round 10). The due time
			// is reset to one step, because the clock restarts from zero.
			this.stopMilliSecondTotal = this.stopMilliSecondOne -= 8;

			this.settingGame();
			// The clock is reset only after settingGame, and before the loop resumes, because
			// update reads both.
			this.startDatetime = System.currentTimeMillis();

			// 非同期処理開始
			this.loopEngine.start();
		}

	}

	/**
	 * 画面の部品を取得して初期化
	 */
	private void initScreenObject() {

		txtLimitSecondV = this.findViewById(R.id.txtLimitSecondV);
		txtGameCountV = this.findViewById(R.id.txtGameCountV);

		imgHeader[0] = this.findViewById(R.id.imgHD01);
		imgHeader[1] = this.findViewById(R.id.imgHD02);
		imgHeader[2] = this.findViewById(R.id.imgHD03);
		imgHeader[3] = this.findViewById(R.id.imgHD04);
		imgHeader[4] = this.findViewById(R.id.imgHD05);
		imgHeader[5] = this.findViewById(R.id.imgHD06);
		imgHeader[6] = this.findViewById(R.id.imgHD07);
		imgHeader[7] = this.findViewById(R.id.imgHD08);
		imgHeader[8] = this.findViewById(R.id.imgHD09);
		imgHeader[9] = this.findViewById(R.id.imgHD10);
		imgHeader[10] = this.findViewById(R.id.imgHD11);
		imgHeader[11] = this.findViewById(R.id.imgHD12);
		imgHeader[12] = this.findViewById(R.id.imgHD13);
		imgHeader[13] = this.findViewById(R.id.imgHD14);
		imgHeader[14] = this.findViewById(R.id.imgHD15);
		imgHeader[15] = this.findViewById(R.id.imgHD16);
		imgHeader[16] = this.findViewById(R.id.imgHD17);
		imgHeader[17] = this.findViewById(R.id.imgHD18);
		imgHeader[18] = this.findViewById(R.id.imgHD19);
		imgHeader[19] = this.findViewById(R.id.imgHD20);
		imgHeader[20] = this.findViewById(R.id.imgHD21);
		imgHeader[21] = this.findViewById(R.id.imgHD22);
		imgHeader[22] = this.findViewById(R.id.imgHD23);
		imgHeader[23] = this.findViewById(R.id.imgHD24);
		imgHeader[24] = this.findViewById(R.id.imgHD25);
		imgHeader[25] = this.findViewById(R.id.imgHD26);
		imgHeader[26] = this.findViewById(R.id.imgHD27);
		imgHeader[27] = this.findViewById(R.id.imgHD28);
		imgHeader[28] = this.findViewById(R.id.imgHD29);
		imgHeader[29] = this.findViewById(R.id.imgHD30);

		imgBar[0] = this.findViewById(R.id.imgBar01);
		imgBar[1] = this.findViewById(R.id.imgBar02);
		imgBar[2] = this.findViewById(R.id.imgBar03);
		imgBar[3] = this.findViewById(R.id.imgBar04);
		imgBar[4] = this.findViewById(R.id.imgBar05);
		imgBar[5] = this.findViewById(R.id.imgBar06);
		imgBar[6] = this.findViewById(R.id.imgBar07);
		imgBar[7] = this.findViewById(R.id.imgBar08);
		imgBar[8] = this.findViewById(R.id.imgBar09);
		imgBar[9] = this.findViewById(R.id.imgBar10);
		imgBar[10] = this.findViewById(R.id.imgBar11);
		imgBar[11] = this.findViewById(R.id.imgBar12);
		imgBar[12] = this.findViewById(R.id.imgBar13);
		imgBar[13] = this.findViewById(R.id.imgBar14);
		imgBar[14] = this.findViewById(R.id.imgBar15);
		imgBar[15] = this.findViewById(R.id.imgBar16);
		imgBar[16] = this.findViewById(R.id.imgBar17);
		imgBar[17] = this.findViewById(R.id.imgBar18);
		imgBar[18] = this.findViewById(R.id.imgBar19);
		imgBar[19] = this.findViewById(R.id.imgBar20);
		imgBar[20] = this.findViewById(R.id.imgBar21);
		imgBar[21] = this.findViewById(R.id.imgBar22);
		imgBar[22] = this.findViewById(R.id.imgBar23);
		imgBar[23] = this.findViewById(R.id.imgBar24);
		imgBar[24] = this.findViewById(R.id.imgBar25);
		imgBar[25] = this.findViewById(R.id.imgBar26);
		imgBar[26] = this.findViewById(R.id.imgBar27);
		imgBar[27] = this.findViewById(R.id.imgBar28);
		imgBar[28] = this.findViewById(R.id.imgBar29);
		imgBar[29] = this.findViewById(R.id.imgBar30);

		imgFooter[0] = this.findViewById(R.id.imgFT01);
		imgFooter[1] = this.findViewById(R.id.imgFT02);
		imgFooter[2] = this.findViewById(R.id.imgFT03);
		imgFooter[3] = this.findViewById(R.id.imgFT04);
		imgFooter[4] = this.findViewById(R.id.imgFT05);
		imgFooter[5] = this.findViewById(R.id.imgFT06);
		imgFooter[6] = this.findViewById(R.id.imgFT07);
		imgFooter[7] = this.findViewById(R.id.imgFT08);
		imgFooter[8] = this.findViewById(R.id.imgFT09);
		imgFooter[9] = this.findViewById(R.id.imgFT10);
		imgFooter[10] = this.findViewById(R.id.imgFT11);
		imgFooter[11] = this.findViewById(R.id.imgFT12);
		imgFooter[12] = this.findViewById(R.id.imgFT13);
		imgFooter[13] = this.findViewById(R.id.imgFT14);
		imgFooter[14] = this.findViewById(R.id.imgFT15);
		imgFooter[15] = this.findViewById(R.id.imgFT16);
		imgFooter[16] = this.findViewById(R.id.imgFT17);
		imgFooter[17] = this.findViewById(R.id.imgFT18);
		imgFooter[18] = this.findViewById(R.id.imgFT19);
		imgFooter[19] = this.findViewById(R.id.imgFT20);
		imgFooter[20] = this.findViewById(R.id.imgFT21);
		imgFooter[21] = this.findViewById(R.id.imgFT22);
		imgFooter[22] = this.findViewById(R.id.imgFT23);
		imgFooter[23] = this.findViewById(R.id.imgFT24);
		imgFooter[24] = this.findViewById(R.id.imgFT25);
		imgFooter[25] = this.findViewById(R.id.imgFT26);
		imgFooter[26] = this.findViewById(R.id.imgFT27);
		imgFooter[27] = this.findViewById(R.id.imgFT28);
		imgFooter[28] = this.findViewById(R.id.imgFT29);
		imgFooter[29] = this.findViewById(R.id.imgFT30);

	}

	/**
	 * 現在のゲームの画面を設定
	 */
	private void settingGame() {

		this.limitSecond = 10;
		// Each game starts the bar from column 0, rising. The limit is reset to 10 seconds.
		this.colIndex = 0;
		// A bar left lit from the last round is cleared by the bar1 loop below.
		this.isMoveUp = true;
		int numIndex = this.gameCount - 1;

		// 答えの位置に矢印を表示
		for (int i = 0; i < 30; i++) {
			if (i == this.answer[numIndex]) {
				imgHeader[i].setImageResource(R.mipmap.arrow2);
				imgFooter[i].setImageResource(R.mipmap.arrow2);
			} else {
				imgHeader[i].setImageResource(R.mipmap.arrow1);
				imgFooter[i].setImageResource(R.mipmap.arrow1);
			}
		}

		// バーを初期化
		for (int i = 0; i < 30; i++) {
			imgBar[i].setImageResource(R.mipmap.bar1);
		}

		// 時間とゲーム数を画面に設定
		txtLimitSecondV.setTextColor(Color.rgb(0, 0, 0));
		txtLimitSecondV.setText(this.limitSecond + ".000");
		txtGameCountV.setText(this.gameCount + " / 10 ");

	}

	/**
	 * ダイアログ表示
	 */
	private void showDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("");
		alertDialog.setMessage(getString(R.string.msg_text_game2_start));
		alertDialog.setPositiveButton(getString(R.string.btn_text_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ゲームの設定
				Screen3Game2Activity.this.settingGame();
				// The dialog cannot be cancelled, so the only way to start the game is this
				// button, which follows the same set-up, clock and start order as later rounds.
				Screen3Game2Activity.this.startDatetime = System.currentTimeMillis();
				// 非同期処理開始
			    Screen3Game2Activity.this.loopEngine.start();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.create().show();

	}

	/**
	 * ゲーム結果画面へ遷移
	 */
	private void finishGame() {

		// スコアを記録
		if (Constraints.PARAM_KEY_MODE_SINGLE.equals(mode)) {
			// mode comes from getParameterMode in onCreate; any value other than the single-play
			// key goes to the other report.
			this.executeInsertReport(GAME_NO, this.totalScore);
		} else {
			this.executeInsertReportWK(GAME_NO, this.totalScore);
		}

		// 結果画面へ遷移
		Intent intent = new Intent(this, Screen4ResultOneActivity.class);
		intent.putExtra(Constraints.PARAM_KEY_MODE, mode);
		intent.putExtra(Constraints.PARAM_KEY_GAME_NO, GAME_NO);
		intent.putExtra(Constraints.PARAM_KEY_SCORE, this.totalScore);
		// Clears any screens above an existing result screen in the back stack, and this game
		// screen is closed just after.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);

		// この画面を閉じる
		this.finish();

	}

	/**
	 * 非同期処理
	 */
	public void update() {

		// 経過時間と残り時間
		long nowMilliSecond = System.currentTimeMillis() - this.startDatetime;
		// Uses the same clock as executeStop, so the time shown and the time scored agree.
		long limitMilliSecond = this.limitSecond * 1000 - nowMilliSecond;

		// 制限時間なのでゲーム終了
		if (limitMilliSecond <= 0) {
			// Running out of time ends the whole game at once; the rounds left over add nothing to
			// totalScore.
			this.txtLimitSecondV.setText(Constraints.MIN_SECOND_VALUE);
			this.loopEngine.stop();

			soundVibrate(vibrator, 2);

			this.finishGame();
			return;

		} else if (limitMilliSecond / 1000 < 2) {
			// The text turns red once less than 2 whole seconds remain, because integer division
			// makes 1999 ms give 1.
			txtLimitSecondV.setTextColor(Color.rgb(255, 0, 0));
		}

		// 画面に制限時間を表示
		this.timeString = new SimpleDateFormat("s.SSS").format(limitMilliSecond);
		this.txtLimitSecondV.setText(this.timeString);

		// タイミングの判定
		if (nowMilliSecond < this.stopMilliSecondTotal) {
			// Ticks come every 10 ms, but the bar moves only when the due time has passed, so the
			// pace is set by stopMilliSecondOne, not by the tick rate.
			return;
		}

		// 動いているので色を変更
		if (this.isMoveUp) {

			this.imgBar[this.colIndex].setImageResource(R.mipmap.bar2);

			// 一番上まで行ったら折り返し
			if (this.colIndex >= 29) {
				// At the top, bar 29 stays lit and colIndex stays 29; the next step darkens it.
				// The same pause happens at 0 on the way down.
				this.isMoveUp = false;
			} else {
				this.colIndex++;
			}

		} else {

			this.imgBar[this.colIndex].setImageResource(R.mipmap.bar1);

			// 一番下まで行ったら折り返し
			if (this.colIndex <= 0) {
				this.isMoveUp = true;
			} else {
				this.colIndex--;
			}

		}

		// Moving the due time forward by a fixed step, rather than from now, stops delays from
		// adding up. A late tick makes one move, and the next move still falls on schedule.
		this.stopMilliSecondTotal += this.stopMilliSecondOne;

	}

	/**
	 * 定期的に update を呼び出すハンドラ
	 */
	class LoopEngine extends Handler {

		private boolean isUpdate;

		/**
		 * Runs the first update at once, on the calling thread, and schedules the rest.
		 */
		public void start() {
			this.isUpdate = true;
			this.handleMessage(new Message());
		}

		public void stop() {
			// Only clears the flag; the pending message still arrives but neither updates nor
			// reschedules.
			this.isUpdate = false;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dropping queued what-0 messages first keeps a second start from running two chains
			// of ticks at once.
			this.removeMessages(0);
			if (this.isUpdate) {
				Screen3Game2Activity.this.update();
				this.sendMessageDelayed(this.obtainMessage(0), 10);
			}
		}

	}

}
