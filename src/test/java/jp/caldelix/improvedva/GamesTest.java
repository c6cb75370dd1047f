/*
 * Plays each of the six games once in single mode with AppTestBase's play helpers, then checks its
 * result screen and stored rows through checkResult. Games 2 to 5 are played without a mistake and
 * must score the full 1000. Game 1 depends on the clock and is only bounded, and game 6 scores 20
 * per hit.
 */
package jp.caldelix.improvedva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each game played alone: from the title screen's button through its start dialog and real
 * presses to its result screen, and the rows it stores.
 */
public class GamesTest extends AppTestBase {

    /** The score that the result screen shows, checked against the single-mode rows of today. */
    private int checkResult(android.app.Activity result, int gameNo, int titleId) {
        // The title catches a result screen opened for the wrong game.
        assertEquals(context.getString(titleId), text(result, R.id.txtGameV));
        int score = Integer.parseInt(text(result, R.id.txtScoreV));
        String game = String.valueOf(gameNo);
        // On a fresh database this is the day's first play, so its REPORT_ALL row has order_no 1.
        assertArrayEquals(new int[] {score}, query("SELECT score FROM REPORT_ALL WHERE game_id = ? AND order_no = 1", game));
        // With one play, the kept best equals the shown score.
        assertArrayEquals(new int[] {score}, query("SELECT score FROM REPORT_MAX WHERE game_id = ?", game));
        // In single mode the button reads again, not next game.
        assertEquals(context.getString(R.string.btn_text_again), text(result, R.id.btnAgain));
        return score;
    }

    @Test
    public void game1PlaysFiveRoundsToTheResultWithItsTimes() throws Exception {
        Screen3Game1Activity game = open(R.id.btnGotoGame1, Screen3Game1Activity.class);
        playGame1(game);
        Screen4ResultFiveActivity result = next(game, Screen4ResultFiveActivity.class);
        int score = checkResult(result, 1, R.string.title_activity_screen3_game1);
        // Five rounds at up to 200 each, so above 950 means every stop landed close to its target.
        assertTrue("five stops near their targets: " + score, score > 950);
        // The fifth time is shown as seconds with three decimals, e.g. 5.000.
        assertTrue(text(result, R.id.txtTime5).matches("[4-7]\\.\\d{3}"));
        // again: the same game, still alone
        press(result, R.id.btnAgain);
        // Again replays the same game and keeps it in single mode.
        assertEquals("single", next(result, Screen3Game1Activity.class).mode);
    }

    @Test
    public void game2PlaysTenRoundsStoppedOnTheArrow() throws Exception {
        Screen3Game2Activity game = open(R.id.btnGotoGame2, Screen3Game2Activity.class);
        playGame2(game);
        assertEquals(1000, checkResult(next(game, Screen4ResultOneActivity.class), 2, R.string.title_activity_screen3_game2));
    }

    @Test
    public void game3PlaysTenRoundsCountingTheRed() throws Exception {
        Screen3Game3Activity game = open(R.id.btnGotoGame3, Screen3Game3Activity.class);
        playGame3(game);
        assertEquals(1000, checkResult(next(game, Screen4ResultOneActivity.class), 3, R.string.title_activity_screen3_game3));
    }

    @Test
    public void game4PlaysTenRoundsPressingTheOrderBack() throws Exception {
        Screen3Game4Activity game = open(R.id.btnGotoGame4, Screen3Game4Activity.class);
        playGame4(game);
        assertEquals(1000, checkResult(next(game, Screen4ResultOneActivity.class), 4, R.string.title_activity_screen3_game4));
    }

    @Test
    public void game5PlaysTenRoundsPressingTheFlashedDigits() throws Exception {
        Screen3Game5Activity game = open(R.id.btnGotoGame5, Screen3Game5Activity.class);
        playGame5(game);
        assertEquals(1000, checkResult(next(game, Screen4ResultOneActivity.class), 5, R.string.title_activity_screen3_game5));
    }

    @Test
    public void game6PlaysTwentySecondsOfTaps() throws Exception {
        Screen3Game6Activity game = open(R.id.btnGotoGame6, Screen3Game6Activity.class);
        playGame6(game, 12);
        // 12 hits at 20 each give 240.
        assertEquals(240, checkResult(next(game, Screen4ResultOneActivity.class), 6, R.string.title_activity_screen3_game6));
    }
}
