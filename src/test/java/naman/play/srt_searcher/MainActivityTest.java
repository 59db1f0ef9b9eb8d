/*
 * Robolectric tests that drive MainActivity as a user would: they write .srt files into external
 * storage, type into its fields and click its buttons, then check the shown text, toasts and the
 * intents it starts for DisplaySubtitlesActivity and DisplayResultActivity. MainActivity keeps the
 * loaded subtitles and file name in static fields, which outlive a single activity instance and a
 * single test. The @Before method clears them so each test starts with nothing loaded. The helpers
 * start, load and search wrap the steps that most tests repeat.
 */
package naman.play.srt_searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A single cue with LF line endings; tests compare displayed text to it with assertEquals, so
     * loading must keep the file's text unchanged.
     */
    private static final String SUBTITLES = "1\n00:00:01,000 --> 00:00:02,000\nHello there\n";

    @Before
    public void resetStatics() {
        // Static fields survive across tests in the same JVM, so without this reset one test's
        // loaded file would show up in the next.
        MainActivity.LOADED_SUBTITLES = "";
        MainActivity.FILE_NAME = "";
    }

    /** Starts MainActivity from the launcher intent, as Android does. */
    private MainActivity start() {
        // Resolving through the package manager also checks that the manifest's launcher entry
        // points at MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("naman.play.srt_searcher");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume so its views and listeners
        // exist before the test uses them.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static void writeFile(String name, String text) throws Exception {
        // The activity is expected to find the file in this directory from the bare name typed
        // into input_name.
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(),
                text.getBytes(StandardCharsets.UTF_8));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void load(MainActivity activity, String name) {
        type(activity, R.id.input_name, name);
        // performClick runs the click listener synchronously, so callers can assert on text and
        // toasts right after it returns.
        activity.findViewById(R.id.button_load).performClick();
    }

    @Test
    public void startShowsTitleAndPutsBackFileNameAndText() throws Exception {
        MainActivity first = start();
        assertEquals("Subtitle Searcher", ((Toolbar) first.findViewById(R.id.toolbar)).getTitle());
        writeFile("movie.srt", SUBTITLES);
        load(first, "movie");

        // A new instance with no saved state must still show the last name and text, which works
        // only through state kept outside the activity.
        MainActivity second = start();
        assertEquals("movie", text(second, R.id.input_name));
        assertEquals(SUBTITLES, text(second, R.id.tv_display_subtitles));
    }

    @Test
    public void loadReadsFileWithOrWithoutExtension() throws Exception {
        writeFile("a.srt", SUBTITLES);
        writeFile("b.srt", "2\n00:00:03,000 --> 00:00:04,000\nBye\n");
        MainActivity activity = start();
        load(activity, "a.srt");
        assertEquals(SUBTITLES, text(activity, R.id.tv_display_subtitles));
        // "b" without an extension must resolve to b.srt, just as "a.srt" resolved with its
        // extension given.
        load(activity, "b");
        assertEquals("2\n00:00:03,000 --> 00:00:04,000\nBye\n", text(activity, R.id.tv_display_subtitles));
    }

    @Test
    public void loadToastsEmptyNameAndMissingFileAndKeepsText() throws Exception {
        writeFile("a.srt", SUBTITLES);
        MainActivity activity = start();
        load(activity, "");
        assertEquals("No filename entered!", ShadowToast.getTextOfLatestToast());
        load(activity, "a");
        // "a" is loaded first so there is text that the failed load of "missing" must leave on
        // screen.
        load(activity, "missing");
        assertEquals("File not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(SUBTITLES, text(activity, R.id.tv_display_subtitles));
    }

    @Test
    public void viewSubtitlesShowsLoadedText() throws Exception {
        writeFile("a.srt", SUBTITLES);
        MainActivity activity = start();
        load(activity, "a");
        activity.findViewById(R.id.button_view_subtitles).performClick();

        // getNextStartedActivity returns the recorded intent, or null when the click started
        // nothing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplaySubtitlesActivity.class.getName(), started.getComponent().getClassName());
        DisplaySubtitlesActivity shown =
                Robolectric.buildActivity(DisplaySubtitlesActivity.class, started).setup().get();
        assertEquals(SUBTITLES, text(shown, R.id.textView_view_subtitles));
    }

    @Test
    public void viewSubtitlesWithNothingLoadedToasts() {
        MainActivity activity = start();
        activity.findViewById(R.id.button_view_subtitles).performClick();
        assertEquals("Please load the subtitles first!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsItemIsConsumedAndOthersGetDefaultHandling() {
        MainActivity activity = start();
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        // Item id 1 is not handled by the activity, so the call falls through to default handling
        // and returns false.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(1)));

        // The subtitles screen is built straight from an intent carrying EXTRA_SUBTITLES, without
        // going through MainActivity.
        DisplaySubtitlesActivity subtitles = Robolectric.buildActivity(DisplaySubtitlesActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_SUBTITLES, SUBTITLES)).setup().get();
        assertTrue(subtitles.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertFalse(subtitles.onOptionsItemSelected(new RoboMenuItem(1)));
    }

    /** Presses Search and returns the text of the result screen it starts, or null if none. */
    private static String search(MainActivity activity, String phrase) {
        type(activity, R.id.input_phrase, phrase);
        activity.findViewById(R.id.button_search).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // No started intent means the click only toasted, which is how
        // searchWithNothingLoadedToasts detects the refusal.
        if (started == null) {
            return null;
        }
        assertEquals(DisplayResultActivity.class.getName(), started.getComponent().getClassName());
        return text(Robolectric.buildActivity(DisplayResultActivity.class, started).setup().get(),
                R.id.textView_result);
    }

    @Test
    public void searchListsEachMatchWithItsCueStartTime() throws Exception {
        // Three CRLF cues. The search for "hELLo" must ignore case and return each match as
        // written in the file, with its cue's start time cut to hh:mm:ss. That gives "Hello" at
        // 00:00:01 and "hello" at 01:02:03, while cue 2 has no match. Each entry starts with a
        // newline, and the toast reports the count, 2.
        writeFile("film.srt", "1\r\n00:00:01,000 --> 00:00:04,000\r\nHello there\r\n\r\n"
                + "2\r\n00:00:05,000 --> 00:00:08,000\r\nGood morning\r\n\r\n"
                + "3\r\n01:02:03,000 --> 01:02:09,000\r\nWell, hello again\r\n");
        MainActivity activity = start();
        load(activity, "film");
        assertEquals("\n'Hello' found at 00:00:01\n'hello' found at 01:02:03", search(activity, "hELLo"));
        assertEquals("2 Matches found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        writeFile("a.srt", SUBTITLES);
        MainActivity activity = start();
        load(activity, "a");
        assertEquals("No match found.", search(activity, "absent"));
        assertEquals("No match found.", ShadowToast.getTextOfLatestToast());
        // An empty phrase is expected to produce the same no-match result rather than matching
        // every cue.
        assertEquals("No match found.", search(activity, ""));
    }

    @Test
    public void searchWithNothingLoadedToasts() {
        // search returns null because no result screen was started when nothing was loaded.
        assertNull(search(start(), "Hello"));
        assertEquals("Please load the subtitles first!", ShadowToast.getTextOfLatestToast());
    }
}
