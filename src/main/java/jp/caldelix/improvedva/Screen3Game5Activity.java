/*
 * Runs a ten-round digit game in which four distinct digits from 0 to 9 flash one after another in
 * a single text view, cycling until an 8-second limit runs out, and the player presses the
 * matching digit buttons in any order. settingGame draws the digits and resets per-round state,
 * and update, called every 10 ms by the inner LoopEngine, counts down the limit and advances the
 * flashing digit. executeAnswer checks each press: clearing all four or pressing a wrong digit
 * starts the next round. Running out of time or finishing round ten calls finishGame, which scores
 * the session and opens the result screen.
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
public class Screen3Game5Activity extends Screen3GameBasicActivity {

    // この画面が担当することになっているゲームの番号をここに定義する
    private final int GAME_NO = 5;

    // 画面上の部品を取得するためのフィールド
    private TextView txtLimitSecondV;   // 現在のゲームを実施する制限時間
    private TextView txtGameCountV;     // 現在のゲーム回数
    /**
     * Shows one answer digit at a time; its colour alternates per round and it is blanked at the
     * start of each round.
     */
    private TextView txtNumbersV;   // 掲示する数字
    /**
     * Index i is the button for digit i, so btnAnswer[7] answers 7.
     */
    private Button[] btnAnswer; // 回答を押すボタン（10個）

    // このゲーム用のループを実行するためのフレームワーク
    private LoopEngine loopEngine = new LoopEngine();

    // 現在のこのゲームの制限時間
    private int limitSecond = 0;

    // この画面に来てからやったゲームの数
    // 0 スタート時点、1 今のゲームのステージが1問目
    private int gameCount = 1;

    // 正解数を Aとbで覚える
    // Aは正解のボタンを押すたびに+1する
    // bは4つ全て正解したゲームの数を数える
    private int correctCountA = 0;
    /**
     * correctCountA gains one per correct press and correctCountB one per round with all four
     * found; finishGame weights both the same.
     */
    private int correctCountB = 0;

    // このゲームの正解となる数字を、4つ覚える
    private int[] answerIndex = new int[4];

    // 何個目の答えまでクリアしたかを覚える
    private int answerNowCount = 0;

    // 何個目の順番まで表示したかを覚える
    private int displayNowIndex = 0;

    // 数字を順に出現させるための時間
    private int displayMilliSecondSum = 0;
    /**
     * Milliseconds each digit stays before the next; displayMilliSecondSum is the elapsed time
     * from startDatetime at which the next digit is due.
     */
    private int displayMilliSecondOne = 0;

    // 画面をつくったら、このActivityが始まる
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen3_game5);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 画面が起動されたときに入っていた値を取得して、フィールドに格納する
        getParameterMode();

        // このゲームの設定をする
        // 固定値
        gameCount = 1;

        // 0
        correctCountA = 0;
        correctCountB = 0;

        // 画面の部品をフィールドにコピーする
        initScreenObject();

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
        // 数字を掲示する箇所
        txtNumbersV = findViewById(R.id.txtNumbersV);
        // ボタンたち10
        btnAnswer = new Button[10];
        btnAnswer[0] = findViewById(R.id.btnAnswer0);
        btnAnswer[1] = findViewById(R.id.btnAnswer1);
        btnAnswer[2] = findViewById(R.id.btnAnswer2);
        btnAnswer[3] = findViewById(R.id.btnAnswer3);
        btnAnswer[4] = findViewById(R.id.btnAnswer4);
        btnAnswer[5] = findViewById(R.id.btnAnswer5);
        btnAnswer[6] = findViewById(R.id.btnAnswer6);
        btnAnswer[7] = findViewById(R.id.btnAnswer7);
        btnAnswer[8] = findViewById(R.id.btnAnswer8);
        btnAnswer[9] = findViewById(R.id.btnAnswer9);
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

        // 回答結果の変数
        boolean ansBool = false;

        // 回答された数字
        int inputAnswerNum = 0;
        //  どのボタンが押されたかを判断する
        switch (v.getId()) {
            // There is no phase check, so presses count from the moment the round's loop starts,
            // even while digits are still flashing.
            case R.id.btnAnswer0: {
                inputAnswerNum = 0;
                break;
            }
            case R.id.btnAnswer1: {
                inputAnswerNum = 1;
                break;
            }
            case R.id.btnAnswer2: {
                inputAnswerNum = 2;
                break;
            }
            case R.id.btnAnswer3: {
                inputAnswerNum = 3;
                break;
            }
            case R.id.btnAnswer4: {
                inputAnswerNum = 4;
                break;
            }
            case R.id.btnAnswer5: {
                inputAnswerNum = 5;
                break;
            }
            case R.id.btnAnswer6: {
                inputAnswerNum = 6;
                break;
            }
            case R.id.btnAnswer7: {
                inputAnswerNum = 7;
                break;
            }
            case R.id.btnAnswer8: {
                inputAnswerNum = 8;
                break;
            }
            case R.id.btnAnswer9: {
                inputAnswerNum = 9;
                break;
            }
        }
        // 正解の数字の中に、押されたボタンと一致するものが
        // 存在するかを出す
        for(int no : answerIndex){
            // A press is correct if its digit is any of the four answers, so order is free;
            // because the four are distinct and a found digit's button is disabled, each answer
            // can be counted only once.
            if (no == inputAnswerNum) {
                ansBool = true;
                break;
            }
        }
        if (ansBool) {
            // 成功！
            // ボタンを使用不可にする
            v.setEnabled(false);
            // 3 音を鳴らす
            Screen3Game5Activity.this.soundVibrate(vibrator, 3);

            // 正解の回数を増やす
            answerNowCount = answerNowCount + 1;
            // 正解の回数を A に加算する
            correctCountA = correctCountA + 1;
            // もし4個目まで正解なら、Bに加算
            if (answerNowCount >= 4) {
                // answerNowCount reaches 4 only after four different correct digits, so B grows
                // once per cleared round.
                correctCountB = correctCountB + 1;
            }
        } else {
            // 失敗！
            // 2 音を鳴らす
            Screen3Game5Activity.this.soundVibrate(vibrator, 2);

            // 失敗したので、このゲームを終わらせる
            answerNowCount = 999;
        }

        // 4個とも答えをクリアしているなら（または失敗したなら）次へ
        if (answerNowCount >= 4 ) {
            // ループを停止
            loopEngine.stop();
            // The round has ended after the fourth correct digit or a wrong press (sentinel 999),
            // and points already added to correctCountA stay. In round ten gameCount is raised to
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
            // Fewer than four found so far: the round goes on and the loop keeps running.
            return;
        }
    }

    /**
     * ゲームの設定をする
     */
    private void settingGame() {
        // 制限時間を決める（毎回8秒）
        limitSecond = 8;

        // 0～9のカードの山の代替え
        ArrayList<Integer> cardList = new ArrayList<>();
        // Deck of digits 0–9; removing each drawn card keeps the four answers distinct.
        for (int i = 0; i < 10; i++) {
            cardList.add(i);
        }

        // 現在のカードの山から、数字を取り出す
        // 正解となる数字を、4つ覚える
        for (int i = answerIndex.length - 1; i >= 0; i--) {
            // カードから数字を抜き取る
            int randomIndex = RandomUtility.getRandomNumberFrom0(i + 6);
            // The bound i + 6 shrinks as the list loses one entry per draw. It goes from 10
            // entries at i = 3 to 7 entries at i = 0.
            int number = cardList.get(randomIndex);
            // Fills answerIndex from the back, so answerIndex[3] is drawn first and answerIndex[0]
            // last.
            cardList.remove(randomIndex);
            // 順番の最後から埋めていく
            answerIndex[i] = number;
        }

        // 何個目の答えまでクリアしたかを覚える
        answerNowCount = 0;

        // 何個目の順番まで表示したかを覚える
        displayNowIndex = 0;

       // 数字を1つ提示する時間を決める
        displayMilliSecondOne = 200 - (gameCount * 15);
        // Step is 200 − 15 × gameCount, held at no less than 50 ms.
        if (displayMilliSecondOne < 50) {
            displayMilliSecondOne = 50;
        }


        // 1回目 185
        // 2回目 170
        // 3回目 155
        // 4回目 140
        // 5回目 125
        // 6回目 110
        // 7回目 95
        // 8回目 80
        // 9回目 65
        // 10回目 50

        // 最初の数字を出すまでの時間
        displayMilliSecondSum = displayMilliSecondOne;

        // ボタンを全て有効にする
        for (int i = 0; i < btnAnswer.length; i++) {
            // Re-enables the buttons that were disabled for correct digits in the previous round.
            btnAnswer[i].setEnabled(true);
        }

        // 制限時間をセットする
        txtLimitSecondV.setTextColor(Color.rgb(0, 0, 0));
        // Shows the full 8.000 limit until the first tick; the colour was set back to black on the
        // line before because update turns it red near the end.
        txtLimitSecondV.setText(String.valueOf(limitSecond) + ".000");
        // ゲーム数をセットする
        txtGameCountV.setText(String.valueOf(gameCount) + " / 10");
        // 色を変える
        // 今のゲーム回数が偶数なら青色、そうでないなら緑色
        if (gameCount % 2 == 0) {
            // Even rounds show digits in blue and odd ones in green, e.g. round 1 green and round
            // 2 blue.
            txtNumbersV.setTextColor(Color.BLUE);
        } else {
            txtNumbersV.setTextColor(Color.GREEN);
        }

        // 掲示する数字。はじめは何も表示しない
        txtNumbersV.setText(" ");
    }

    /**
     * ゲームの開始画面
     */
    private void showDialog() {
        // Shows the instructions in a dialog that Back cannot dismiss, so the first round, its
        // clock and the loop start only when OK is tapped.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle("");
        alertDlg.setMessage(getString(R.string.msg_text_game5_start));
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
        // 4 * 5(ゲーム5の場合) * 問
        int thisScore = (4 * 5 * correctCountA) + (4 * 5 * correctCountB);
        // Each correct press is worth 20 and each fully cleared round another 20, e.g. 30 correct
        // presses with 6 cleared rounds give 600 + 120 = 720, and the most is 800 + 200 = 1000.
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


        // 制限時間を計算する
        long nokori = (limitSecond * 1000) - past;
        // The limit counts from the round start while digits are still flashing; at 0 or below the
        // whole session ends with a fail sound, whatever round is in progress.
        if (nokori <= 0) {
            // タイムアップの場合の処理
            // 制限時間を表示する
            txtLimitSecondV.setText(Constraints.MIN_SECOND_VALUE);
            // ループを停止
            loopEngine.stop();
            // 2ぶっぶー
            Screen3Game5Activity.this.soundVibrate(vibrator, 2);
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
            // "s.SSS" drops the leading zero that game 4 shows, so 7.500 s reads "7.500".
            SimpleDateFormat sdf = new SimpleDateFormat("s.SSS");
            // The red check above fires once under 3000 ms remain, since 2999 / 1000 = 2.
            timeString = sdf.format(nokori);
            // 制限時間を加工して表示する
            txtLimitSecondV.setText(timeString);
        }

        // "表示する" の段階

        // 次の出現時刻でない場合は、ここで処理が終わる
        if (past < displayMilliSecondSum) {
            // The timer has already been refreshed this tick, so returning here only skips the
            // digit change. Round 1 trace with a 185 ms step: digits change at 185, 370, 555 and
            // 740 ms, then the cycle restarts from answerIndex[0] at 925 ms.
            return;
        }
        // 次の出現時刻までの加算
        displayMilliSecondSum = displayMilliSecondSum + displayMilliSecondOne;
        // まず、数字を表示する
        txtNumbersV.setText(String.valueOf(answerIndex[displayNowIndex]));
        // 表示回数を１加算する
        displayNowIndex++;
        // answerIndexの数字を最後まで表示したら、また最初から始める
        if (displayNowIndex > 3) {
            // Wrapping after index 3 makes the four digits repeat in the same order for the whole
            // round.
            displayNowIndex = 0;
        }
        return;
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
            this.isUpdate = true;
            // Runs the first update right away by calling handleMessage directly; later ticks come
            // from the message queue every 10 ms.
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
