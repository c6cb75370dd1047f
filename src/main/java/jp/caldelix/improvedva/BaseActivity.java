package jp.caldelix.improvedva;

import android.media.MediaPlayer;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import jp.caldelix.improvedva.settings.Settings;

/**
 * BaseActivity
 */
public class BaseActivity extends AppCompatActivity {

	/** 広告 */
	protected AdView mAdView;

	/** メディアプレイヤー */
	protected MediaPlayer mMediaPlayer;

	/** 再生するBGMのリソースID */
	protected int idBgm;

	/*
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		// A new player is created on every resume with the resource ID set by the subclass's
		// onCreate; it is released in onStop, or here when a pause was not followed by a stop.
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		if (Settings.isEnableSound) {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = MediaPlayer.create(this, idBgm);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		}
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
		if (Settings.isEnableSound) {
			if (isSoundPlaying()) {
				try {
					mMediaPlayer.pause();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (Settings.isEnableSound) {
			if (isSoundPlaying()) {
				try {
					mMediaPlayer.stop();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
			try {
				// Release runs even when not playing, so a paused player from onPause is still
				// freed; onStop only acts when sound is enabled, matching onResume's create.
				mMediaPlayer.release();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * @see {@link MediaPlayer#isPlaying()}
	 * @return 再生中ならtrue、取得に失敗した場合はfalse
	 */
	private boolean isSoundPlaying() {
		// Any failure querying the player is reported as not playing, so callers skip pause or
		// stop instead of throwing.
		boolean isPlaying = false;
		try {
			isPlaying = mMediaPlayer.isPlaying();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return isPlaying;
	}
}
