/*
 * Runs a ten-round sequence-memory game on a 5×5 grid of buttons and records a score when it ends.
 * Each round, settingGame draws five distinct cells. Then update, called every 10 ms by the inner
 * LoopEngine, waits 0.4 s, lights the cells red one at a time and opens a 7-second answer phase.
 * executeAnswer checks each press against the lit order: a full match or a wrong press starts the
 * next round, while a timeout ends the whole session. Both paths reach finishGame, which stores 20
 * points per correct press and opens the result screen, and the fields isWait, isAnswer,
 * displayNowIndex and startDatetime carry the phase between these calls.
 */
package jp.caldelix.improvedva;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.caldelix.improvedva.constraints.Constraints;
import jp.caldelix.improvedva.utils.MySQLHelper;
import jp.caldelix.improvedva.utils.RandomUtility;

/**
 * Relies on the parent class for mode, mySql, mAdView, vibrator, startDatetime, timeString,
 * soundVibrate and the two report-insert methods.
 */
public class Screen3Game4Activity extends Screen3GameBasicActivity {

    // この画面が担当することになっているゲームの番号をここに定義する
    private final int GAME_NO = 4;

    // 画面上の部品を取得するためのフィールド
    private TextView txtLimitSecondV;   // 現在のゲームを実施する制限時間
    /**
     * Shows gameCount as "n / 10"; settingGame refreshes it at the start of each round.
     */
    private TextView txtGameCountV;     // 現在のゲーム回数
    /**
     * Set to the memorize message by settingGame at the start of each round.
     */
    private TextView txtState;          // 現在の状態（記憶・回答）
    /**
     * Index i holds the layout button btn(i+1), e.g. btnAnswer[12] is btn13; the values in
     * answerIndex are indexes into this array.
     */
    private Button[] btnAnswer; // 回答を押すボタン（25個）

    // このゲーム用のループを実行するためのフレームワーク
    private LoopEngine loopEngine = new LoopEngine();

    // 現在のこのゲームの制限時間
    private int limitSecond = 0;

    // この画面に来てからやったゲームの数
    // 0 スタート時点、1 今のゲームのステージが1問目
    private int gameCount = 1;

    // 正解数を覚える
    private int correctCount = 0;

    // このゲームの正解となる数字を、5つ覚える
    // 0 ～ 24 を格納する
    private int[] answerIndex = new int[5];

    // 何個目の答えまでクリアしたかを覚える
    private int answerNowIndex = 0;

    // 何個目の順番まで表示したかを覚える
    private int displayNowIndex = 0;

    // 表示開始前の待ち時間中か
    private boolean isWait = true;
    // 今、回答を聞いている場面か
    private boolean isAnswer = false;

    // 答えのボタンを順に光らせるための時間
    private int displayMilliSecondSum = 0;
    /**
     * Milliseconds between two lit cells; displayMilliSecondSum is the elapsed time, measured from
     * startDatetime, at which the next cell change is due, and it grows by this step on every
     * change.
     */
    private int displayMilliSecondOne = 0;

    // 画面をつくったら、このActivityが始まる
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen3_game4);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 画面が起動されたときに入っていた値を取得して、フィールドに格納する
        getParameterMode();

        // このゲームの設定をする
        // 固定値
        gameCount = 1;

        // 0
        correctCount = 0;

        // 画面の部品をフィールドにコピーする
        initScreenObject();

        // このゲームの設定をする
        // 固定値
        answerNowIndex = 0;
        // 固定値
        displayNowIndex = 0;
        // 正解を聞きに行く時間
        isAnswer = false;

        // Placeholder only; settingGame recomputes this from gameCount before the loop first reads
        // it.
        displayMilliSecondOne = 300;

        // インスタンス生成
        mySql = new MySQLHelper(this);

        // 広告の設定
        Bundle extras = new Bundle();
        // Extras handed to the AdMob adapter so requests cap ad content at rating "T".
        extras.putString("max_ad_content_rating","T");
        // 広告のIDを入れる
        MobileAds.initialize(this, this.getString(R.string.banner_ad_app_id));

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mAdView.loadAd(adRequest);

        // ゲームの目的を提示して、その後ゲームの開始
        showDialog();


    }

    // 画面が消される前に呼ばれる
    @Override
    public void onDestroy(){
        // Stopping the loop keeps update from touching views or calling finishGame after the
        // screen is gone; a tick already queued still arrives but does nothing.
        super.onDestroy();
        // ループエンジンを停止
        loopEngine.stop();
    }

    /**
     * 画面のオブジェクトをフィールドに格納する
     */
    private void initScreenObject() {
        // 制限時間
        txtLimitSecondV = findViewById(R.id.txtLimitSecondV);
        // ゲーム回数
        txtGameCountV = findViewById(R.id.txtGameCountV);
        // 状態
        txtState = findViewById(R.id.txtState);
        // ボタンたち25
        btnAnswer = new Button[25];
        btnAnswer[0] = findViewById(R.id.btn01);
        btnAnswer[1] = findViewById(R.id.btn02);
        btnAnswer[2] = findViewById(R.id.btn03);
        btnAnswer[3] = findViewById(R.id.btn04);
        btnAnswer[4] = findViewById(R.id.btn05);
        btnAnswer[5] = findViewById(R.id.btn06);
        btnAnswer[6] = findViewById(R.id.btn07);
        btnAnswer[7] = findViewById(R.id.btn08);
        btnAnswer[8] = findViewById(R.id.btn09);
        btnAnswer[9] = findViewById(R.id.btn10);
        btnAnswer[10] = findViewById(R.id.btn11);
        btnAnswer[11] = findViewById(R.id.btn12);
        btnAnswer[12] = findViewById(R.id.btn13);
        btnAnswer[13] = findViewById(R.id.btn14);
        btnAnswer[14] = findViewById(R.id.btn15);
        btnAnswer[15] = findViewById(R.id.btn16);
        btnAnswer[16] = findViewById(R.id.btn17);
        btnAnswer[17] = findViewById(R.id.btn18);
        btnAnswer[18] = findViewById(R.id.btn19);
        btnAnswer[19] = findViewById(R.id.btn20);
        btnAnswer[20] = findViewById(R.id.btn21);
        btnAnswer[21] = findViewById(R.id.btn22);
        btnAnswer[22] = findViewById(R.id.btn23);
        btnAnswer[23] = findViewById(R.id.btn24);
        btnAnswer[24] = findViewById(R.id.btn25);
    }

    /**
     * 画面のボタンが押されたときに動作する
     * @param v
     */
    public void executeAnswer(View v) {
        // 10回終わっているならば
        if (gameCount >= 10 + 1) {
            // gameCount is 11 only after round ten ended through finishGame, so presses made
            // before the activity closes are ignored.
            return;
        }
        // 回答待ちでない場合は何もしない
        if (!isAnswer) {
            // Presses during the opening wait and while cells are being lit are ignored, so only
            // the answer phase counts.
            return;
        }
        //  どのボタンが押されたかを判断する
        int inputAnswerIndex = 0;
        // Maps the pressed button to 1–25; the step after the switch subtracts 1, so btn13 becomes
        // 12 and is compared with answerIndex[answerNowIndex], which means cells must be pressed
        // in the order they were lit.
        switch (v.getId()) {
            case R.id.btn01: {
                inputAnswerIndex = 1;
                break;
            }
            case R.id.btn02: {
                inputAnswerIndex = 2;
                break;
            }
            case R.id.btn03: {
                inputAnswerIndex = 3;
                break;
            }
            case R.id.btn04: {
                inputAnswerIndex = 4;
                break;
            }
            case R.id.btn05: {
                inputAnswerIndex = 5;
                break;
            }
            case R.id.btn06: {
                inputAnswerIndex = 6;
                break;
            }
            case R.id.btn07: {
                inputAnswerIndex = 7;
                break;
            }
            case R.id.btn08: {
                inputAnswerIndex = 8;
                break;
            }
            case R.id.btn09: {
                inputAnswerIndex = 9;
                break;
            }
            case R.id.btn10: {
                inputAnswerIndex = 10;
                break;
            }
            case R.id.btn11: {
                inputAnswerIndex = 11;
                break;
            }
            case R.id.btn12: {
                inputAnswerIndex = 12;
                break;
            }
            case R.id.btn13: {
                inputAnswerIndex = 13;
                break;
            }
            case R.id.btn14: {
                inputAnswerIndex = 14;
                break;
            }
            case R.id.btn15: {
                inputAnswerIndex = 15;
                break;
            }
            case R.id.btn16: {
                inputAnswerIndex = 16;
                break;
            }
            case R.id.btn17: {
                inputAnswerIndex = 17;
                break;
            }
            case R.id.btn18: {
                inputAnswerIndex = 18;
                break;
            }
            case R.id.btn19: {
                inputAnswerIndex = 19;
                break;
            }
            case R.id.btn20: {
                inputAnswerIndex = 20;
                break;
            }
            case R.id.btn21: {
                inputAnswerIndex = 21;
                break;
            }
            case R.id.btn22: {
                inputAnswerIndex = 22;
                break;
            }
            case R.id.btn23: {
                inputAnswerIndex = 23;
                break;
            }
            case R.id.btn24: {
                inputAnswerIndex = 24;
                break;
            }
            case R.id.btn25: {
                inputAnswerIndex = 25;
                break;
            }
        }

        // 1～25 → 0～24 に変更する
        inputAnswerIndex = inputAnswerIndex - 1;

        // その答えがあっているかどうかを判断する
        if (answerIndex[answerNowIndex] == inputAnswerIndex) {
            // 成功！
            // 3 音を鳴らす
            Screen3Game4Activity.this.soundVibrate(vibrator, 3);

            // 正解の回数を増やす
            answerNowIndex = answerNowIndex + 1;
            // 成功数を増やす
            correctCount = correctCount + 1;
        } else {
            // 失敗！
            // 2 音を鳴らす
            Screen3Game4Activity.this.soundVibrate(vibrator, 2);

            // 失敗したので、このゲームを終わらせる
            answerNowIndex = 999;
        }

        // 5個とも答えをクリアしているなら（または失敗したなら）次へ
        if (answerNowIndex >= 5 ) {
            // ループを停止
            loopEngine.stop();
            // The round has ended, either after five correct presses (answerNowIndex 5) or a wrong
            // press (sentinel 999), and the points already earned in it stay; e.g. three correct
            // then a wrong press adds 3 to correctCount. In round ten gameCount is still raised to
            // 11 so later presses hit the guard at the top.
            if (gameCount >= 10) {
                // ゲーム回数が10回以上の場合は、ゲームを終了する
                gameCount = gameCount + 1;
                // ゲーム終結を提示する
                finishGame();
                return;
            } else {

                // ゲーム回数を増やす
                gameCount = gameCount + 1;
                // もう一問ゲームをつくり直す（初期化）
                settingGame();
                // 開始時刻をセット
                startDatetime = System.currentTimeMillis();
                // ループを開始
                loopEngine.start();
            }
        } else {
            // Fewer than five correct so far: the round goes on and the loop, which was not
            // stopped, keeps counting down.
            return;
        }
    }

    /**
     * ゲームの設定をする
     */
    private void settingGame() {
        // 答えを聞きに行っていない
        isAnswer = false;
        // 表示開始前の待ち時間にする
        isWait = true;
        // 現在の状態（　記憶 or 回答 ）
        txtState.setText(getString(R.string.txt_text_game4_state_memorize));

        // このゲームの制限時間
        limitSecond = 7;

        // 25個のボタン
        ArrayList<Integer> cardList = new ArrayList<>();
        // Builds the 25 cell indexes as a deck; each drawn card is removed, so the five answers
        // are always distinct cells.
        for (int i = 0; i < btnAnswer.length; i++) {
            cardList.add(i);
        }

        // 現在のカードの山から、数字を取り出す
        // 正解となる数字を、5つ覚える
        // 0 ～ 24 を格納する
        for (int i = answerIndex.length - 1; i >= 0; i--) {
            // カードから数字を抜き取る
            int randomIndex = RandomUtility.getRandomNumberFrom0(i + 20);
            // Draws from the back, answerIndex[4] first and answerIndex[0] last, with the random
            // bound i + 20 dropping by one per draw while the deck shrinks from 25 to 21 cards.
            int number = cardList.get(randomIndex);
            cardList.remove(randomIndex);
            // 順番の最後から埋めていく
            answerIndex[i] = number;
        }

        // 何個目の答えまでクリアしたかを覚える
        answerNowIndex = 0;
        // 何個目の順番まで表示したかを覚える
        displayNowIndex = 0;

        // どこにも表示されている答えはない状態(全てのボタンが同じ色の状態)
        for (int i = 0; i < btnAnswer.length; i++) {
            // Greys every cell so nothing lit in the previous round stays visible.
            btnAnswer[i].setBackgroundColor(Color.rgb(156,156,156));
        }

        // 時間の計算をする
        displayMilliSecondOne = 500 - (gameCount * 50);
        // The step shortens by 50 ms per round; only round 10 (500 − 500 = 0) falls below the
        // floor and is raised to 30 ms.
        if (displayMilliSecondOne < 30) {
            displayMilliSecondOne = 30;
        }


        // 1回目 400+450=850
        // 2回目 400+400=800
        // 3回目 400+350=750
        // 4回目 400+300=700
        // 5回目 400+250=650
        // 6回目 400+200=600
        // 7回目 400+150=550
        // 8回目 400+100=500
        // 9回目 400+ 50=450
        // 10回目 400+ 30=430

        // 最初のボタンを光らせるまでの時間
        displayMilliSecondSum = displayMilliSecondOne + 400;

        // 制限時間をセットする
        txtLimitSecondV.setTextColor(Color.rgb(0, 0, 0));
        // Shows the full 7.000 limit; the colour was set back to black on the line before because
        // update turns it red near the end of a round.
        txtLimitSecondV.setText(String.valueOf(limitSecond) + ".000");
        // ゲーム数をセットする
        txtGameCountV.setText(String.valueOf(gameCount) + " / 10");
    }

    /**
     * ゲームの開始画面
     */
    private void showDialog() {
        // Shows the instructions in a dialog that Back cannot dismiss, so the first round, its
        // clock and the loop start only when OK is tapped.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle("");
        alertDlg.setMessage(getString(R.string.msg_text_game4_start));
        alertDlg.setPositiveButton(
                getString(R.string.btn_text_ok),
                new DialogInterface.OnClickListener() {
                    // settingGame runs before startDatetime is stamped so setup time is not
                    // counted, and the clock is stamped before start because start calls update at
                    // once.
                    public void onClick(DialogInterface dialog, int which) {
                        // このゲームの設定をする
                        settingGame();
                        // 開始時刻をセット
                        startDatetime = System.currentTimeMillis();
                        // ループを開始
                        loopEngine.start();
                        return;
                    }
                });
        alertDlg.setCancelable(false);
        alertDlg.create().show();
    }

    /**
     * ゲームの終了画面
     */
    private void finishGame() {
        // 正解数 * 20
        int thisScore = (20 * correctCount);
        // Score is 20 per correct press over all rounds, e.g. 5 + 5 + 3 correct presses give 260
        // and the most is 10 × 5 × 20 = 1000; single mode writes with executeInsertReport, any
        // other mode with executeInsertReportWK.
        if (Constraints.PARAM_KEY_MODE_SINGLE.equals(mode)) {
            // 個人の場合の記録
            executeInsertReport(GAME_NO, thisScore);
        } else {
            // 団体の場合の記録
            executeInsertReportWK(GAME_NO, thisScore);
        }
        // 次の画面に遷移する
        Intent intent = new Intent(this, Screen4ResultOneActivity.class);
        intent.putExtra(Constraints.PARAM_KEY_MODE, mode);
        intent.putExtra(Constraints.PARAM_KEY_GAME_NO, GAME_NO);
        intent.putExtra(Constraints.PARAM_KEY_SCORE, thisScore);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities sitting above an existing result screen in
        // the task, and finish removes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return;
    }

    /**
     * ゲーム側で絶えず処理する
     */
    public void update() {
        // 経過時間を計算する
        long past = System.currentTimeMillis() - startDatetime;

        // 表示開始前の待ちの段階
        if (isWait) {
            // 0.4秒以上経ったら、待ちの段階を終える
            if (past >= 400) {
                // Nothing is lit for the first 0.4 s; displayMilliSecondSum already includes these
                // 400 ms, so in round 1 the first cell lights at 850 ms.
                isWait = false;
            }
            return;
        }

        // "記憶" の段階
        if (!isAnswer) {
            // 次の出現時刻でない場合は、ここで処理が終わる
            if (past < displayMilliSecondSum) {
                // Round 1 trace with a 450 ms step: cells light at 850, 1300, 1750, 2200 and 2650
                // ms, and at 3100 ms the grid is cleared and answering begins.
                return;
            }
            // 次の出現時刻までの加算
            displayMilliSecondSum = displayMilliSecondSum + displayMilliSecondOne;
            // まず、すべてのボタンの色を変える
            for (int i = 0; i < btnAnswer.length; i++) {
                // Greying all cells first leaves at most one cell red at any time.
                btnAnswer[i].setBackgroundColor(Color.rgb(156, 156, 156));
            }

            // answerIndexの数字の番目までを表示する
            if (displayNowIndex >= 5) {
                // After the fifth cell the answer phase starts and startDatetime is reset, so the
                // 7-second limit is measured from this moment rather than from the round start.
                isAnswer = true;
                // 開始時刻を修正
                startDatetime = System.currentTimeMillis();
            } else {
                // Lights the next answer cell red and plays a short cue.
                btnAnswer[answerIndex[displayNowIndex]].setBackgroundColor(Color.rgb(255, 0, 0));
                // 音を鳴らす
                Screen3Game4Activity.this.soundVibrate(vibrator, false, 4);
            }
            // Counts the switch tick as well; settingGame sets it back to 0 for the next round.
            displayNowIndex++;
            return;
        }

        // "回答する" の段階

        // 制限時間を計算する
        long nokori = (limitSecond * 1000) - past;
        // nokori is the answer time left; at 0 or below the whole session ends at once with a fail
        // sound, whatever round is in progress.
        if (nokori <= 0) {
            // タイムアップの場合の処理
            // 制限時間を表示する
            txtLimitSecondV.setText(Constraints.MIN_SECOND_VALUE);
            // ループを停止
            loopEngine.stop();
            // 2ぶっぶー
            Screen3Game4Activity.this.soundVibrate(vibrator, 2);
            // ゲーム終結を提示する
            finishGame();
            return;
        } else {
            // 制限時間を表示する
            // 末尾の2秒がどうか計算する
            if (nokori / 1000 <= 2) {
                // 色を赤くする
                txtLimitSecondV.setTextColor(Color.rgb(255, 0, 0));
            }
            // 画面に表示文字列を取得する
            SimpleDateFormat sdf = new SimpleDateFormat("ss.SSS");
            // The remaining milliseconds are formatted as a date value, e.g. 6543 becomes
            // "06.543"; the red check above fires once under 3000 ms remain, since 2999 / 1000 =
            // 2.
            timeString = sdf.format(nokori);
            // 制限時間を加工して表示する
            txtLimitSecondV.setText(timeString);
        }
    }

    /* -------------------- Handler(ループ処理) -------------------- */
    /**
     * 各Viewへの描画処理を行う。
     * プレーヤーの操作時又は時間経過で再描画する。
     */
    class LoopEngine extends Handler {
        /** ループ処理を実行するかの変数 */
        private boolean isUpdate;

        public LoopEngine() {
        }

        /**
         * 再描画ループを開始する。
         * ループを開始すると、一定間隔で再描画処理が実行される。
         */
        public void start() {
            // Runs the first update right away by calling handleMessage directly; later ticks come
            // from the message queue every 10 ms.
            this.isUpdate = true;
            this.handleMessage(new Message());
        }

        /**
         * 再描画ループを停止する。
         * ループを停止すると、保留中の再描画処理がキャンセルされる。
         */
        public void stop() {
            // Only clears the flag; a tick already queued still reaches handleMessage but neither
            // updates nor reposts, so the chain ends there.
            this.isUpdate = false;
        }

        @Override
        public void handleMessage(Message msg) {
            // Dropping pending what-0 messages first means calling start while a tick is queued
            // still leaves one 10 ms chain, not two.
            this.removeMessages(0);

            if (isUpdate) {
                // 画面の更新処理を行う
                update();
                // 10ミリ秒後に再帰呼出し
                this.sendMessageDelayed(this.obtainMessage(0), 10);
            }
        }
    }

}
