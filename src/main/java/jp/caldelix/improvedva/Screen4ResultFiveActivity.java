/*
 * Result screen that shows a finished game's name, its score and up to five time texts taken from
 * Intent extras. It offers two ways on. One button returns to the main screen. The other replays
 * the same game in single mode or, in continuous mode, opens the game numbered one higher, passing
 * the mode along so the sequence continues.
 */
package jp.caldelix.improvedva;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.caldelix.improvedva.constraints.Constraints;

/**
 * 結果画面
 */
public class Screen4ResultFiveActivity extends BaseMusic1Activity {

    /**
     * Play mode kept for the button handlers; it defaults to single when the extra is missing or
     * empty.
     */
    private String mode = "";
    /**
     * Defaults to 1 when the extra is absent; it selects both the title shown and the screen
     * opened next.
     */
    private int game_no = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen4_result_five);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        mode = intent.getStringExtra(Constraints.PARAM_KEY_MODE);
        if(mode == null || "".equals(mode)) {
            mode = Constraints.PARAM_KEY_MODE_SINGLE;
        }
        game_no = intent.getIntExtra(Constraints.PARAM_KEY_GAME_NO, 1);
        // A missing score extra shows as 0.
        int score = intent.getIntExtra(Constraints.PARAM_KEY_SCORE, 0);
        String time_1 = intent.getStringExtra(Constraints.PARAM_KEY_TIME_1);
        String time_2 = intent.getStringExtra(Constraints.PARAM_KEY_TIME_2);
        String time_3 = intent.getStringExtra(Constraints.PARAM_KEY_TIME_3);
        String time_4 = intent.getStringExtra(Constraints.PARAM_KEY_TIME_4);
        String time_5 = intent.getStringExtra(Constraints.PARAM_KEY_TIME_5);

        // Absent time extras become empty strings, so the labels are set to blank text instead of
        // null.
        if(time_1 == null) {
            time_1 = "";
        }
        if(time_2 == null) {
            time_2 = "";
        }
        if(time_3 == null) {
            time_3 = "";
        }
        if(time_4 == null) {
            time_4 = "";
        }
        if(time_5 == null) {
            time_5 = "";
        }

        TextView txtGameV = findViewById(R.id.txtGameV);
        TextView txtScoreV = findViewById(R.id.txtScoreV);
        TextView txtTime1 = findViewById(R.id.txtTime1);
        TextView txtTime2 = findViewById(R.id.txtTime2);
        TextView txtTime3 = findViewById(R.id.txtTime3);
        TextView txtTime4 = findViewById(R.id.txtTime4);
        TextView txtTime5 = findViewById(R.id.txtTime5);
        Button btnAgain = findViewById(R.id.btnAgain);

        txtGameV.setText(getGameName(game_no));
        txtScoreV.setText(String.valueOf(score));
        txtTime1.setText(time_1);
        txtTime2.setText(time_2);
        txtTime3.setText(time_3);
        txtTime4.setText(time_4);
        txtTime5.setText(time_5);
        // The same button reads as replay in single mode and as next game otherwise, matching the
        // branch taken in executeGotoAgain.
        if (Constraints.PARAM_KEY_MODE_SINGLE.equals(mode)) {
            btnAgain.setText(getString(R.string.btn_text_again));
        } else {
            btnAgain.setText(getString(R.string.btn_text_next_game));
        }
    }

    /**
     * メイン画面に戻る
     */
    public void executeGotoMain(View view){
        Intent intent;
        intent = new Intent(this, Screen1MainActivity.class);
        // CLEAR_TOP brings an existing main screen forward instead of stacking another, and
        // finish() closes this result screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * ゲーム開始画面へ飛ぶ
     */
    public void executeGotoAgain(View view){
        Intent intent = null;

        // Single mode maps game_no to its own screen; continuous mode maps it to the following
        // one, so 3 opens Game4 and 5 opens Game6.
        if(Constraints.PARAM_KEY_MODE_SINGLE.equals(mode)) {
            if(game_no == 1) {
                intent = new Intent(this, Screen3Game1Activity.class);
            } else if(game_no == 2) {
                intent = new Intent(this, Screen3Game2Activity.class);
            } else if(game_no == 3) {
                intent = new Intent(this, Screen3Game3Activity.class);
            } else if(game_no == 4) {
                intent = new Intent(this, Screen3Game4Activity.class);
            } else if(game_no == 5) {
                intent = new Intent(this, Screen3Game5Activity.class);
            } else if(game_no == 6) {
                intent = new Intent(this, Screen3Game6Activity.class);
            }
        } else {
            if(game_no == 1) {
                intent = new Intent(this, Screen3Game2Activity.class);
            } else if(game_no == 2) {
                intent = new Intent(this, Screen3Game3Activity.class);
            } else if(game_no == 3) {
                intent = new Intent(this, Screen3Game4Activity.class);
            } else if(game_no == 4) {
                intent = new Intent(this, Screen3Game5Activity.class);
            } else if(game_no == 5) {
                intent = new Intent(this, Screen3Game6Activity.class);
            }
        }

        // Forwarding the mode keeps the next game in the same single or continuous flow.
        intent.putExtra(Constraints.PARAM_KEY_MODE, mode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Numbers 1 to 6 map to the game title strings; any other number gives an empty name.
     */
    private String getGameName(int gameNo){
        String gameName;
        if(gameNo == 1) {
            gameName = getString(R.string.title_activity_screen3_game1);
        } else if(gameNo == 2) {
            gameName = getString(R.string.title_activity_screen3_game2);
        } else if(gameNo == 3) {
            gameName = getString(R.string.title_activity_screen3_game3);
        } else if(gameNo == 4) {
            gameName = getString(R.string.title_activity_screen3_game4);
        } else if(gameNo == 5) {
            gameName = getString(R.string.title_activity_screen3_game5);
        } else if(gameNo == 6) {
            gameName = getString(R.string.title_activity_screen3_game6);
        } else {
            gameName = "";
        }
        return gameName;
    }

}
