/*
 * Loads a subtitle file from the root of external storage into an on-screen text view, then
 * searches that text for a phrase and reports each hit with the start time of its cue. The load
 * button runs LoadSubtitles, which reads the file through getStringFromFile and
 * convertStreamToString. The search button runs FindWord, which scans the shown text and passes
 * hits to DisplayResultActivity, while a third button hands the whole text to
 * DisplaySubtitlesActivity. The static FILE_NAME and LOADED_SUBTITLES keep the last name and text
 * so onCreate can refill the views.
 */
package naman.play.srt_searcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity {

    Button button_load, button_search, view_subtitles;
    Context context;
    String inp_string;
    private Toolbar mToolbar;
    public final static String EXTRA_MESSAGE="naman.play.srt_searcher_message";
    /**
     * Static, so they outlive this activity instance within the process; LoadSubtitles writes them
     * and onCreate reads them back, and empty means nothing has been named or loaded yet.
     */
    public static String LOADED_SUBTITLES = "";
    public static String FILE_NAME = "";
    public final static String EXTRA_SUBTITLES="naman.play.srt_searcher_subtitles";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept so the anonymous click listeners below can pass this activity to Toast and Intent.
        context=this;

        EditText input_name = (EditText)findViewById(R.id.input_name);

        // Refill the name box and text view from the last load, so a newly created instance shows
        // the same state.
        if(! FILE_NAME.isEmpty()){
            input_name.setText(FILE_NAME);
        }

        TextView loaded_subtitles = (TextView) findViewById(R.id.tv_display_subtitles);
        if (! LOADED_SUBTITLES.isEmpty()){
            loaded_subtitles.setText(LOADED_SUBTITLES);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Subtitle Searcher");

        view_subtitles = (Button) findViewById(R.id.button_view_subtitles);
        view_subtitles.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){

                TextView tv_loaded_subtitles = (TextView) findViewById(R.id.tv_display_subtitles);
                // The text view, not LOADED_SUBTITLES, is the source here, so whatever the view
                // currently shows is what gets sent.
                String subtitles = tv_loaded_subtitles.getText().toString();
                if (subtitles.isEmpty()) {
                    Toast.makeText(context, "Please load the subtitles first!", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, DisplaySubtitlesActivity.class);
                    intent.putExtra(EXTRA_SUBTITLES, subtitles);
                    startActivity(intent);
                }
            }
        });

        button_load = (Button) findViewById(R.id.button_load);
        button_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadSubtitles(v);
            }
        });

        button_search = (Button) findViewById(R.id.button_search);
        button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FindWord can throw, for example when the loaded text is shorter than ten
                // characters; the exception is only printed, so the user then sees no result.
                try {
                    FindWord(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PlaceholderFragment extends Fragment {
    }

    /**
     * Scans the loaded text once, keeping the start time of the cue most recently passed, and
     * appends one line per case-insensitive occurrence of the phrase; the lines go in
     * EXTRA_MESSAGE to DisplayResultActivity, which is started whether or not anything matched.
     */
    public void FindWord(View v) throws Exception {

        TextView tv_loaded_subtitles = (TextView) findViewById(R.id.tv_display_subtitles);
        String searchMe = tv_loaded_subtitles.getText().toString();
        if (searchMe.isEmpty()) {
            Toast.makeText(context, "Please load the subtitles first!", Toast.LENGTH_LONG).show();
        } else {
            EditText editText_phrase = (EditText) findViewById(R.id.input_phrase);
            String findMe = editText_phrase.getText().toString();

            int searchMeLength = searchMe.length();
            int findMeLength = findMe.length();
            boolean foundIt = false;

            // Seed the start time from fixed positions that fit a file opening like
            // "1\n00:00:05,000", giving 00:00:05 before any timestamp is seen; text shorter than
            // ten characters throws here.
            char start_sec_first_dig = searchMe.charAt(8);
            char start_sec_second_dig = searchMe.charAt(9);
            char start_min_first_dig = searchMe.charAt(5);
            char start_min_second_dig = searchMe.charAt(6);
            char start_hour_first_dig = searchMe.charAt(2);
            char start_hour_second_dig = searchMe.charAt(3);
            // Counts timestamps seen; starting at 2 makes the first one even, so it is taken as a
            // start time and the next one, its end time, is skipped.
            int ctr = 2;
            int tot_found = 0;
            StringBuilder stringBuilder = new StringBuilder();
            Intent intent = new Intent(this, DisplayResultActivity.class);

            for (int i = 0; i <= searchMeLength - findMeLength; i++) {

                // The second test implies the first; together they keep i + 7 inside the text, and
                // timestamps whose colons lie within the phrase length of the end are not
                // examined.
                if (i + 4 <= searchMeLength - findMeLength && i + 7 <= searchMeLength - findMeLength) {
                    // Colons at i + 4 and i + 7 mark an HH:MM:SS stamp whose hour digits sit at i
                    // + 2 and i + 3, so i points two characters before the stamp.
                    if (searchMe.charAt(i + 4) == ':' && searchMe.charAt(i + 7) == ':') {

                        // every other timestamp is a start time
                        if (ctr % 2 == 0) {
                            start_sec_first_dig = searchMe.charAt(i + 8);
                            start_sec_second_dig = searchMe.charAt(i + 9);
                            start_min_first_dig = searchMe.charAt(i + 5);
                            start_min_second_dig = searchMe.charAt(i + 6);
                            start_hour_first_dig = searchMe.charAt(i + 2);
                            start_hour_second_dig = searchMe.charAt(i + 3);
                        }
                        ctr++;
                    }
                }

                // The comparison ignores case, and an empty phrase matches nowhere. The
                // substring keeps the casing found in the subtitles.
                if (findMeLength > 0 && searchMe.regionMatches(true, i, findMe, 0, findMeLength)) {

                    foundIt = true;
                    tot_found++;
                    // Each hit adds a line such as 'Hello' found at 00:01:23, using the start time
                    // of the last cue begun before position i.
                    stringBuilder.append("\n\'" + searchMe.substring(i, i + findMeLength) + "\' found at " + start_hour_first_dig + start_hour_second_dig + ":" + start_min_first_dig + start_min_second_dig + ":" + start_sec_first_dig + start_sec_second_dig);
                }
            }
            String result = stringBuilder.toString();
            intent.putExtra(EXTRA_MESSAGE, result);
            // With no hits the empty result is replaced by a message, so the result screen never
            // receives a blank string.
            if (!foundIt) {
                Toast.makeText(getApplicationContext(), "No match found.", Toast.LENGTH_SHORT).show();
                intent.putExtra(EXTRA_MESSAGE, "No match found.");
            }
            if (foundIt) {
                Toast.makeText(getApplicationContext(), tot_found + " Matches found!", Toast.LENGTH_SHORT).show();
            }
            startActivity(intent);
        }
    }

    /**
     * Reads line by line and ends every line with \n, so \r\n endings become \n and the text ends
     * with a newline unless the stream is empty; bytes are decoded with the platform default
     * charset.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the whole file at filePath into one string; a missing or unreadable file throws, which
     * LoadSubtitles turns into a toast.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public void LoadSubtitles(View v) {

        // The typed name is taken relative to the external storage root, so entering movie reads
        // movie.srt in that directory.
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        EditText input_name = (EditText) findViewById(R.id.input_name);
        String fileName = input_name.getText().toString();
        if (fileName.isEmpty()) {
            Toast.makeText(context, "No filename entered!", Toast.LENGTH_LONG).show();
        } else {
            String path;
            // The .srt suffix is added only when the name does not already contain .srt anywhere,
            // so a name like a.srt.bak is used as typed.
            if(fileName.contains(".srt")){
                path = baseDir + "/" + fileName;
                // FILE_NAME is stored before the read, so the name is remembered even if loading
                // fails.
                FILE_NAME = fileName;
            }else {
                path = baseDir + "/" + fileName + ".srt";
                FILE_NAME = fileName;
            }
            // On success the text goes both to the static copy and to the view that FindWord and
            // the view button read.
            try {
                inp_string = getStringFromFile(path);
                LOADED_SUBTITLES = inp_string;
                TextView tv_loaded_subtitles = (TextView) findViewById(R.id.tv_display_subtitles);
                tv_loaded_subtitles.setText(inp_string);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "File not found.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

}
