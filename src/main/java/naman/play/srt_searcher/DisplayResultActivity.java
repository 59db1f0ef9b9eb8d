/*
 * Shows one result string: onCreate inflates the result layout, reads the string extra keyed by
 * MainActivity.EXTRA_MESSAGE from the starting intent, and puts it into the textView_result
 * TextView.
 */
package naman.play.srt_searcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the search result that FindWord passes in under EXTRA_MESSAGE.
 */
public class DisplayResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_result);

        Intent intent = getIntent();
        String message = intent.getStringExtra(MainActivity.EXTRA_MESSAGE);
        TextView tv_result = (TextView) findViewById(R.id.textView_result);
        tv_result.setText(message);
    }

}
