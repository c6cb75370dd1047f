/*
 * Plays the whole daily test through AppTestBase's helpers. The title screen's "Daily test" button
 * opens game 1 in test mode, and each game is played by its playGame helper. Each result screen's
 * again button, labelled as next game, leads into the following game through nextGame, and game 6
 * goes straight to the summary. The summary's seven scores are then matched against REPORT_DAILY,
 * and a day that already has a row must refuse a second test.
 */
package jp.caldelix.improvedva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import jp.caldelix.improvedva.utils.MySQLHelper;

/**
 * The daily test: games 1 to 6 in a row from the title screen's test button, to the summary.
 */
public class DailyTestTest extends AppTestBase {

    /** From a result screen in test mode: "next game" opens the game after it, still in test mode. */
    private <T extends Screen3GameBasicActivity> T nextGame(Activity result, Class<T> cls) {
        // The same button replays a game in single mode, so its label is checked before pressing
        // it to catch a result screen that lost test mode.
        assertEquals(context.getString(R.string.btn_text_next_game), text(result, R.id.btnAgain));
        press(result, R.id.btnAgain);
        T game = next(result, cls);
        // Each hop of the chain is checked to pass test mode on, not only the first one.
        assertEquals("test", game.mode);
        return game;
    }

    @Test
    public void sixGamesInARowEndInTheSummaryOfTheDay() throws Exception {
        Screen1MainActivity title = startTitle();
        press(title, "Daily test");
        Screen3Game1Activity game1 = next(title, Screen3Game1Activity.class);
        assertEquals("test", game1.mode);
        playGame1(game1);
        // Game 1 ends on the five-time result screen, and games 2 to 5 on the one-score result
        // screen.
        Screen3Game2Activity game2 = nextGame(next(game1, Screen4ResultFiveActivity.class), Screen3Game2Activity.class);
        playGame2(game2);
        Screen3Game3Activity game3 = nextGame(next(game2, Screen4ResultOneActivity.class), Screen3Game3Activity.class);
        playGame3(game3);
        Screen3Game4Activity game4 = nextGame(next(game3, Screen4ResultOneActivity.class), Screen3Game4Activity.class);
        playGame4(game4);
        Screen3Game5Activity game5 = nextGame(next(game4, Screen4ResultOneActivity.class), Screen3Game5Activity.class);
        playGame5(game5);
        Screen3Game6Activity game6 = nextGame(next(game5, Screen4ResultOneActivity.class), Screen3Game6Activity.class);
        // Seven hits give 7 * 20 = 140, the game-6 score that the sum check below counts on.
        playGame6(game6, 7);
        Screen4ResultSumActivity sum = next(game6, Screen4ResultSumActivity.class);

        // shown[0] is the total and shown[1..6] are the six game scores, in the order of ids.
        int[] shown = new int[7];
        int[] ids = {R.id.txtTotalScoreV, R.id.txtScore1, R.id.txtScore2, R.id.txtScore3,
                R.id.txtScore4, R.id.txtScore5, R.id.txtScore6};
        for (int i = 0; i < 7; i++) {
            shown[i] = Integer.parseInt(text(sum, ids[i]));
        }
        // Ordering by game_id puts the total first, as long as it is stored under game_id 0 (the
        // value the second test's store call uses), followed by games 1 to 6.
        assertArrayEquals(shown, query("SELECT score FROM REPORT_DAILY ORDER BY game_id"));
        // Games 2 to 5 are played without error for 1000 each and game 6 gives 140, so only game
        // 1's clock-bound score comes from the screen, e.g. 985 + 4000 + 140 = 5125.
        assertEquals(shown[1] + 4 * 1000 + 7 * 20, shown[0]);
        // the test stores nothing as single plays
        assertEquals(0, query("SELECT score FROM REPORT_ALL").length + query("SELECT score FROM REPORT_MAX").length);

        press(sum, "Title");
        // Only the started intent is checked; no new title activity is built.
        assertEquals(Screen1MainActivity.class.getName(), shadowOf(sum).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondTestOnTheSameDayIsRefused() throws Exception {
        // A game_id 0 row dated today is enough to mark the day as tested; its score plays no
        // part.
        store(MySQLHelper.TABLE_NAME_REPORT_DAILY, 0, Calendar.getInstance().get(Calendar.DATE), 3000);

        Screen1MainActivity title = startTitle();
        press(title, "Daily test");
        assertEquals(context.getString(R.string.msg_text_already_tested), ShadowToast.getTextOfLatestToast());
        // Refused means a toast and no started activity at all.
        assertNull(shadowOf(title).getNextStartedActivity());
    }
}
