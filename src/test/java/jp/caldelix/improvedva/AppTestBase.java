package jp.caldelix.improvedva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import jp.caldelix.improvedva.utils.MySQLHelper;

/**
 * Starts the app from its launcher activity and presses its buttons, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void knowMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The activity that the manifest names as MAIN/LAUNCHER, started and resumed. */
    protected Screen1MainActivity startTitle() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (Screen1MainActivity) Robolectric.buildActivity(cls, launch).setup().get();
    }

    /** The screen that {@code from} started, which must be {@code cls}, started and resumed. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the view of that id, or the button whose text is {@code label}. */
    protected void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void press(Activity activity, String label) {
        findButton(activity.getWindow().getDecorView(), label).performClick();
        idle();
    }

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
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Moves the game's clock on by {@code millis} and runs one tick of its LoopEngine. */
    protected void elapse(Screen3GameBasicActivity game, long millis) {
        game.startDatetime -= millis;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first column of each row that the query finds, as ints. */
    protected int[] query(String sql, String... args) {
        Cursor cursor = new MySQLHelper(context).getReadableDatabase().rawQuery(sql, args);
        int[] values = new int[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            values[i] = cursor.getInt(0);
        }
        cursor.close();
        return values;
    }
}
