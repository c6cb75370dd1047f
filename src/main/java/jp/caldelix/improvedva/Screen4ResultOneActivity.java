/*
 * Shows the score of one finished game and offers either a replay or the next game, depending on
 * the mode passed in the launching intent. onCreate reads the mode, game number and score once and
 * keeps the mode and game number in fields, which executeGotoAgain reads again when its button is
 * pressed. executeGotoMain and executeGotoAgain each start another screen with
 * FLAG_ACTIVITY_CLEAR_TOP and then finish this one, so the result screen does not stay in the back
 * stack. Only the mode is forwarded; the score stays on this screen.
 */
package jp.caldelix.improvedva;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.caldelix.improvedva.constraints.Constraints;

public class Screen4ResultOneActivity extends BaseMusic1Activity {

    /**
     * Play mode. Any value other than PARAM_KEY_MODE_SINGLE is treated as sequential play, both
     * for the button label and for the target that executeGotoAgain picks.
     */
    private String mode = "";
    private int gameNo = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_screen4_result_one);
        setSupportActionBar (findViewById (R.id.toolbar));

        // インテントを取得（値が正しく取得できなければモードは固定でsingleにする。）
        Intent i = getIntent ();
        mode = i.getStringExtra (Constraints.PARAM_KEY_MODE);
        if (mode == null || "".equals (mode)) {
            mode = Constraints.PARAM_KEY_MODE_SINGLE;
        }
        // ゲーム番号、スコアを取得。
        gameNo = i.getIntExtra (Constraints.PARAM_KEY_GAME_NO, 1);
        int score = i.getIntExtra (Constraints.PARAM_KEY_SCORE, 0);

        // 各ビューオブジェクト取得
        final TextView    txtGameV = findViewById (R.id.txtGameV);
        final TextView    txtScoreV = findViewById (R.id.txtScoreV);
        final Button      btnResult = findViewById (R.id.btnAgain);

        // ゲーム名ととスコアを表示。
        txtGameV.setText (getGameName (gameNo));
        txtScoreV.setText (String.valueOf (score));

        // おなじゲームをもう一度プレイする場合は表記は「もういちど」に、
        // 次のゲームをプレイする場合は表記は「次のゲームへ」に変更
        if (Constraints.PARAM_KEY_MODE_SINGLE.equals (mode)) {
            btnResult.setText (getString (R.string.btn_text_again));
        } else {
            btnResult.setText (getString (R.string.btn_text_next_game));
        }
    }

    /**
     * 選択されたゲーム名を取得する。
     * @return ゲーム名
     */
    private String getGameName (int i) {
        // Maps 1 to 6 onto the matching screen-3 title strings, so 4 gives
        // title_activity_screen3_game4. Any other number, such as 0 or 7, yields an empty string,
        // which leaves the game name blank.
        return (i == 1) ?
                getString (R.string.title_activity_screen3_game1) :
                (i == 2) ?
                        getString (R.string.title_activity_screen3_game2) :
                        (i == 3) ?
                                getString (R.string.title_activity_screen3_game3) :
                                (i == 4) ?
                                        getString (R.string.title_activity_screen3_game4) :
                                        (i == 5) ?
                                                getString (R.string.title_activity_screen3_game5) :
                                                (i == 6) ? getString (R.string.title_activity_screen3_game6) : "";
    }

    /**
     * メイン画面に戻る。
     * @param v 画面遷移ボタンビュー（使わない）
     */
    public void executeGotoMain (View v) {
        //メイン画面に戻る。
        Intent intent = new Intent (this, Screen1MainActivity.class);
        // Activityの履歴削除フラグ
        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity (intent);
        // Finishing after the new screen starts removes this result screen, so Back does not
        // return to it.
        finish ();
    }

    /**
     * 同じゲーム、または次のゲームへ進む。
     * @param v 画面遷移ボタンビュー（使わない）
     */
    public void executeGotoAgain (View v) {
        // In single mode, game number n restarts game n. Otherwise it starts game n+1, so 3 leads
        // to Screen3Game4Activity.
        Intent intent = null;
        // もう一度同じゲームをする
        if (Constraints.PARAM_KEY_MODE_SINGLE.equals (mode)) {
            switch (gameNo) {
                case 1:
                    intent = new Intent (this, Screen3Game1Activity.class);
                    break;
                case 2:
                    intent = new Intent (this, Screen3Game2Activity.class);
                    break;
                case 3:
                    intent = new Intent (this, Screen3Game3Activity.class);
                    break;
                case 4:
                    intent = new Intent (this, Screen3Game4Activity.class);
                    break;
                case 5:
                    intent = new Intent (this, Screen3Game5Activity.class);
                    break;
                case 6:
                    intent = new Intent (this, Screen3Game6Activity.class);
                    break;
            }
        }
        // 次のゲームをする
        else {
            switch (gameNo) {
                case 1:
                    intent = new Intent (this, Screen3Game2Activity.class);
                    break;
                case 2:
                    intent = new Intent (this, Screen3Game3Activity.class);
                    break;
                case 3:
                    intent = new Intent (this, Screen3Game4Activity.class);
                    break;
                case 4:
                    intent = new Intent (this, Screen3Game5Activity.class);
                    break;
                case 5:
                    intent = new Intent (this, Screen3Game6Activity.class);
                    break;
            }
        }
        // The mode chosen at the start is carried to the next game screen, so that screen receives
        // the same single or sequential value.
        intent.putExtra (Constraints.PARAM_KEY_MODE, mode);
        // Activityの履歴削除フラグ
        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity (intent);
        finish ();
    }
}
