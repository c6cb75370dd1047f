/*
 * Picks the bgm2 raw resource as the looping music that BaseActivity's onResume starts.
 */
package jp.caldelix.improvedva;

import android.os.Bundle;

/**
 * BGMの種別2を再生するベースActivity
 */
public class BaseMusic2Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idBgm = R.raw.bgm2;
	}
}
