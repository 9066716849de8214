/*
 * Robolectric tests that drive the launch activity's dictionary screen and check two things: the
 * rows shown and the two strings saved in the "Settings" preferences. A test can seed Stored_Words
 * and Stored_Keys with store() before launch(), then acts through button clicks, row taps and
 * dialog buttons. The main looper is idled after each click so queued UI work finishes before any
 * assertion. rows() rebuilds every row as "word replacement", so checks compare plain strings.
 * Stored values join entries with the literal <sep>, and the word and key strings stay
 * index-aligned.
 */
package com.obmelix.obmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

    /**
     * Default pairs as rows() renders them, in word order; the stored order differs, as the add
     * and restore tests show.
     */
    private static final String DEFAULT_ROWS = "[Comma ,, Exclamation point !, Full stop ., Question mark ?]";

    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so an activity launched afterwards reads the seeded pair;
     * callers pass index-aligned words and keys.
     */
    private void store(String words, String keys) {
        settings().edit().putString("Stored_Words", words).putString("Stored_Keys", keys).commit();
    }

    /** Starts the activity the way the launcher does: from the package's launch intent. */
    private Activity launch() throws Exception {
        // Resolving the activity from the launch intent avoids naming its class; if the package
        // has no launcher entry the intent is null and the next line throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obmelix.obmelix");
        @SuppressWarnings("unchecked")
        Class<Activity> activityClass = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so the list is
        // filled before any test reads it.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private void click(View view) {
        view.performClick();
        // The click may post work such as dismissing a dialog or refreshing the list; idling runs
        // it before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Uses the first matching view; if no view shows the text, get(0) throws
        // IndexOutOfBoundsException.
        click(found.get(0));
    }

    private ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    private List<String> rows(Activity activity) {
        ListView listView = list(activity);
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so reading does not depend
            // on which rows the ListView has laid out.
            View row = adapter.getView(i, null, listView);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private AlertDialog tapRow(Activity activity, int position) {
        shadowOf(list(activity)).performItemClick(position);
        // Assumes the tap opened a dialog; the most recently shown one is returned.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String field(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private void fill(AlertDialog dialog, String word, String replacement) {
        ((EditText) dialog.findViewById(R.id.word_from)).setText(word);
        ((EditText) dialog.findViewById(R.id.word_to)).setText(replacement);
    }

    @Test
    public void opensWithTheDefaultDictionary() throws Exception {
        assertEquals(DEFAULT_ROWS, rows(launch()).toString());
    }

    @Test
    public void addStoresThePairAndRefusesEmptyFields() throws Exception {
        Activity activity = launch();
        clickText(activity, "Add");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        fill(dialog, "ab!", "x");
        // The word field refuses "ab!" and stays empty, so the positive button hits the
        // empty-field check and nothing is stored.
        assertEquals("", field(dialog, R.id.word_from));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Fields cannot be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(settings().contains("Stored_Words"));

        clickText(activity, "Add");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        fill(dialog, "Semi-colon_2", ";");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The new pair is appended after the stored default order rather than sorted into it,
        // though the shown list places it at index 4.
        assertEquals("Full stop<sep>Comma<sep>Exclamation point<sep>Question mark<sep>Semi-colon_2",
                settings().getString("Stored_Words", null));
        assertEquals(".<sep>,<sep>!<sep>?<sep>;", settings().getString("Stored_Keys", null));
        assertEquals("Semi-colon_2 ;", rows(activity).get(4));
    }

    @Test
    public void editReplacesThePairAndStoresTheShownOrder() throws Exception {
        Activity activity = launch();
        AlertDialog dialog = tapRow(activity, 0);
        assertEquals("Comma", field(dialog, R.id.word_from));
        assertEquals(",", field(dialog, R.id.word_to));
        // A word holding the separator literal is refused, leaving the field empty.
        fill(dialog, "Period<sep>x", ";");
        assertEquals("", field(dialog, R.id.word_from));
        fill(dialog, "Period", ";");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The stored strings follow the shown order with row 0 replaced in place; only the
        // displayed list is re-sorted, moving Period to third.
        assertEquals("Period<sep>Exclamation point<sep>Full stop<sep>Question mark",
                settings().getString("Stored_Words", null));
        assertEquals(";<sep>!<sep>.<sep>?", settings().getString("Stored_Keys", null));
        assertEquals("[Exclamation point !, Full stop ., Period ;, Question mark ?]", rows(activity).toString());
    }

    @Test
    public void deleteRemovesThePairDownToAnEmptyList() throws Exception {
        store("b<sep>a", "2<sep>1");
        Activity activity = launch();
        // The sorted rows are "a 1" then "b 2", so deleting row 1 removes b and its key 2.
        click(tapRow(activity, 1).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("a", settings().getString("Stored_Words", null));
        assertEquals("1", settings().getString("Stored_Keys", null));
        click(tapRow(activity, 0).getButton(AlertDialog.BUTTON_NEGATIVE));
        // Deleting the last pair stores an empty string rather than removing the key.
        assertEquals("", settings().getString("Stored_Words", null));
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void restoreAsksFirstThenStoresTheDefaults() throws Exception {
        store("a", "1");
        Activity activity = launch();
        clickText(activity, "Restore default dictionary");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This action cannot be undone", shadowOf(dialog).getMessage().toString());
        // The neutral button cancels, so the seeded pair is still shown.
        click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("[a 1]", rows(activity).toString());

        clickText(activity, "Restore default dictionary");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(".<sep>,<sep>!<sep>?", settings().getString("Stored_Keys", null));
        assertEquals(DEFAULT_ROWS, rows(activity).toString());
    }

    @Test
    public void wordsThatHoldAnotherSortFirstAndARepeatedWordKeepsItsLastReplacement() throws Exception {
        store("line<sep>comma<sep>new line<sep>stop<sep>stopwatch<sep>comma", "1<sep>2<sep>3<sep>4<sep>5<sep>6");
        // Trace: "new line" holds "line" and so precedes it, and "stopwatch" precedes "stop"; the
        // rest is alphabetical. The two "comma" entries collapse to one row with key 6, the later
        // value.
        assertEquals("[comma 6, new line 3, line 1, stopwatch 5, stop 4]", rows(launch()).toString());
    }
}
