/*
 * Tests the report, settings and info screens, each reached from the title screen by its button
 * label. The report tests seed REPORT_DAILY and REPORT_MAX with store, then drive the year, month
 * and game spinners and read the per-day rows. The settings test toggles buttons and checks both
 * the saved preferences and the Settings flags that a new title screen loads. The info test checks
 * the version and the history list, and both report and info must finish on the home button.
 */
package jp.caldelix.improvedva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

import jp.caldelix.improvedva.settings.Settings;
import jp.caldelix.improvedva.utils.MySQLHelper;

/**
 * The report, settings and info screens, each opened from the title screen's button.
 */
public class ReportSettingsInfoTest extends AppTestBase {

    private Screen5ReportActivity openReport() throws Exception {
        Screen1MainActivity title = startTitle();
        press(title, "Report");
        return next(title, Screen5ReportActivity.class);
    }

    /**
     * setSelection alone does not update the rows, so idle runs the spinner's listener.
     */
    private void choose(Screen5ReportActivity report, int spinner, int position) {
        ((Spinner) report.findViewById(spinner)).setSelection(position);
        idle();
    }

    private int visibility(Screen5ReportActivity report, String name) {
        return report.findViewById(id(name)).getVisibility();
    }

    @Test
    public void reportShowsTheStoredDaysOfTheMonthForTheTotalOrAGame() throws Exception {
        // Totals (game_id 0) on days 1 and 2 and a game-3 best on day 2; day 3 has no row.
        store(MySQLHelper.TABLE_NAME_REPORT_DAILY, 0, 1, 4321);
        store(MySQLHelper.TABLE_NAME_REPORT_DAILY, 0, 2, 75);
        store(MySQLHelper.TABLE_NAME_REPORT_MAX, 3, 2, 900);
        Screen5ReportActivity report = openReport();
        Calendar today = Calendar.getInstance();
        // Today's year minus 2018 must be the year spinner's position, and the month spinner is
        // 0-based like Calendar.MONTH.
        assertEquals(today.get(Calendar.YEAR) - 2018, ((Spinner) report.findViewById(R.id.spinnerYYYY)).getSelectedItemPosition());
        assertEquals(today.get(Calendar.MONTH), ((Spinner) report.findViewById(R.id.spinnerMM)).getSelectedItemPosition());

        assertEquals("4321", text(report, R.id.txtScore01));
        // Scores are zero-padded to four digits, so 75 shows as 0075.
        assertEquals("0075", text(report, R.id.txtScore02));
        ProgressBar bar = report.findViewById(R.id.progBar01);
        assertEquals(4321, bar.getProgress());
        // The total's bar tops out at 6000, six games of 1000.
        assertEquals(6000, bar.getMax());
        // A day with no row keeps its day label but hides its score and bar.
        assertEquals(View.VISIBLE, visibility(report, "txtDay03"));
        assertEquals(View.INVISIBLE, visibility(report, "txtScore03"));
        assertEquals(View.INVISIBLE, visibility(report, "progBar03"));

        // Position 3 switches to game 3's rows from REPORT_MAX, so the day-1 total disappears.
        choose(report, R.id.spinnerGames, 3);
        assertEquals(View.INVISIBLE, visibility(report, "txtScore01"));
        assertEquals("0900", text(report, R.id.txtScore02));
        // A single game's bar tops out at 1000.
        assertEquals(1000, ((ProgressBar) report.findViewById(R.id.progBar02)).getMax());

        shadowOf(report).clickMenuItem(android.R.id.home);
        assertTrue(report.isFinishing());
    }

    @Test
    public void reportHidesTheRowsPastTheEndOfAShortMonth() throws Exception {
        Screen5ReportActivity report = openReport();
        // Position 3 is April, which has 30 days, so row 31 is hidden.
        choose(report, R.id.spinnerMM, 3);
        assertEquals(View.VISIBLE, visibility(report, "txtDay30"));
        assertEquals("30", text(report, id("txtDay30")));
        assertEquals(View.INVISIBLE, visibility(report, "txtDay31"));
    }

    @Test
    public void settingsAreSavedAndReadBackByTheNextTitleScreen() throws Exception {
        Screen1MainActivity title = startTitle();
        press(title, "Settings");
        Screen7SettingActivity settings = next(title, Screen7SettingActivity.class);
        // Sound starts on.
        assertTrue(((ToggleButton) settings.findViewById(R.id.btnSound)).isChecked());
        press(settings, R.id.btnSound);
        // Turning sound off pauses the player rather than stopping it, so turning it on starts it
        // again.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(settings.mMediaPlayer).getState());
        press(settings, R.id.btnSound);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(settings.mMediaPlayer).getState());
        // The third press leaves sound off, then vibrate is turned off.
        press(settings, R.id.btnSound);
        press(settings, R.id.btnVibrate);
        SharedPreferences saved = context.getSharedPreferences("ImproveDVASettings", Context.MODE_PRIVATE);
        assertFalse(saved.getBoolean("music", true));
        assertFalse(saved.getBoolean("vibrate", true));
        // Effect was never pressed, so no key is written for it.
        assertFalse(saved.contains("effect"));

        startTitle();
        // A new title screen loads the saved flags into Settings, and the missing effect key falls
        // back to on.
        assertFalse(Settings.isEnableSound || Settings.isEnableVibrate);
        assertTrue(Settings.isEnableEffect);
    }

    @Test
    public void infoShowsTheVersionAndTheHistoryNewestFirst() throws Exception {
        Screen1MainActivity title = startTitle();
        press(title, "Info");
        Screen9InfoActivity info = next(title, Screen9InfoActivity.class);
        assertEquals("1.1.2", text(info, R.id.txtInfoVersionV));
        ListView history = info.findViewById(R.id.listHistory);
        // Eight history entries, newest (1.1.2) at 0 and oldest (1.0.0) at 7.
        assertEquals(8, history.getAdapter().getCount());
        assertEquals(context.getString(R.string.history_1_1_2), history.getAdapter().getItem(0));
        assertEquals(context.getString(R.string.history_1_0_0), history.getAdapter().getItem(7));
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }
}
