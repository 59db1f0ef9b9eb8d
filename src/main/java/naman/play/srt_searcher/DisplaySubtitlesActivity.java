/*
 * Shows the full subtitle text that MainActivity sends in the EXTRA_SUBTITLES extra, placing it
 * unchanged in a single text view when the activity is created.
 */
package naman.play.srt_searcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class DisplaySubtitlesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_subtitles);

        Intent intent = getIntent();
        String subtitles = intent.getStringExtra(MainActivity.EXTRA_SUBTITLES);
        TextView tv_view_subtitles = (TextView) findViewById(R.id.textView_view_subtitles);
        tv_view_subtitles.setText(subtitles);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action; other items fall through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
