/*
 * Checks each game's scoring rules by mixing right, wrong and late inputs and comparing the shown
 * score with the arithmetic those inputs imply. Each test opens one game from the title screen and
 * closes its start dialog with pressOk. It then plays through AppTestBase's helpers and moves the
 * game clock with elapse to force a time-out, after which score follows the game to its result
 * screen. The last tests read stored rows with query, and the sound and vibration shadows under
 * both saved settings.
 */
package jp.caldelix.improvedva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/**
 * The rules that the scores rest on: right against wrong presses, time-outs, the rows a play
 * stores, and the effects that follow the settings.
 */
public class GameRulesTest extends AppTestBase {

    /**
     * Call this only after the game has ended, because next asserts that the one-score result
     * screen is what was started.
     */
    private int score(Screen3GameBasicActivity game) {
        return Integer.parseInt(text(next(game, Screen4ResultOneActivity.class), R.id.txtScoreV));
    }

    @Test
    public void game1ScoresNothingASecondOffAndEndsAtTenSeconds() throws Exception {
        Screen3Game1Activity game = open(R.id.btnGotoGame1, Screen3Game1Activity.class);
        // The start dialog's message must name round 1.
        assertTrue(pressOk().contains("1"));
        // Only the label's first character is read, so the whole seconds of a one-digit target are
        // taken off the start time.
        game.startDatetime -= 1000L * Integer.parseInt(text(game, R.id.txtTargetSecondV).substring(0, 1));
        press(game, "Stop");
        // Read after the first stop, so this is round 2's target.
        int target = Integer.parseInt(text(game, R.id.txtTargetSecondV).substring(0, 1));
        pressOk();
        // Stopping 1.5 s past the target is the second off that must score nothing.
        game.startDatetime -= 1000L * target + 1500;
        press(game, "Stop");
        pressOk();
        // With no third stop, moving the clock 10 s ends the game from its loop, so rounds 3 to 5
        // never run.
        elapse(game, 10_000);
        Screen4ResultFiveActivity result = next(game, Screen4ResultFiveActivity.class);
        int score = Integer.parseInt(text(result, R.id.txtScoreV));
        // A round is worth at most 200, so a score above 190 shows the first stop alone scored and
        // the late stop added nothing.
        assertTrue("only the first stop scores: " + score, score > 190 && score <= 200);
        // Time 2 is the late stop, e.g. target 5 stopped at 6.5 s starts with 6.
        assertTrue(text(result, R.id.txtTime2).startsWith(String.valueOf(target + 1)));
        // Round 3 never ran, so its time is blank.
        assertEquals("", text(result, R.id.txtTime3));
    }

    @Test
    public void game2ScoresLessOffTheArrowAndEndsAfterTenSeconds() throws Exception {
        Screen3Game2Activity game = open(R.id.btnGotoGame2, Screen3Game2Activity.class);
        pressOk();
        // The offset goes to the right of the arrow unless that would pass column 30; in that case
        // stopGame2At mirrors it to the left.
        stopGame2At(game, 3);
        stopGame2At(game, 1);
        // After two stops the counter shows round 3; the trailing space is part of the label.
        assertEquals("3 / 10 ", text(game, R.id.txtGameCountV));
        elapse(game, 10_000);
        int score = score(game);
        // The 3-off stop scores nothing, so the whole score comes from the 1-off stop, with slack
        // for the clock.
        assertTrue("three off scores nothing, one off less than 100: " + score, score >= 55 && score <= 84);
    }

    @Test
    public void game3LightsVanishAndAWrongCountScoresNothing() throws Exception {
        Screen3Game3Activity game = open(R.id.btnGotoGame3, Screen3Game3Activity.class);
        pressOk();
        // Round 1 is answered right, which is worth 100.
        press(game, id(String.format("btnAnswer%02d", countRed(game))));
        int red = countRed(game);
        elapse(game, 700);
        // 700 ms into a round all the lights are gone, so the count must be read before this.
        assertEquals(0, countRed(game));
        // Any count other than red is wrong; at 10 it steps down to 9 so the button number stays
        // in range.
        press(game, id(String.format("btnAnswer%02d", red == 10 ? 9 : red + 1)));
        elapse(game, 5000);
        // The wrong answer and the time-out add nothing to the first round's 100.
        assertEquals(100, score(game));
    }

    @Test
    public void game4IgnoresPressesWhileShowingAndAWrongPressEndsTheRound() throws Exception {
        Screen3Game4Activity game = open(R.id.btnGotoGame4, Screen3Game4Activity.class);
        pressOk();
        // This press comes while the order is still being lit and must not count as an answer.
        press(game, R.id.btn01);
        int[] order = watchGame4(game);
        press(game, id(String.format("btn%02d", order[0] + 1)));
        press(game, id(String.format("btn%02d", order[1] + 1)));
        // The third press repeats the first cell, which ends round 1 as wrong and moves the
        // counter to round 2.
        press(game, id(String.format("btn%02d", order[0] + 1)));
        assertEquals("2 / 10", text(game, R.id.txtGameCountV));
        watchGame4(game);
        elapse(game, 7000);
        // Round 2 is watched but never answered, so the 40 comes from the two right presses at 20
        // each.
        assertEquals(40, score(game));
    }

    /**
     * Returns the smallest digit not flashed, so pressing it is always wrong.
     */
    private int notAsked(Set<Integer> digits) {
        int wrong = 0;
        while (digits.contains(wrong)) {
            wrong++;
        }
        return wrong;
    }

    @Test
    public void game5AWrongPressEndsTheRoundAndTheTimeEndsTheGame() throws Exception {
        Screen3Game5Activity game = open(R.id.btnGotoGame5, Screen3Game5Activity.class);
        pressOk();
        Set<Integer> digits = watchGame5(game);
        int wrong = notAsked(digits);
        for (int digit : digits) {
            press(game, id("btnAnswer" + digit));
            // Stops at the first press that disables its button, which is taken as the sign of a
            // right answer, and follows it with a wrong digit.
            if (!game.findViewById(id("btnAnswer" + digit)).isEnabled()) {
                press(game, id("btnAnswer" + wrong));
                break;
            }
        }
        assertEquals("2 / 10", text(game, R.id.txtGameCountV));
        elapse(game, 8000);
        // The 20 is round 1's, since round 2 ran out unanswered after 8 s.
        assertEquals(20, score(game));
    }

    @Test
    public void game5AsksEveryDigit() throws Exception {
        Screen3Game5Activity game = open(R.id.btnGotoGame5, Screen3Game5Activity.class);
        Set<Integer> asked = new HashSet<>();
        // Up to five games of ten rounds each, stopping as soon as all ten digits have been seen.
        for (int round = 0; round < 50 && asked.size() < 10; round++) {
            // Every tenth round the previous game has ended, so it is restarted from its result
            // screen and the new start dialog is closed.
            if (round % 10 == 0) {
                if (round > 0) {
                    Screen4ResultOneActivity result = next(game, Screen4ResultOneActivity.class);
                    press(result, R.id.btnAgain);
                    game = next(result, Screen3Game5Activity.class);
                }
                pressOk();
            }
            Set<Integer> digits = watchGame5(game);
            asked.addAll(digits);
            int wrong = notAsked(digits);
            // A wrong press ends each round at once, so rounds move on without the digits being
            // pressed back.
            press(game, id("btnAnswer" + wrong));
        }
        assertEquals(10, asked.size());
    }

    private int count(Screen3Game6Activity game, int color) {
        int n = 0;
        for (int i = 1; i <= 25; i++) {
            n += colorOf(game, String.format("btn%02d", i)) == color ? 1 : 0;
        }
        return n;
    }

    /**
     * Taps the red target for a hit, otherwise the grey cell for a miss; cellOf returns the
     * lowest-numbered match.
     */
    private void tap(Screen3Game6Activity game, boolean hit) {
        int red = cellOf(game, Color.rgb(255, 0, 0));
        int grey = cellOf(game, Color.rgb(156, 156, 156));
        press(game, id(String.format("btn%02d", (hit ? red : grey) + 1)));
    }

    @Test
    public void game6MissesTakeThreeHitsBackAndDecoysJoin() throws Exception {
        Screen3Game6Activity game = open(R.id.btnGotoGame6, Screen3Game6Activity.class);
        pressOk();
        // This miss comes with no hits yet, and the final 17 shows it took nothing away.
        tap(game, false);
        for (int i = 1; i <= 20; i++) {
            tap(game, true);
            int green = Color.rgb(0, 255, 0);
            // A green decoy shows from the 10th hit and a blue one from the 20th.
            assertEquals("green after " + i, i >= 10 ? 1 : 0, count(game, green));
            assertEquals("blue after " + i, i >= 20 ? 1 : 0, count(game, Color.rgb(0, 0, 255)));
        }
        tap(game, false);
        // The miss after 20 hits removes the blue decoy.
        assertEquals(0, count(game, Color.rgb(0, 0, 255)));
        elapse(game, 20_000);
        // 20 hits less 3 for the second miss leaves 17, at 20 points each.
        assertEquals(17 * 20, score(game));
    }

    @Test
    public void eachPlayOfTheDayGetsARowAndTheBestIsKept() throws Exception {
        Screen3Game6Activity game = open(R.id.btnGotoGame6, Screen3Game6Activity.class);
        // Three plays in a row through the again button; the game reached after the last play is
        // never played.
        for (int hits : new int[] {1, 3, 0}) {
            playGame6(game, hits);
            Screen4ResultOneActivity result = next(game, Screen4ResultOneActivity.class);
            press(result, R.id.btnAgain);
            game = next(result, Screen3Game6Activity.class);
        }
        // Hits 1, 3 and 0 score 20, 60 and 0, and order_no numbers the day's plays 1, 2, 3.
        assertArrayEquals(new int[] {20, 60, 0}, query("SELECT score FROM REPORT_ALL WHERE game_id = 6 ORDER BY order_no"));
        assertArrayEquals(new int[] {1, 2, 3}, query("SELECT order_no FROM REPORT_ALL ORDER BY order_no"));
        // REPORT_MAX keeps only the best, 60.
        assertArrayEquals(new int[] {60}, query("SELECT score FROM REPORT_MAX WHERE game_id = 6"));
    }

    @Test
    public void effectsAndVibrationFollowTheSettings() throws Exception {
        // Both settings are written before open starts a new title screen, which is where they are
        // read.
        for (boolean on : new boolean[] {false, true}) {
            context.getSharedPreferences("ImproveDVASettings", Context.MODE_PRIVATE).edit()
                    .putBoolean("effect", on).putBoolean("vibrate", on).commit();
            Screen3Game6Activity game = open(R.id.btnGotoGame6, Screen3Game6Activity.class);
            pressOk();
            tap(game, true);
            assertEquals(on, shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.tone_ok));
            assertEquals(on, shadowOf(game.vibrator).isVibrating());
        }
    }
}
