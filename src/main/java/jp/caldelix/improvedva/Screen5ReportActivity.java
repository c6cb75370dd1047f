/*
 * Shows one month of scores for the fixed user 1, one row per day, each with a day label, a
 * four-digit score and a progress bar. Three spinners choose the year (position 0 is 2018), the
 * month (position 0 is January) and the game: position 0 reads REPORT_DAILY and any other position
 * reads REPORT_MAX for that game id. onCreate binds the 31 row views into index arrays, preselects
 * the current year and month, and registers listeners that rebuild the selection from all three
 * spinners and call getReportData. It then loads the current month for game 0 directly.
 */
package jp.caldelix.improvedva;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import jp.caldelix.improvedva.utils.MySQLHelper;

public class Screen5ReportActivity extends BaseMusic1Activity {

    /**
     * Fixed user id, bound as the first argument of every score query.
     */
    private final int USER_ID = 1;

    private MySQLHelper mySql;

    private Spinner spinnerYYYY;
    private Spinner spinnerMM;
    private Spinner spinnerGames;

    /**
     * Index i holds the views for day i+1. All three arrays need 31 bound entries because
     * getReportData touches every index on each reload.
     */
    private TextView[] txtDay    = new TextView[31];
    private TextView[] txtScore  = new TextView[31];
    private ProgressBar [] progBar = new ProgressBar[31];

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_screen5_report);
        setSupportActionBar (findViewById (R.id.toolbar));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true); //戻る矢印の表示
        getSupportActionBar ().setHomeButtonEnabled (true); //戻る矢印のクリック可否

        mySql = new MySQLHelper (this);

        spinnerYYYY = findViewById (R.id.spinnerYYYY);
        spinnerMM   = findViewById (R.id.spinnerMM);
        spinnerGames = findViewById (R.id.spinnerGames);

        txtDay[0] = findViewById (R.id.txtDay01);
        txtDay[1] = findViewById (R.id.txtDay02);
        txtDay[2] = findViewById (R.id.txtDay03);
        txtDay[3] = findViewById (R.id.txtDay04);
        txtDay[4] = findViewById (R.id.txtDay05);
        txtDay[5] = findViewById (R.id.txtDay06);
        txtDay[6] = findViewById (R.id.txtDay07);
        txtDay[7] = findViewById (R.id.txtDay08);
        txtDay[8] = findViewById (R.id.txtDay09);
        txtDay[9] = findViewById (R.id.txtDay10);
        txtDay[10] = findViewById (R.id.txtDay11);
        txtDay[11] = findViewById (R.id.txtDay12);
        txtDay[12] = findViewById (R.id.txtDay13);
        txtDay[13] = findViewById (R.id.txtDay14);
        txtDay[14] = findViewById (R.id.txtDay15);
        txtDay[15] = findViewById (R.id.txtDay16);
        txtDay[16] = findViewById (R.id.txtDay17);
        txtDay[17] = findViewById (R.id.txtDay18);
        txtDay[18] = findViewById (R.id.txtDay19);
        txtDay[19] = findViewById (R.id.txtDay20);
        txtDay[20] = findViewById (R.id.txtDay21);
        txtDay[21] = findViewById (R.id.txtDay22);
        txtDay[22] = findViewById (R.id.txtDay23);
        txtDay[23] = findViewById (R.id.txtDay24);
        txtDay[24] = findViewById (R.id.txtDay25);
        txtDay[25] = findViewById (R.id.txtDay26);
        txtDay[26] = findViewById (R.id.txtDay27);
        txtDay[27] = findViewById (R.id.txtDay28);
        txtDay[28] = findViewById (R.id.txtDay29);
        txtDay[29] = findViewById (R.id.txtDay30);
        txtDay[30] = findViewById (R.id.txtDay31);

        txtScore[0] = findViewById (R.id.txtScore01);
        txtScore[1] = findViewById (R.id.txtScore02);
        txtScore[2] = findViewById (R.id.txtScore03);
        txtScore[3] = findViewById (R.id.txtScore04);
        txtScore[4] = findViewById (R.id.txtScore05);
        txtScore[5] = findViewById (R.id.txtScore06);
        txtScore[6] = findViewById (R.id.txtScore07);
        txtScore[7] = findViewById (R.id.txtScore08);
        txtScore[8] = findViewById (R.id.txtScore09);
        txtScore[9] = findViewById (R.id.txtScore10);
        txtScore[10] = findViewById (R.id.txtScore11);
        txtScore[11] = findViewById (R.id.txtScore12);
        txtScore[12] = findViewById (R.id.txtScore13);
        txtScore[13] = findViewById (R.id.txtScore14);
        txtScore[14] = findViewById (R.id.txtScore15);
        txtScore[15] = findViewById (R.id.txtScore16);
        txtScore[16] = findViewById (R.id.txtScore17);
        txtScore[17] = findViewById (R.id.txtScore18);
        txtScore[18] = findViewById (R.id.txtScore19);
        txtScore[19] = findViewById (R.id.txtScore20);
        txtScore[20] = findViewById (R.id.txtScore21);
        txtScore[21] = findViewById (R.id.txtScore22);
        txtScore[22] = findViewById (R.id.txtScore23);
        txtScore[23] = findViewById (R.id.txtScore24);
        txtScore[24] = findViewById (R.id.txtScore25);
        txtScore[25] = findViewById (R.id.txtScore26);
        txtScore[26] = findViewById (R.id.txtScore27);
        txtScore[27] = findViewById (R.id.txtScore28);
        txtScore[28] = findViewById (R.id.txtScore29);
        txtScore[29] = findViewById (R.id.txtScore30);
        txtScore[30] = findViewById (R.id.txtScore31);

        progBar[0] = findViewById (R.id.progBar01);
        progBar[1] = findViewById (R.id.progBar02);
        progBar[2] = findViewById (R.id.progBar03);
        progBar[3] = findViewById (R.id.progBar04);
        progBar[4] = findViewById (R.id.progBar05);
        progBar[5] = findViewById (R.id.progBar06);
        progBar[6] = findViewById (R.id.progBar07);
        progBar[7] = findViewById (R.id.progBar08);
        progBar[8] = findViewById (R.id.progBar09);
        progBar[9] = findViewById (R.id.progBar10);
        progBar[10] = findViewById (R.id.progBar11);
        progBar[11] = findViewById (R.id.progBar12);
        progBar[12] = findViewById (R.id.progBar13);
        progBar[13] = findViewById (R.id.progBar14);
        progBar[14] = findViewById (R.id.progBar15);
        progBar[15] = findViewById (R.id.progBar16);
        progBar[16] = findViewById (R.id.progBar17);
        progBar[17] = findViewById (R.id.progBar18);
        progBar[18] = findViewById (R.id.progBar19);
        progBar[19] = findViewById (R.id.progBar20);
        progBar[20] = findViewById (R.id.progBar21);
        progBar[21] = findViewById (R.id.progBar22);
        progBar[22] = findViewById (R.id.progBar23);
        progBar[23] = findViewById (R.id.progBar24);
        progBar[24] = findViewById (R.id.progBar25);
        progBar[25] = findViewById (R.id.progBar26);
        progBar[26] = findViewById (R.id.progBar27);
        progBar[27] = findViewById (R.id.progBar28);
        progBar[28] = findViewById (R.id.progBar29);
        progBar[29] = findViewById (R.id.progBar30);
        progBar[30] = findViewById (R.id.progBar31);

        // 本日の日付を取得
        Calendar calendar = Calendar.getInstance ();
        final int calYYYY = calendar.get (Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding 1 gives the 1 to 12 month used by the
        // queries; the month spinner is then set to position calMM - 1.
        final int calMM = calendar.get (Calendar.MONTH) + 1;

        // The spinner position is the number of years since 2018, so 2021 gives position 3.
        // Earlier years clamp to position 0.
        int y = calYYYY - 2018;
        if (y < 0) {
            y = 0;
        }
        spinnerYYYY.setSelection (y);

        spinnerMM.setSelection (calMM - 1);

        // Each listener reads the current positions of the other two spinners, so a change on any
        // spinner reloads with the full current selection.
        spinnerYYYY.setOnItemSelectedListener (
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                    int yyyy = 2018 + position;
                    int mm = spinnerMM.getSelectedItemPosition() + 1;
                    int gid = spinnerGames.getSelectedItemPosition ();
                    getReportData (yyyy, mm, gid);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
        );

        spinnerMM.setOnItemSelectedListener (
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                    int yyyy = 2018 + spinnerYYYY.getSelectedItemPosition ();
                    int mm = position + 1;
                    int gid = spinnerGames.getSelectedItemPosition ();
                    getReportData (yyyy, mm, gid);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
        );

        spinnerGames.setOnItemSelectedListener (
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                        int yyyy = 2018 + spinnerYYYY.getSelectedItemPosition ();
                        int mm = spinnerMM.getSelectedItemPosition() + 1;
                        int gid = position;
                        getReportData (yyyy, mm, gid);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // Uses the calendar values rather than the spinners, so the first load is the current
        // month for game 0 even when the year was clamped to position 0.
        getReportData (calYYYY, calMM,0);
    }

    /**
     * The up arrow finishes back to the previous screen; any other item goes to the base handling.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean result = true;
        switch (item.getItemId ()) {
            case android.R.id.home:
                finish ();
                break;
            default:
                result = super.onOptionsItemSelected (item);
                break;
        }
        return result;
    }

    /**
     * Rebuilds the month table. It hides all 31 rows, then walks a calendar from day 1 of the
     * chosen month one day at a time and runs one query per day until the month changes. A
     * readable database is fetched on every reload.
     */
    private void getReportData (int yyyy, int mm, int game_id) {
        SQLiteDatabase db = mySql.getReadableDatabase ();

        // 指定年月の1日に設定
        Calendar calendar = Calendar.getInstance ();
        calendar.set (Calendar.YEAR, yyyy);
        calendar.set (Calendar.MONTH, mm - 1);

        calendar.set (Calendar.DAY_OF_MONTH, 1);

        // Hiding every row first clears the previous selection, so days 29 to 31 stay hidden when
        // a shorter month follows a longer one.
        for (int i = 0; i < 31; i++) {
            txtDay[i].setVisibility (View.INVISIBLE);
            txtScore[i].setVisibility (View.INVISIBLE);
            progBar[i].setVisibility (View.INVISIBLE);
        }

        // Day 1 uses the calendar as set, and each later index first adds one day. In a 30-day
        // month, index 30 rolls the calendar to the first of the next month, the month check
        // fails, and the loop stops with row 31 still hidden.
        for (int i = 0; i < 31; i++) {
            int d = i + 1;
            if (d > 1) {
                calendar.add (Calendar.DAY_OF_MONTH, 1);
            }

            if (calendar.get (Calendar.MONTH) + 1 == mm) {
                // -1 marks a day with no stored row; only that day's label becomes visible, and
                // its score and bar stay hidden.
                int score = -1;

                // Both queries take the same five arguments, and game_id is bound even when it is
                // 0.
                String sql = game_id == 0 ?
                        "SELECT score FROM REPORT_DAILY WHERE user_id = ? AND game_id = ? AND yyyy = ? AND mm = ? AND dd = ?"
                        :
                        "SELECT score FROM REPORT_MAX WHERE user_id = ? AND game_id = ? AND yyyy = ? AND mm = ? AND dd = ?";

                Cursor cursor = db.rawQuery (sql, new String[]{
                        String.valueOf (USER_ID),
                        String.valueOf (game_id),
                        String.valueOf (yyyy),
                        String.valueOf (mm),
                        String.valueOf (d),
                });

                if (cursor.moveToFirst ()) {
                    score = cursor.getInt(0);
                }
                cursor.close ();

                txtDay  [i].setVisibility (View.VISIBLE);
                // Scores are capped at the bar maximum, 6000 for game 0 and 1000 otherwise, so a
                // capped day shows the cap rather than the stored value. The text is padded to
                // four digits, so 45 shows as 0045.
                if (score >= 0) {
                    if (game_id == 0) {
                        if (score > 6000) {
                            score = 6000;
                        }
                        progBar [i].setMax (6000);
                    } else {
                        if (score > 1000) {
                            score = 1000;
                        }
                        progBar [i].setMax (1000);
                    }
                    txtScore[i].setVisibility (View.VISIBLE);
                    progBar [i].setVisibility (View.VISIBLE);
                    txtScore[i].setText (String.format ("%04d", score));
                    progBar [i].setProgress (score);
                }
            } else {
                break;
            }
        }
    }
}
