package jp.caldelix.improvedva;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

// ----------------------------------------------------------------------
// 数を数えるゲーム。 / Game for counting
// ----------------------------------------------------------------------
public class Screen3Game3Activity extends Screen3GameBasicActivity {

    // 定数 / Constants
    private final int GAME_NO = 3; // ゲーム番号 / Game no

    // フィールド / Fields
    private TextView txtLimitSecondV; // 制限時間表示欄のビュー / View of time limit
    private TextView txtGameCountV; // ゲーム数表示欄のビュー / View of game count
    private LoopEngine loopEngine = new LoopEngine(); // ループエンジン / Loop engine
    private int limitSecond = 0; // 制限時間(秒) / Time limit(s)
    private int gameCount = 1; // ゲーム数 / Game count
    private int correctCount = 0; // 正解数 / Correct count
    private int countRed = 0; // 赤色の点灯数 / Turning on number of red
    private int countGreen = 0; // 緑色の点灯数 / Turning on number of green
    private int countBlue = 0; // 青色の点灯数 / Turning on number of blue
    private int countWhite = 0; // 白色の点灯数 / Turning on number of white
    private int countMaxRed = 0; // 赤色の点灯の上限数 / Upper limit of number of turning on red
    private int countMaxGreen = 0; // 緑色の点灯の上限数 / Upper limit of number of turning on green
    private int countMaxBlue = 0; // 青色の点灯の上限数 / Upper limit of number of turning on blue
    private int countMaxWhite = 0; // 白色の点灯の上限数 / Upper limit of number of turning on white
    private int countMinRed = 0; // 赤色の点灯の下限数 / Lower limit of number of turning on red
    private int countMinGreen = 0; // 緑色の点灯の下限数 / Lower limit of number of turning on green
    private int countMinBlue = 0; // 青色の点灯の下限数 / Lower limit of number of turning on blue
    private int countMinWhite = 0; // 白色の点灯の下限数 / Lower limit of number of turning on white
    private boolean isVanish = false; // 光が消えたかどうか / is lights vanish
    private ImageView imgLight[] = new ImageView[40]; // 光 / Lights
    private Button btnAnswer[] = new Button[10]; // 答えボタン / Answer buttons

    // --------------------------------------------------
    // 画面を生成する。
    // --------------------------------------------------
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen3_game3);

        // ツールバー作成 / Create toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // パラメータ取得 / Acquire parameters
        getParameterMode();

        // 変数初期化 / Initialize variables
        gameCount = 1;
        correctCount = 0;

        // 画面オブジェクト初期化 / Initialize screen objects
        initScreenObject();

        // ゲーム用変数初期化 / Initialize variables for game
        countMaxRed = 5;
        countMaxGreen = 2;
        countMaxBlue = 0;
        countMaxWhite = 0;
        countMinRed = 1;
        countMinGreen = 1;
        countMinBlue = 0;
        countMinWhite = 0;

        // SQLヘルパー作成 / Create SQL Helper
        mySql = new MySQLHelper(this);

        // 広告生成 / Generate advertisement
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mAdView.loadAd(adRequest);

        // ダイアログ表示 / Display dialog
        showDialog();
    }

    // --------------------------------------------------
    // 破棄する。
    // --------------------------------------------------
    @Override public void onDestroy() {
        super.onDestroy();

        // This stops the timer so no queued tick calls update on views of a destroyed screen.
        loopEngine.stop(); // ループエンジン停止 / Stop loop engine
    }

    // --------------------------------------------------
    // 画面オブジェクトを初期化する。
    // --------------------------------------------------
    private void initScreenObject() {
        // 制限時間 / Time limit
        txtLimitSecondV = findViewById(R.id.txtLimitSecondV);

        // ゲーム数 / Game count
        txtGameCountV = findViewById(R.id.txtGameCountV);

        // 光 / Lights
        imgLight[0] = findViewById(R.id.imgLight01);
        imgLight[1] = findViewById(R.id.imgLight02);
        imgLight[2] = findViewById(R.id.imgLight03);
        imgLight[3] = findViewById(R.id.imgLight04);
        imgLight[4] = findViewById(R.id.imgLight05);
        imgLight[5] = findViewById(R.id.imgLight06);
        imgLight[6] = findViewById(R.id.imgLight07);
        imgLight[7] = findViewById(R.id.imgLight08);
        imgLight[8] = findViewById(R.id.imgLight09);
        imgLight[9] = findViewById(R.id.imgLight10);
        imgLight[10] = findViewById(R.id.imgLight11);
        imgLight[11] = findViewById(R.id.imgLight12);
        imgLight[12] = findViewById(R.id.imgLight13);
        imgLight[13] = findViewById(R.id.imgLight14);
        imgLight[14] = findViewById(R.id.imgLight15);
        imgLight[15] = findViewById(R.id.imgLight16);
        imgLight[16] = findViewById(R.id.imgLight17);
        imgLight[17] = findViewById(R.id.imgLight18);
        imgLight[18] = findViewById(R.id.imgLight19);
        imgLight[19] = findViewById(R.id.imgLight20);
        imgLight[20] = findViewById(R.id.imgLight21);
        imgLight[21] = findViewById(R.id.imgLight22);
        imgLight[22] = findViewById(R.id.imgLight23);
        imgLight[23] = findViewById(R.id.imgLight24);
        imgLight[24] = findViewById(R.id.imgLight25);
        imgLight[25] = findViewById(R.id.imgLight26);
        imgLight[26] = findViewById(R.id.imgLight27);
        imgLight[27] = findViewById(R.id.imgLight28);
        imgLight[28] = findViewById(R.id.imgLight29);
        imgLight[29] = findViewById(R.id.imgLight30);
        imgLight[30] = findViewById(R.id.imgLight31);
        imgLight[31] = findViewById(R.id.imgLight32);
        imgLight[32] = findViewById(R.id.imgLight33);
        imgLight[33] = findViewById(R.id.imgLight34);
        imgLight[34] = findViewById(R.id.imgLight35);
        imgLight[35] = findViewById(R.id.imgLight36);
        imgLight[36] = findViewById(R.id.imgLight37);
        imgLight[37] = findViewById(R.id.imgLight38);
        imgLight[38] = findViewById(R.id.imgLight39);
        imgLight[39] = findViewById(R.id.imgLight40);

        // 答えボタン / Answer buttons
        btnAnswer[0] = findViewById(R.id.btnAnswer01);
        btnAnswer[1] = findViewById(R.id.btnAnswer02);
        btnAnswer[2] = findViewById(R.id.btnAnswer03);
        btnAnswer[3] = findViewById(R.id.btnAnswer04);
        btnAnswer[4] = findViewById(R.id.btnAnswer05);
        btnAnswer[5] = findViewById(R.id.btnAnswer06);
        btnAnswer[6] = findViewById(R.id.btnAnswer07);
        btnAnswer[7] = findViewById(R.id.btnAnswer08);
        btnAnswer[8] = findViewById(R.id.btnAnswer09);
        btnAnswer[9] = findViewById(R.id.btnAnswer10);
    }

    // --------------------------------------------------
    // 答える
    // --------------------------------------------------
    public void executeAnswer(View view) {
        int answerNumber = 0; // 答えの数字 / Answer number

        // 既に答えている場合、抜ける / If already answered then losing

        if (gameCount >= 11) {
            return;
        }

        // This stops the timer before judging, so update cannot time out the round while the next
        // one is being set up.
        loopEngine.stop(); // ループエンジン停止 / Stop loop engine

        // 答えの数字 / Answer number

        switch (view.getId()) {
            case R.id.btnAnswer01:
                answerNumber = 1;
                break;
            case R.id.btnAnswer02:
                answerNumber = 2;
                break;
            case R.id.btnAnswer03:
                answerNumber = 3;
                break;
            case R.id.btnAnswer04:
                answerNumber = 4;
                break;
            case R.id.btnAnswer05:
                answerNumber = 5;
                break;
            case R.id.btnAnswer06:
                answerNumber = 6;
                break;
            case R.id.btnAnswer07:
                answerNumber = 7;
                break;
            case R.id.btnAnswer08:
                answerNumber = 8;
                break;
            case R.id.btnAnswer09:
                answerNumber = 9;
                break;
            case R.id.btnAnswer10:
                answerNumber = 10;
                break;
            default:
                break;
        }

        // 答えの判定(成功) / Answer judgement(Success)
        if (countRed == answerNumber) {
            soundVibrate(vibrator, 3); // サウンド(3)＆バイブレータ / Sound(3) & Vibrator
            correctCount++;
        }
        // 答えの判定(失敗) / Answer judgement(Failed)
        else {
            soundVibrate(vibrator, 2); // サウンド(2)＆バイブレータ / Sound(2) & Vibrator
        }

        // 現在のゲーム数が10の場合、ゲーム終了 / If current game count is 10 then finishing game
        if (gameCount >= 10) {
            gameCount++;
            finishGame();
        }
        // 現在のゲーム数が10以外の場合、次のゲーム / If current game count not is 10 then next game
        else {
            gameCount++;
            settingGame(); // ゲーム設定 / Setting game
            // The start time is reset after settingGame so the round's timer and vanish moment are
            // measured from when the new lights appear.
            startDatetime = System.currentTimeMillis();
            loopEngine.start(); // ループエンジン開始 / Start loop engine
        }
    }

    // --------------------------------------------------
    // ゲーム設定を行う。
    // --------------------------------------------------
    private void settingGame() {
        // Each round starts with its lights visible again.
        isVanish = false; // 消えたか?を初期化 / Initialize "is vanish"?

        // 制限時間の設定 / Set time limit
        limitSecond = 5;

        // 変数の準備 / Prepare variables
        ArrayList<String> listValue = new ArrayList<>();
        String arrayValues[] = new String[40];

        // ゲーム数に応じて、counter変数を増やす / Increase "counter" variables by game count

        countMaxRed++;
        if (gameCount % 2 == 0) countMinRed++;

        if (gameCount > 1) {
            countMaxGreen++;
            if (gameCount % 2 == 1) countMinGreen++;
        }

        if (gameCount > 1) {
            countMaxBlue++;
            if (gameCount % 2 == 1) countMinBlue++;
        }

        if (gameCount > 3) {
            countMaxWhite++;
            if (gameCount % 2 == 1) countMinWhite++;
        }

        // 上限を制限する / Limit upper limit
        if (countMaxRed > 10) countMaxRed = 10;
        if (countMaxGreen > 10) countMaxGreen = 10;
        if (countMaxBlue > 10) countMaxBlue = 10;
        if (countMaxWhite > 10) countMaxWhite = 10;

        // 下限を制限する / Limit lower limit
        if (countMinRed > 4) countMinRed = 4;
        if (countMinGreen > 4) countMinGreen = 4;
        if (countMinBlue > 4) countMinBlue = 4;
        if (countMinWhite > 4) countMinWhite = 4;

        // 赤色、緑色、青色、白色、黒色の数を決定する / Determine the number of red, green, blue, white, and black
        countRed = RandomUtility.getRandomNumberFrom0(countMaxRed - countMinRed) + countMinRed;
        countGreen = RandomUtility.getRandomNumberFrom0(countMaxGreen - countMinGreen) + countMinGreen;
        countBlue = RandomUtility.getRandomNumberFrom0(countMaxBlue - countMinBlue) + countMinBlue;
        countWhite = RandomUtility.getRandomNumberFrom0(countMaxWhite - countMinWhite) + countMinWhite;
        // Each colour's maximum is capped at 10, so the four colours total at most 40 and
        // countBlack never goes negative. The list always ends up holding exactly 40 entries, one
        // per light.
        int countBlack = 40 - (countRed + countGreen + countBlue + countWhite);

        // 配列に各色の値を設定する / Set value of collor to array
        for(int index = 0; index < countRed; index++) listValue.add("R");
        for(int index = 0; index < countGreen; index++) listValue.add("G");
        for(int index = 0; index < countBlue; index++) listValue.add("B");
        for(int index = 0; index < countWhite; index++) listValue.add("W");
        for(int index = 0; index < countBlack; index++) listValue.add("X");

        // 光の色を決定する / Determine color of lights
        for(int index = 39; index >= 0; index--) {
            // At this point listValue holds index + 1 entries, so drawing a position up to index
            // and then removing it deals the 40 values into random slots without repeats.
            int idSet = RandomUtility.getRandomNumberFrom0(index); // 位置 / location
            String value = listValue.get(idSet); // 値 / value
            listValue.remove(idSet); // 値を配列から削除 / Remove value from array
            arrayValues[index] = value; // 光の色を設定 / Set the collor of lights
        }

        // 光を変更する / Change the colors of lights
        for(int index = 0; index < imgLight.length; index++) {
            if ("X".equals(arrayValues[index])) {
                imgLight[index].setImageResource(R.mipmap.light_1_black);
            }
            else if ("R".equals(arrayValues[index])) {
                imgLight[index].setImageResource(R.mipmap.light_2_red);
            }
            else if ("G".equals(arrayValues[index])) {
                imgLight[index].setImageResource(R.mipmap.light_3_green);
            }
            else if ("B".equals(arrayValues[index])) {
                imgLight[index].setImageResource(R.mipmap.light_4_blue);
            }
            else if ("W".equals(arrayValues[index])) {
                imgLight[index].setImageResource(R.mipmap.light_5_white);
            }
        }

        // 画面表示を変更する / Change screen display
        txtLimitSecondV.setTextColor(Color.rgb(0, 0, 0));
        // The display is reset to the full limit in black, because the previous round may have
        // left it red.
        txtLimitSecondV.setText(limitSecond + ".000");
        txtGameCountV.setText(gameCount + " / 10");
    }

    // --------------------------------------------------
    // ダイアログを表示する。
    // --------------------------------------------------
    private void showDialog() {
        // ダイアログ生成 / Generate dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.msg_text_game3_start));

        // ボタン押下 / Press button
        builder.setPositiveButton(getString(R.string.btn_text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // settingGame must run before the start time is taken and the loop starts, so that
                // update sees the new limit and lights.
                settingGame(); // ゲーム設定 / Setting game
                startDatetime = System.currentTimeMillis();
                loopEngine.start(); // ループエンジン開始 / Start loop engine
            }
        });

        // ダイアログの表示 / Show dialog
        builder.setCancelable(false);
        builder.create().show();
    }

    // --------------------------------------------------
    // ゲームを終了する。
    // --------------------------------------------------
    private void finishGame() {
        // One correct answer is worth 100 points, so a score ranges from 0 to 1000.
        int score = correctCount * 100; // スコア / Score

        // レポート挿入(個人) / Insert report(single)
        if (Constraints.PARAM_KEY_MODE_SINGLE.equals(mode)) {
            executeInsertReport(GAME_NO, score);
        }
        // レポート挿入(ワーク) / Insert report(work)
        else {
            executeInsertReportWK(GAME_NO, score);
        }

        // 画面遷移:終了図画面にスコアを表示する
        // Screen transition: Displaying the score on the completion drawing screen
        Intent intent = new Intent(this, Screen4ResultOneActivity.class);
        intent.putExtra(Constraints.PARAM_KEY_MODE, mode);
        intent.putExtra(Constraints.PARAM_KEY_GAME_NO, GAME_NO);
        intent.putExtra(Constraints.PARAM_KEY_SCORE, score);
        // This clears screens above an existing result screen on the back stack, and finish
        // removes this game from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // --------------------------------------------------
    // 画面表示を更新する。
    // --------------------------------------------------
    public void update() {
        // 開始時間と現在の時間の差を求める / Calculate interval between start and current time
        long currentDatetime = System.currentTimeMillis();
        long intervalDatetime = currentDatetime - startDatetime;

        long timeMillisLimit = limitSecond * 1000 - intervalDatetime;
        // Lights go dark this many milliseconds after the start. With limitSecond 5 this is 700
        // minus 30 per game: game 1 gives 670 ms and game 10 gives 400 ms. The display window
        // shrinks as games advance, and this only works while limitSecond stays at 5.
        int vanishTime = (limitSecond - 4) * 1000 - 300 - gameCount * 30;
        long timeMillisVanish = vanishTime - intervalDatetime;

        // 制限時間が過ぎたら終了 / When reach the time limit, finish game
        if (timeMillisLimit <= 0) {
            txtLimitSecondV.setText(Constraints.MIN_SECOND_VALUE);
            // The loop is stopped before finishing so later ticks cannot run finishGame a second
            // time.
            loopEngine.stop(); // ループエンジン停止 / Stop loop engine
            soundVibrate(vibrator, 2); // サウンド(2)＆バイブレータ / Sound(2) & Vibrator
            finishGame();
            return;
        }

        // 秒(1秒)
        int sec = (int) (timeMillisLimit / 1000);

        // 秒(1秒)の場合、文字を赤くする / If second(1s), make red letter
        if (sec < 2) txtLimitSecondV.setTextColor(Color.rgb(255, 0, 0));

        // 表示フォーマット / Display format
        SimpleDateFormat formatter = new SimpleDateFormat("s.SSS");
        timeString = formatter.format(timeMillisLimit);
        txtLimitSecondV.setText(timeString);

        // 光を消す / Vanish
        if (! isVanish) {
            if (timeMillisVanish <= 0) {
                // 光を消す / Turn off
                for (int index = 0; index < imgLight.length; index++) {
                    imgLight[index].setImageResource(R.mipmap.light_1_black);
                }
                // 光が消えた / Lights turning off
                isVanish = true;
            }
        }
    }

    // ----------------------------------------------------------------------
    // ループエンジン
    // ----------------------------------------------------------------------
    class LoopEngine extends Handler {
        private boolean isUpdate;

        public void start() {
            isUpdate = true;
            // The first update runs synchronously on the caller's thread. Later ones follow every
            // 10 ms through the message queue.
            handleMessage(new Message());
        }

        public void stop() {
            // This only clears the flag. A tick that is already queued runs once more, sees the
            // flag off, and does not reschedule.
            isUpdate = false;
        }

        @Override
        public void handleMessage(Message msg) {
            // This clears any pending tick, so calling start while the loop is already running
            // does not create a second chain of updates.
            removeMessages(0);
            if (isUpdate) {
                update();

                sendMessageDelayed(obtainMessage(0), 10);
            }
        }
    }
}
