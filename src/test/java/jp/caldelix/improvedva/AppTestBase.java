package jp.caldelix.improvedva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import jp.caldelix.improvedva.utils.MySQLHelper;

/**
 * Starts the app from its launcher activity and presses its buttons, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The Robolectric application, so preferences and the database written here are the ones the
     * activities read.
     */
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void knowMedia() {
        // Every media source the app sets gets one hour of length and no preparation delay.
        // ShadowMediaPlayer otherwise has no info for the source and cannot play it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** The activity that the manifest names as MAIN/LAUNCHER, started and resumed. */
    protected Screen1MainActivity startTitle() throws Exception {
        // This follows the manifest rather than naming the class. It is null if no activity is
        // declared MAIN/LAUNCHER.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Throws ClassCastException if the launcher activity is not Screen1MainActivity.
        return (Screen1MainActivity) Robolectric.buildActivity(cls, launch).setup().get();
    }

    /** The screen that {@code from} started, which must be {@code cls}, started and resumed. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The game that this button of a new title screen starts. */
    protected <T extends Screen3GameBasicActivity> T open(int button, Class<T> cls) throws Exception {
        Screen1MainActivity title = startTitle();
        press(title, button);
        return next(title, cls);
    }

    /** Clicks the view of that id, or the button whose text is {@code label}. */
    protected void press(Activity activity, int id) {
        // idle() runs what the click posted to the main looper, so its effects show before the
        // next check.
        activity.findViewById(id).performClick();
        idle();
    }

    protected void press(Activity activity, String label) {
        findButton(activity.getWindow().getDecorView(), label).performClick();
        idle();
    }

    /**
     * Depth-first, in child order, so the first matching button wins. Gives null when no button
     * has exactly that text.
     */
    private Button findButton(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the open dialog; OK then closes it. */
    protected String pressOk() {
        // The most recently shown dialog. It must be an androidx AlertDialog, or the cast throws.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is read before the click, because the click dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Moves the game's clock on by {@code millis} and runs one tick of its LoopEngine. */
    protected void elapse(Screen3GameBasicActivity game, long millis) {
        // Moving the start time back makes the game see millis more elapsed. The 10 ms idle only
        // runs the tasks due now, not a real wait of millis.
        game.startDatetime -= millis;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    protected int imageOf(Activity activity, String name) {
        return shadowOf(((ImageView) activity.findViewById(id(name))).getDrawable()).getCreatedFromResId();
    }

    protected int colorOf(Activity activity, String name) {
        // Throws if the background is not a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(id(name)).getBackground()).getColor();
    }

    /** The button of btn01..btn25 that shows {@code color}, as 0..24. */
    protected int cellOf(Activity activity, int color) {
        for (int i = 0; i < 25; i++) {
            if (colorOf(activity, String.format("btn%02d", i + 1)) == color) {
                return i;
            }
        }
        // No cell shows that color.
        return -1;
    }

    /** Game 1: each of the five rounds stopped on its target, as near as the clock allows. */
    protected void playGame1(Screen3Game1Activity game) {
        for (int round = 0; round < 5; round++) {
            // Each round opens with its own dialog, which must be closed first.
            pressOk();
            // Only the first character is read, so the whole seconds of a target must be one
            // digit. For example, text starting "5" moves the clock 5000 ms.
            game.startDatetime -= 1000L * Integer.parseInt(text(game, R.id.txtTargetSecondV).substring(0, 1));
            press(game, "Stop");
        }
    }

    /** Game 2: in each of the ten rounds the bar's top lit column climbs to the arrow, then stopped. */
    protected void playGame2(Screen3Game2Activity game) {
        pressOk();
        for (int round = 0; round < 10; round++) {
            stopGame2At(game, 0);
        }
    }

    /** Steps the bar of game 2 until its top lit column is {@code offset} off the arrow, and stops it. */
    protected void stopGame2At(Screen3Game2Activity game, int offset) {
        int answer = 0;
        // imgHD01..imgHD30 are scanned for the arrow. If none shows it, the scan runs past the
        // last view and throws.
        while (imageOf(game, String.format("imgHD%02d", answer + 1)) != R.mipmap.arrow2) {
            answer++;
        }
        // The offset goes right unless that passes column 29, then left. For example, answer 28
        // with offset 3 gives 25.
        int column = answer + offset <= 29 ? answer + offset : answer - offset;
        // column + 1 ticks of 100 ms, so column 4 takes five. The assert below checks that the top
        // lit column really is there.
        for (int i = 0; i <= column; i++) {
            elapse(game, 100);
        }
        assertEquals(R.mipmap.bar2, imageOf(game, String.format("imgBar%02d", column + 1)));
        press(game, "Stop");
    }

    /** Game 3: in each of the ten rounds the red lights are counted and that number pressed. */
    protected void playGame3(Screen3Game3Activity game) {
        pressOk();
        for (int round = 0; round < 10; round++) {
            press(game, id(String.format("btnAnswer%02d", countRed(game))));
        }
    }

    protected int countRed(Screen3Game3Activity game) {
        int red = 0;
        for (int i = 1; i <= 40; i++) {
            // A light counts only while it shows the red image, so the count must be taken before
            // the lights vanish.
            if (imageOf(game, String.format("imgLight%02d", i)) == R.mipmap.light_2_red) {
                red++;
            }
        }
        return red;
    }

    /** Game 4: the five buttons that light in turn, read off the screen as 0..24. */
    protected int[] watchGame4(Screen3Game4Activity game) {
        int[] order = new int[5];
        // One second passes before the first light, then each following second lights one cell.
        // cellOf takes the first red cell, so only one may be lit at a time.
        elapse(game, 1000);
        for (int i = 0; i < 5; i++) {
            elapse(game, 1000);
            order[i] = cellOf(game, Color.rgb(255, 0, 0));
        }
        // One more second lets the showing end before presses begin.
        elapse(game, 1000);
        return order;
    }

    protected void playGame4(Screen3Game4Activity game) {
        pressOk();
        for (int round = 0; round < 10; round++) {
            for (int cell : watchGame4(game)) {
                press(game, id(String.format("btn%02d", cell + 1)));
            }
        }
    }

    /** Game 5: the four digits that flash in turn, read off the screen. */
    protected Set<Integer> watchGame5(Screen3Game5Activity game) {
        // A set collapses a repeated digit and loses the flash order, so the presses go in set
        // order.
        Set<Integer> digits = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            elapse(game, 200);
            digits.add(Integer.parseInt(text(game, R.id.txtNumbersV)));
        }
        return digits;
    }

    protected void playGame5(Screen3Game5Activity game) {
        pressOk();
        for (int round = 0; round < 10; round++) {
            for (int digit : watchGame5(game)) {
                press(game, id("btnAnswer" + digit));
            }
        }
    }

    /** Game 6: the red cell tapped {@code hits} times, then the 20 seconds run out. */
    protected void playGame6(Screen3Game6Activity game, int hits) {
        pressOk();
        for (int i = 0; i < hits; i++) {
            press(game, id(String.format("btn%02d", cellOf(game, Color.rgb(255, 0, 0)) + 1)));
        }
        // 20 seconds from the start ends the game whatever the hits.
        elapse(game, 20_000);
    }

    /** A row of this month, stored as the app stores it. */
    protected void store(String table, int gameId, int day, int score) {
        Calendar today = Calendar.getInstance();
        ContentValues row = new ContentValues();
        // Every row is stored under user 1.
        row.put("user_id", 1);
        row.put("game_id", gameId);
        row.put("yyyy", today.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January is stored as 1.
        row.put("mm", today.get(Calendar.MONTH) + 1);
        row.put("dd", day);
        row.put("score", score);
        MySQLHelper helper = new MySQLHelper(context);
        helper.getWritableDatabase().insert(table, null, row);
        helper.close();
    }

    /** The first column of each row that the query finds, as ints. */
    protected int[] query(String sql, String... args) {
        MySQLHelper helper = new MySQLHelper(context);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        // The array is sized from the row count. Then moveToNext steps from before the first row.
        int[] values = new int[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            values[i] = cursor.getInt(0);
        }
        cursor.close();
        helper.close();
        return values;
    }
}
