/*
 * Shared base for the game screens: it supplies the play mode from the launching Intent, sound and
 * vibration feedback, and the SQLite writes that record a finished game's score. A SoundPool is
 * built and loaded in onResume and released in onPause, so effects play while the screen is
 * resumed. Subclasses must assign mySql before calling any report method. Single play uses
 * executeInsertReport, which appends to REPORT_ALL and keeps the day's best in REPORT_MAX.
 * Continuous play calls executeInsertReportWK and then executeInsertReportDaily, which copies the
 * work table plus a total into REPORT_DAILY.
 */
package jp.caldelix.improvedva;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.caldelix.improvedva.constraints.Constraints;
import jp.caldelix.improvedva.settings.Settings;
import jp.caldelix.improvedva.utils.MySQLHelper;

public class Screen3GameBasicActivity extends BaseMusic2Activity {

    /**
     * Every row written by this class uses user 1.
     */
    private final int USER_ID = 1;
    /**
     * Left unset here; a subclass assigns it in its own onCreate before any report method runs.
     */
    protected MySQLHelper mySql;

    protected Vibrator vibrator;

    // プレイモード
    protected String mode = "";

    /**
     * Epoch milliseconds when play started; subclasses set it and measure elapsed time from it.
     */
    protected long startDatetime = 0;

    /**
     * Latest formatted remaining-time text, written by subclasses' update loops.
     */
    protected String timeString = "";

    // サウンドプール関連
    protected SoundPool mSoundPool;

    // 決定
    private int mSoundIdStop;

    // 中間音
    private int mSoundIdGet;

    // 選択
    private int mSoundIdSelect;

    // 不正解
    private int mSoundIdNg;

    // 正解
    private int mSoundIdOk;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once; callers of soundVibrate pass it back in.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //ストリーム数に応じて作成
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        //あらかじめサウンドをロードしておく
        mSoundIdStop = mSoundPool.load(getApplicationContext(), R.raw.tone_stop, 0);
        // Each load returns the id that play() needs later. The ids are reassigned on every resume
        // because the pool is rebuilt.
        mSoundIdGet= mSoundPool.load(getApplicationContext(), R.raw.tone_get, 0);
        mSoundIdNg= mSoundPool.load(getApplicationContext(), R.raw.tone_ng, 0);
        mSoundIdOk= mSoundPool.load(getApplicationContext(), R.raw.tone_ok, 0);
        mSoundIdSelect= mSoundPool.load(getApplicationContext(), R.raw.tone_select, 0);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases the pool while paused; onResume builds and loads a new one.
        mSoundPool.release();

    }

    /**
     * A missing or empty mode falls back to single play, so later equality checks against the
     * single-mode constant choose the saving path.
     */
    protected void getParameterMode(){
        Intent intent = getIntent();
        mode = intent.getStringExtra(Constraints.PARAM_KEY_MODE);
        if(mode == null || "".equals(mode)) {
            mode = Constraints.PARAM_KEY_MODE_SINGLE;
        }
    }

    /**
     * kind picks the effect: 0 stop, 1 get, 2 wrong, 3 correct, and any other value select. Sound
     * depends only on the effect setting; the 50 ms vibration also needs isHardVibrator.
     */
    protected void soundVibrate(Vibrator vibrator, boolean isHardVibrator, int kind){
        if(Settings.isEnableEffect){
            // 効果音再生
            if(kind == 0){
                mSoundPool.play(mSoundIdStop, 1f, 1f, 0, 0, 1f);
            } else if(kind == 1){
                mSoundPool.play(mSoundIdGet, 1f, 1f, 0, 0, 1f);
            } else if(kind == 2){
                mSoundPool.play(mSoundIdNg, 1f, 1f, 0, 0, 1f);
            } else if(kind == 3) {
                mSoundPool.play(mSoundIdOk, 1f, 1f, 0, 0, 1f);
            } else {
                mSoundPool.play(mSoundIdSelect, 1f, 1f, 0, 0, 1f);
            }
        }

        if(Settings.isEnableVibrate && isHardVibrator) {
            // バイブレーション設定
            vibrator.vibrate(50);
        }
    }
    /**
     * Shorthand that always lets vibration happen when the setting allows it.
     */
    protected void soundVibrate(Vibrator vibrator, int kind){
        soundVibrate(vibrator, true, kind);
    }

    /**
     * The order number and the best-score check are read before the transaction opens. The
     * REPORT_ALL insert and any REPORT_MAX replacement then commit together. It returns true in
     * every case.
     */
    protected boolean executeInsertReport(int game_id, int score){
        // レポートのデータを登録する
        final SQLiteDatabase db = mySql.getReadableDatabase();

        Calendar calendar = Calendar.getInstance();
        int yyyy = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so +1 stores January as 1.
        int mm = calendar.get(Calendar.MONTH) + 1;
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        // Taken once so the REPORT_ALL and REPORT_MAX rows carry the same timestamp text.
        String date_time = getDateTime();

        final int newOrder = getNewOrderNo(USER_ID, game_id, yyyy, mm, dd);

        final boolean isUpdateMax = isMaxScore(USER_ID, game_id, yyyy, mm, dd, score);

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("user_id", USER_ID);
        values.put("game_id", game_id);
        values.put("yyyy", yyyy);
        values.put("mm", mm);
        values.put("dd", dd);
        values.put("order_no", newOrder);
        values.put("score", score);
        values.put("date_time", date_time);
        db.insert("REPORT_ALL", null, values);

        // REPORT_MAX keeps one row per user, game and day: the old row is deleted before the new
        // best is inserted.
        if(isUpdateMax){
            db.delete("REPORT_MAX", "user_id = ? AND game_id = ? AND yyyy = ? AND mm = ? AND dd = ?",
                    new String[] {
                            String.valueOf(USER_ID),
                            String.valueOf(game_id),
                            String.valueOf(yyyy),
                            String.valueOf(mm),
                            String.valueOf(dd)}
            );

            values = new ContentValues();
            values.put("user_id", USER_ID);
            values.put("game_id", game_id);
            values.put("yyyy", yyyy);
            values.put("mm", mm);
            values.put("dd", dd);
            values.put("score", score);
            values.put("date_time", date_time);
            db.insert("REPORT_MAX", null, values);

        }

        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();

        return true;
    }

    /**
     * Next sequence number for the day. With no rows, MAX yields NULL, read here as 0, so the
     * first game gets 1; after three games it returns 4.
     */
    private int getNewOrderNo(int user_id, int game_id, int yyyy, int mm, int dd){
        final SQLiteDatabase db = mySql.getReadableDatabase();

        Cursor cur;
        cur =  db.rawQuery("SELECT MAX(order_no) FROM REPORT_ALL WHERE user_id = ? AND game_id = ? AND yyyy = ? AND mm = ? AND dd = ?",
                    new String[] {
                            String.valueOf(user_id),
                            String.valueOf(game_id),
                            String.valueOf(yyyy),
                            String.valueOf(mm),
                            String.valueOf(dd)}
            );

        int order_no = 0;
        if (cur.moveToFirst()) {
            order_no = cur.getInt(0);
        }

        cur.close();

        return order_no + 1;
    }

    /**
     * Looks only for a stored best strictly greater than score. With a stored 300 and a new 240, a
     * row is found and it returns false. With a new 300, nothing is greater, so it returns true
     * and the tie replaces the row with a newer date_time.
     */
    private boolean isMaxScore(int user_id, int game_id, int yyyy, int mm, int dd, int score){
        final SQLiteDatabase db = mySql.getReadableDatabase();

        Cursor cur;
        cur =  db.rawQuery("SELECT score FROM REPORT_MAX WHERE user_id = ? AND game_id = ? AND yyyy = ? AND mm = ? AND dd = ? AND score > ?",
                    new String[] {
                            String.valueOf(user_id),
                            String.valueOf(game_id),
                            String.valueOf(yyyy),
                            String.valueOf(mm),
                            String.valueOf(dd),
                            String.valueOf(score)}
            );

        int max_score = 0;
        if (cur.moveToFirst()) {
            max_score = cur.getInt(0);
        }

        cur.close();

        if(max_score > 0 ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps at most one work row per game for this user. The delete and insert share one
     * transaction, so a replayed game's score is replaced rather than added.
     */
    protected boolean executeInsertReportWK(int game_id, int score){

        final SQLiteDatabase db = mySql.getReadableDatabase();

        String date_time = getDateTime();

        db.beginTransaction();

        // 同じゲームのデータがあれば削除する
        db.delete("REPORT_WK", "user_id = ? AND game_id = ?",
                new String[]{String.valueOf(USER_ID), String.valueOf(game_id)}
                );

        ContentValues values = new ContentValues();
        values.put("user_id", USER_ID);
        values.put("game_id", game_id);
        values.put("score", score);
        values.put("date_time", date_time);
        db.insert("REPORT_WK", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();

        return true;
    }

    /**
     * Copies every REPORT_WK row of this user into REPORT_DAILY under today's date, then adds a
     * row with game_id 0 holding their sum. Scores of 500, 300 and 200 give three game rows plus a
     * 0 row of 1000.
     */
    protected boolean executeInsertReportDaily(){
        // レポートのデータを登録する
        final SQLiteDatabase db = mySql.getReadableDatabase();

        Calendar calendar = Calendar.getInstance();
        int yyyy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH) + 1;
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        String date_time = getDateTime();

        ContentValues values;

        Cursor cur;
        cur =  db.rawQuery("SELECT game_id,score  FROM REPORT_WK WHERE user_id = ? ORDER BY game_id",
                new String[] {
                        String.valueOf(USER_ID)
                    }
                );

        int i;
        // Sized for six games, so REPORT_WK must hold at most six rows for this user.
        int[] game_id_list = new int[6];
        int[] score_list = new int[6];

        int total_score = 0;

        cur.moveToFirst();
        // i ends as the last filled index, or -1 when the work table is empty; in that case only
        // the total row, with score 0, is written.
        i = -1;
        for(int j = 0; j < cur.getCount(); j++){
            i++;
            game_id_list[i] = cur.getInt(0);
            score_list[i] = cur.getInt(1);
            total_score = total_score + score_list[i];

            cur.moveToNext();
        }

        cur.close();

        db.beginTransaction();

        for(int j = 0; j <= i; j++) {
            values = new ContentValues();
            values.put("user_id", USER_ID);
            values.put("game_id", game_id_list[j]);
            values.put("yyyy", yyyy);
            values.put("mm", mm);
            values.put("dd", dd);
            values.put("score", score_list[j]);
            values.put("date_time", date_time);
            db.insert("REPORT_DAILY", null, values);
        }

        values = new ContentValues();
        values.put("user_id", USER_ID);
        values.put("game_id", 0);
        values.put("yyyy", yyyy);
        values.put("mm", mm);
        values.put("dd", dd);
        values.put("score", total_score);
        values.put("date_time", date_time);
        db.insert("REPORT_DAILY", null, values);


        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();

        return true;
    }

    /**
     * Formats the current time with the pattern held in the format_date_time string resource.
     */
    private String getDateTime() {
        Calendar calendar= Calendar.getInstance();
        SimpleDateFormat dateFormat= new SimpleDateFormat(getString(R.string.format_date_time) );
        return dateFormat.format(calendar.getTime());
    }

}
