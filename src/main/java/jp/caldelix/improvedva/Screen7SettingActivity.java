/*
 * Settings screen with sound, effect and vibrate toggles backed by the static Settings flags.
 * onCreate sets each toggle from its flag before attaching this activity as the listener. Each
 * later change updates the flag and saves it to the settings preferences file under its own key.
 * The sound toggle also starts or pauses the inherited background player. The screen also loads a
 * banner ad with a max_ad_content_rating extra, and the up arrow finishes it.
 */
package jp.caldelix.improvedva;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import jp.caldelix.improvedva.constraints.Constraints;
import jp.caldelix.improvedva.settings.Settings;

public class Screen7SettingActivity
        extends    BaseMusic1Activity
        implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_screen7_setting);
        setSupportActionBar (findViewById (R.id.toolbar));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true); //戻る矢印の表示
        getSupportActionBar ().setHomeButtonEnabled (true); //戻る矢印のクリック可否
        final ToggleButton btnSound   = findViewById (R.id.btnSound);
        final ToggleButton btnEffect  = findViewById (R.id.btnEffect);
        final ToggleButton btnVibrate = findViewById (R.id.btnVibrate);

        btnSound  .setChecked (Settings.isEnableSound);
        btnEffect .setChecked (Settings.isEnableEffect);
        btnVibrate.setChecked (Settings.isEnableVibrate);

        // Listeners are attached after setChecked, so restoring the stored state does not run
        // onCheckedChanged or write preferences.
        btnSound  .setOnCheckedChangeListener (this);
        btnEffect .setOnCheckedChangeListener (this);
        btnVibrate.setOnCheckedChangeListener (this);

        // AdMob
        Bundle extras = new Bundle ();
        extras.putString ("max_ad_content_rating", "T");
        // The SDK is initialized with the app id from resources before the banner's first request
        // is built.
        MobileAds.initialize (this, getString (R.string.banner_ad_app_id));

        mAdView = findViewById (R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle (AdMobAdapter.class, extras).build ();
        mAdView.loadAd (adRequest);
    }

    /**
     * The up arrow finishes back to the previous screen; other items go to the base handling.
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

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        // Each change gets its own editor, and apply at the end writes asynchronously. A button
        // whose id matches none of the three branches applies an empty edit.
        SharedPreferences sharedPrefs = getSharedPreferences (Constraints.PREFERENCE_SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        if (buttonView.getId () == R.id.btnSound) {
            Settings.isEnableSound = isChecked;
            prefsEditor.putBoolean (Constraints.PREF_KEY_SETTINGS_MUSIC, Settings.isEnableSound);
            try {
                if (isChecked) {
                    // Turning the sound on releases the paused player and creates a new looping
                    // one for idBgm; failures from create or pause, such as a null player, are
                    // swallowed so the toggle still saves.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release ();
                    }
                    mMediaPlayer = MediaPlayer.create (this, idBgm);
                    mMediaPlayer.setLooping (true);
                    mMediaPlayer.start ();
                } else {
                    mMediaPlayer.pause();
                }
            } catch (Exception ignore) {

            }
        } else if (buttonView.getId () == R.id.btnEffect) {
            Settings.isEnableEffect = isChecked;
            prefsEditor.putBoolean (Constraints.PREF_KEY_SETTINGS_EFFECT, Settings.isEnableEffect);
        } else if (buttonView.getId () == R.id.btnVibrate) {
            Settings.isEnableVibrate = isChecked;
            prefsEditor.putBoolean (Constraints.PREF_KEY_SETTINGS_VIBRATE, Settings.isEnableVibrate);
        }

        prefsEditor.apply ();
    }
}
