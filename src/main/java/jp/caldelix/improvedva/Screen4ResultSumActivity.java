/*
 * Summarizes the scores stored in the REPORT_WK table for the fixed user 1, showing each row's
 * score in one of six text views and their sum. The mode extra is read and defaulted the same way
 * as on the single result screen. The only way out is executeGotoMain, which starts the main
 * screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this one.
 */
package jp.caldelix.improvedva;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.caldelix.improvedva.constraints.Constraints;
import jp.caldelix.improvedva.utils.MySQLHelper;

public class Screen4ResultSumActivity extends BaseMusic1Activity {

    /**
     * Every query on this screen binds user id 1.
     */
    private final int USER_ID = 1;
    private MySQLHelper mySql;

    private String mode = "";

    private TextView txtScore1;
    private TextView txtScore2;
    private TextView txtScore3;
    private TextView txtScore4;
    private TextView txtScore5;
    private TextView txtScore6;
    private TextView txtTotalScoreV;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_screen4_result_sum);
        setSupportActionBar (findViewById (R.id.toolbar));

        // インテントを取得（値が正しく取得できなければモードは固定でsingleにする。）
        Intent i = getIntent ();
        mode = i.getStringExtra (Constraints.PARAM_KEY_MODE);
        if (mode == null || "".equals (mode)) {
            mode = Constraints.PARAM_KEY_MODE_SINGLE;
        }

        mySql = new MySQLHelper (this);
        SQLiteDatabase db = mySql.getReadableDatabase ();
        final String SQL = "SELECT game_id,score "
                + " FROM REPORT_WK"
                + " WHERE user_id = ?"
                + " ORDER BY game_id";
        Cursor cursor = db.rawQuery (SQL, new String[]{
                String.valueOf (USER_ID),
        });

        // データの取り込み
        int[] score = new int[6];
        int totalScore = 0;
        int index = -1;

        // With no rows, moveToFirst fails, but getCount is 0, so the loop body never reads the
        // cursor and every score shows 0.
        cursor.moveToFirst ();
        for (int j = 0; j < cursor.getCount (); j++) {
            index++;
            score [index] = cursor.getInt (1);
            totalScore += score [index];
            cursor.moveToNext ();
        }

        cursor.close ();

        final TextView txtScore1 = findViewById (R.id.txtScore1);
        final TextView txtScore2 = findViewById (R.id.txtScore2);
        final TextView txtScore3 = findViewById (R.id.txtScore3);
        final TextView txtScore4 = findViewById (R.id.txtScore4);
        final TextView txtScore5 = findViewById (R.id.txtScore5);
        final TextView txtScore6 = findViewById (R.id.txtScore6);
        final TextView txtTotalScoreV = findViewById (R.id.txtTotalScoreV);

        txtScore1.setText (String.valueOf (score [0]));
        txtScore2.setText (String.valueOf (score [1]));
        txtScore3.setText (String.valueOf (score [2]));
        txtScore4.setText (String.valueOf (score [3]));
        txtScore5.setText (String.valueOf (score [4]));
        txtScore6.setText (String.valueOf (score [5]));
        txtTotalScoreV.setText (String.valueOf (totalScore));
    }

    /**
     * メイン画面に戻る。
     * @param v 画面遷移ボタンビュー（使わない）
     */
    public void executeGotoMain (View v) {
        //メイン画面に戻る。
        Intent intent = new Intent (this, Screen1MainActivity.class);
        // Activityの履歴削除フラグ
        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity (intent);
        // Ends this summary after the main screen is started, so Back from the main screen does
        // not reopen it.
        finish ();
    }
}
