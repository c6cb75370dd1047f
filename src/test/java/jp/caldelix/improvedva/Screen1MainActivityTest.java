/*
 * Checks that the launcher activity loads Settings from the saved preferences, with every flag on
 * when none are saved, and shows all six game buttons.
 */
package jp.caldelix.improvedva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

import jp.caldelix.improvedva.settings.Settings;

public class Screen1MainActivityTest extends AppTestBase {

    @Test
    public void launcherStartsWithEverySettingOnAndShowsTheGameButtons() throws Exception {
        Screen1MainActivity title = startTitle();
        assertTrue(Settings.isEnableSound && Settings.isEnableEffect && Settings.isEnableVibrate);
        int[] games = {R.id.btnGotoGame1, R.id.btnGotoGame2, R.id.btnGotoGame3,
                R.id.btnGotoGame4, R.id.btnGotoGame5, R.id.btnGotoGame6};
        for (int id : games) {
            assertEquals(View.VISIBLE, title.findViewById(id).getVisibility());
        }
        // what the title screen shows, for the README's start command
        StringBuilder shown = new StringBuilder("Title screen:");
        // Only direct Button children of the game buttons' parent are listed.
        ViewGroup buttons = (ViewGroup) title.findViewById(R.id.btnGotoGame1).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button) {
                shown.append(" [").append(((Button) buttons.getChildAt(i)).getText()).append(']');
            }
        }
        // The labels are printed but not asserted.
        System.out.println(shown);
    }

    @Test
    public void launcherReadsTheSavedSettings() throws Exception {
        // commit writes the preference synchronously, so it is in place before startTitle reads
        // it.
        context.getSharedPreferences("ImproveDVASettings", Context.MODE_PRIVATE)
                .edit().putBoolean("music", false).commit();
        startTitle();
        assertFalse(Settings.isEnableSound);
        // Flags with no saved key default to on.
        assertTrue(Settings.isEnableEffect && Settings.isEnableVibrate);
    }
}
