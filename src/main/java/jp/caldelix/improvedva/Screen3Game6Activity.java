/*
 * Runs a 20-second reaction game on a 5×5 grid of buttons: one randomly chosen button is painted
 * red, and each press is judged against it before the board is redrawn. The start dialog draws the
 * first board, records the start time and starts LoopEngine, a Handler that calls update about
 * every 10 ms to show the remaining time. executeAnswer, update and the loop share touchCount,
 * answerIndex and isFinish on the UI thread. When time runs out, the score is derived from
 * touchCount, saved through the inherited report methods and sent to a result screen, and this
 * activity finishes.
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

import jp.caldelix.improvedva.constraints.Constraints;
import jp.caldelix.improvedva.utils.MySQLHelper;
import jp.caldelix.improvedva.utils.RandomUtility;

public class Screen3Game6Activity extends Screen3GameBasicActivity {

    /**
     * Written into every report row and sent to the result screen as the game-number extra.
     */
    private final int GAME_NO = 6;

    /**
     * Built during activity construction, so the Handler is bound to the UI thread and update can
     * touch views directly.
     */
    private LoopEngine loopEngine = new LoopEngine();

    // 制限時間
    private int limitSecond = 0;
    /**
     * Shows the remaining time as seconds.milliseconds and turns red in the last three seconds.
     */
    private TextView txtLimitSecondV;

    // answer
    private int answerIndex = 0;
    /**
     * Running tally: +1 per correct press and −3 per miss, never below 0. It drives both the decoy
     * colours in settingGame and the final score.
     */
    private int touchCount = 0;
    /**
     * Slot i holds the button with id btn(i+1), so answerIndex and answerNo - 1 address the same
     * slot.
     */
    private Button[] btnAnswer = new Button[25];

    /**
     * Set once time runs out, so presses that arrive after the timer ends no longer change
     * touchCount.
     */
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen3_game6);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getParameterMode();

        // Buttons must be looked up before the start dialog's settingGame paints them.
        initScreenObject();
        limitSecond = 20;

        touchCount = 0;

        // The inherited report methods query through mySql, so it must exist before finishGame
        // saves the score.
        mySql = new MySQLHelper(this);

        //
        // AdMob設定
        //
        Bundle extras = new Bundle();
        // Network extra that limits ad content to the T rating for the AdMob request built below.
        extras.putString("max_ad_content_rating", "T");
        MobileAds.initialize(this, getString(R.string.banner_ad_app_id));

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mAdView.loadAd(adRequest);

        // Play does not start here; settingGame, the start time and the loop wait for the dialog's
        // OK button.
        showDialog();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stopping the loop keeps a queued tick from running update, and with it finishGame, after
        // the activity is gone.
        loopEngine.stop();
    }

    private void initScreenObject() {
        txtLimitSecondV = findViewById(R.id.txtLimitSecondV);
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
     * Click handler for all 25 grid buttons: it maps the pressed id to a 1-based number, scores it
     * against answerIndex, then draws a new board whatever the result.
     */
    public void executeAnswer(View v){
        if(isFinish){
            return;
        }
        final int answerNo;
        switch (v.getId()) {
            case R.id.btn01:
                answerNo = 1; break;
            case R.id.btn02:
                answerNo = 2; break;
            case R.id.btn03:
                answerNo = 3; break;
            case R.id.btn04:
                answerNo = 4; break;
            case R.id.btn05:
                answerNo = 5; break;
            case R.id.btn06:
                answerNo = 6; break;
            case R.id.btn07:
                answerNo = 7; break;
            case R.id.btn08:
                answerNo = 8; break;
            case R.id.btn09:
                answerNo = 9; break;
            case R.id.btn10:
                answerNo = 10; break;
            case R.id.btn11:
                answerNo = 11; break;
            case R.id.btn12:
                answerNo = 12; break;
            case R.id.btn13:
                answerNo = 13; break;
            case R.id.btn14:
                answerNo = 14; break;
            case R.id.btn15:
                answerNo = 15; break;
            case R.id.btn16:
                answerNo = 16; break;
            case R.id.btn17:
                answerNo = 17; break;
            case R.id.btn18:
                answerNo = 18; break;
            case R.id.btn19:
                answerNo = 19; break;
            case R.id.btn20:
                answerNo = 20; break;
            case R.id.btn21:
                answerNo = 21; break;
            case R.id.btn22:
                answerNo = 22; break;
            case R.id.btn23:
                answerNo = 23; break;
            case R.id.btn24:
                answerNo = 24; break;
            case R.id.btn25:
                answerNo = 25; break;
            default:
                // An unknown id gives 0, so answerNo - 1 is -1 and the press counts as a miss.
                answerNo = 0;
        }
        if(answerIndex == (answerNo - 1)){
            // 正解
            soundVibrate(vibrator, 3);
            touchCount++;
        } else {
            // 不正解
            soundVibrate(vibrator, 2);
            // A miss costs three correct presses and is floored at zero: from 2, one miss leaves
            // 0, not -1.
            touchCount = touchCount - 3;
            if(touchCount < 0){
                touchCount = 0;
            }
        }
        settingGame();
    }

    /**
     * Picks a new red target and greys every other button. Decoys are added by touchCount: at 10
     * to 19 one green, at 20 or more one green and one blue. answerIndex is used directly as an
     * array index, so the random value must fall in 0..24.
     */
    private void settingGame(){
        // 正解の設定
        answerIndex = RandomUtility.getRandomNumberFrom0(24);
        int i;
        for(i = 0; i < btnAnswer.length; i++){
            btnAnswer[i].setBackgroundColor(Color.rgb(156, 156, 156));
        }
        btnAnswer[answerIndex].setBackgroundColor(Color.rgb(255, 0, 0));

        if(this.touchCount > 19){
            int wkGreenAnswer;
            int wkBlueAnswer;
            // Re-rolls until the decoy differs from the red target; the blue loop also avoids the
            // green one, so three distinct buttons are coloured.
            do{
                wkGreenAnswer = RandomUtility.getRandomNumberFrom0(24);
            }while(wkGreenAnswer == answerIndex);

            do {
                wkBlueAnswer = RandomUtility.getRandomNumberFrom0(24);
            }while(wkBlueAnswer == answerIndex || wkBlueAnswer == wkGreenAnswer);
            btnAnswer[wkGreenAnswer].setBackgroundColor(Color.rgb(0, 255, 0));
            btnAnswer[wkBlueAnswer].setBackgroundColor(Color.rgb(0, 0, 255));
        } else if(this.touchCount > 9){
            int wkGreenAnswer;
            do{
                wkGreenAnswer = RandomUtility.getRandomNumberFrom0(24);
            }while(wkGreenAnswer == answerIndex);
            btnAnswer[wkGreenAnswer].setBackgroundColor(Color.rgb(0, 255, 0));
        }
    }

    /**
     * Non-cancelable start prompt. Its OK handler draws the board, then sets startDatetime, then
     * starts the loop, so the first update measures from the moment play begins.
     */
    private void showDialog() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle("");
        alertDlg.setMessage(getString(R.string.msg_text_game6_start));
        alertDlg.setPositiveButton(getString(R.string.btn_text_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int btnId) {
                        settingGame();
                        startDatetime = System.currentTimeMillis();
                        loopEngine.start();
                    }
                });

        // ダイアログをキャンセルできないようにする
        alertDlg.setCancelable(false);
        alertDlg.create().show(); // ダイアログを表示
    }

    // 終了処理
    private void finishGame(){
        int score;
        // Each net correct press is worth 20 points, capped at 1000: 12 net presses give 240, and
        // 50 or more give 1000.
        score = touchCount * 20;

        // 1000点でカンスト
        if(score > 1000){
            score = 1000;
        }

        // Single play saves one result. Continuous play first replaces this game's work row; the
        // daily copy that follows reads the work table, so this order is what puts this score into
        // the daily total.
        if(Constraints.PARAM_KEY_MODE_SINGLE.equals(mode)) {
            // 単独プレイの場合
            executeInsertReport(GAME_NO, score);
        } else {
            // 継続プレイの場合
            executeInsertReportWK(GAME_NO, score);
            executeInsertReportDaily();
        }

        Intent intent;
        if(Constraints.PARAM_KEY_MODE_SINGLE.equals(mode)) {
            intent = new Intent(this, Screen4ResultOneActivity.class);
        } else {
            intent = new Intent(this, Screen4ResultSumActivity.class);
        }
        intent.putExtra(Constraints.PARAM_KEY_MODE, mode);
        intent.putExtra(Constraints.PARAM_KEY_GAME_NO, GAME_NO);
        intent.putExtra(Constraints.PARAM_KEY_SCORE, score);
        // finish() closes this game screen once the result screen has been launched.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Called by LoopEngine; remaining = limitSecond*1000 − elapsed. With 17,600 ms elapsed, 2,400
     * ms remain; 2400/1000 = 2, so the text turns red and reads 02.400.
     */
    public void update(){
        long nowDatetime;
        long timeDiff;

        nowDatetime = System.currentTimeMillis();

        timeDiff = nowDatetime - startDatetime;

        timeDiff = limitSecond * 1000 - timeDiff;
        if(timeDiff <=0){
            // isFinish blocks further presses and stop() turns the next queued tick into a no-op,
            // so finishGame runs once.
            isFinish = true;
            txtLimitSecondV.setText(Constraints.MIN_SECOND_VALUE);
            loopEngine.stop();
            soundVibrate(vibrator, 2);
            finishGame();
        } else {
            if((timeDiff / 1000) <= 2){
                txtLimitSecondV.setTextColor(Color.rgb(255, 0, 0));
            }
            timeString = new SimpleDateFormat("ss.SSS").format(timeDiff);
            txtLimitSecondV.setText(timeString);
        }

    }

    /**
     * ループエンジン
     *
     */
    class LoopEngine extends Handler {
        /**
         * Checked on each message, so the chain of delayed messages ends one tick after stop.
         */
        private boolean isUpdate;

        public void start() {
            isUpdate = true;
            // Calls handleMessage directly so the first tick runs at once, and that tick posts the
            // following ones.
            handleMessage(new Message());
        }

        public void stop() {
            isUpdate = false;
        }

        @Override
        public void handleMessage(Message msg) {
            // Removing pending what-0 messages first keeps a single chain alive if start is called
            // while a tick is queued.
            removeMessages(0);
            if (isUpdate) {
                /* 主な処理 */
                update();
                // Reposts itself 10 ms later; the real interval also includes update's own run
                // time.
                sendMessageDelayed(obtainMessage(0), 10);
            }
        }
    }
}
