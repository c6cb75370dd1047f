/*
 * Information screen that lists the release history strings and shows the installed version name.
 * onCreate fills the list through setHistoryData and then writes BuildConfig.VERSION_NAME into the
 * version text view. The up arrow finishes the screen, and any other menu item goes to the base
 * handling.
 */
package jp.caldelix.improvedva;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class Screen9InfoActivity extends BaseMusic1Activity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_screen9_info);
        setSupportActionBar (findViewById (R.id.toolbar));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true); //戻る矢印の表示
        getSupportActionBar ().setHomeButtonEnabled (true); //戻る矢印のクリック可否
        setHistoryData ();
        final TextView tv = findViewById (R.id.txtInfoVersionV);

        // The build's version name; keep it in step with the newest history entry above.
        tv.setText (BuildConfig.VERSION_NAME);
    }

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

    /**
     * The adapter shows strings in the order they are added, so the newest history entry comes
     * first and new entries belong at the top. Each entry uses the platform's one-line list item
     * layout.
     */
    private void setHistoryData () {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        adapter.add (getString (R.string.history_1_1_2));
        adapter.add (getString (R.string.history_1_1_1));
        adapter.add (getString (R.string.history_1_1_0));
        adapter.add (getString (R.string.history_1_0_7));
        adapter.add (getString (R.string.history_1_0_6));
        adapter.add (getString (R.string.history_1_0_4));
        adapter.add (getString (R.string.history_1_0_3));
        adapter.add (getString (R.string.history_1_0_0));
        ListView list = findViewById (R.id.listHistory);
        list.setAdapter (adapter);
    }
}
