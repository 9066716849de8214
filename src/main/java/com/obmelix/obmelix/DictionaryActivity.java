/*
 * Shows and edits a dictionary of word-to-replacement pairs kept in the "Settings" preferences as
 * two strings, Stored_Words and Stored_Keys, whose entries are joined by "<sep>" and matched by
 * position. onCreate reads both strings, pairs them in a sorted map and hands the resulting
 * parallel arrays words and values to the list adapter. The save paths of addWORD and the row
 * dialog, its delete button, and restoreD each rewrite both strings and then call onCreate again,
 * so the list is rebuilt from preferences rather than patched in place. The fields wordFrom and
 * wordTo hold the views of whichever dialog was opened last, and the button handlers read them
 * from there.
 */
package com.obmelix.obmelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.widget.list.CustomListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class DictionaryActivity extends Activity {

    /**
     * Input filter for the trigger word field. An insertion is accepted whole (null) when every
     * character is a letter, digit, underscore, hyphen or space; a single other character makes it
     * return an empty string, so the whole inserted chunk is dropped. For example, pasting "a.b"
     * inserts nothing, since "." fails the test.
     */
    public InputFilter characterFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))
                        && !Character.toString(source.charAt(i)).equals("_")
                        && !Character.toString(source.charAt(i)).equals("-")
                        && !Character.toString(source.charAt(i)).equals(" ")) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Input filter for the replacement field. Any text gets through unless the field would then
     * hold the "<sep>" delimiter; such an edit leaves the field as it was.
     */
    public InputFilter separatorFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text the field would hold after the edit: the part before dstart, the new
            // text, then the part after dend. Returning the replaced range undoes the edit; for
            // example, with "a<sep" in the field, typing ">" would give "a<sep>", so that
            // keystroke is dropped.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            return result.contains("<sep>") ? dest.subSequence(dstart, dend) : null;
        }
    };

    /**
     * Trigger words in display order; values[i] is the replacement for words[i]. Both are rebuilt
     * by onCreate and indexed by list position in the edit dialog.
     */
    public String[] words;
    public String[] values;
    /**
     * Point at the text fields of the most recently opened dialog; each dialog reassigns them
     * before its buttons can be pressed.
     */
    public EditText wordFrom;
    public EditText wordTo;

    /**
     * Opens an empty add dialog. Saving appends the new pair to the end of both stored strings;
     * the order shown in the list comes from the sort in onCreate, not from this position.
     */
    public void addWORD(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        final View dialog = layoutInflater.inflate(R.layout.edit_dictionary_dialog, null);
        builder.setTitle(R.string.Edit);
        wordFrom = dialog.findViewById(R.id.word_from);
        wordTo = dialog.findViewById(R.id.word_to);
        wordFrom.setFilters(new InputFilter[]{characterFilter,
                new InputFilter.LengthFilter(50)});
        wordTo.setFilters(new InputFilter[]{separatorFilter});
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the dialog. Each button toggles it again at the end.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Closes the add dialog without writing anything.
        builder.setNegativeButton(R.string.DELETE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        builder.setNeutralButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
        builder.setPositiveButton(R.string.SAVE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                // Both fields must be non-empty; otherwise a toast is shown, nothing is saved, and
                // the keyboard toggle at the end still runs.
                if ((wordFrom.getText().length() == 0) |
                        (wordTo.getText().length() == 0)) {
                    Toast.makeText(getApplicationContext(),
                            R.string.Fields_cannot_be_empty,
                            Toast.LENGTH_LONG).show();
                } else {

                    SharedPreferences sharedPreferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);

                    String stored_words =
                            sharedPreferences.getString("Stored_Words", "Full stop<sep>Comma<sep>Exclamation point<sep>Question mark");
                    String stored_keys =
                            sharedPreferences.getString("Stored_Keys", ".<sep>,<sep>!<sep>?");

                    // Once every pair has been deleted the stored string is empty, so the new pair
                    // becomes the whole value. Appending with a separator would give "<sep>x",
                    // which splits into an empty first word and "x".
                    if (stored_words.length() > 0) {
                        stored_words = stored_words + "<sep>" + wordFrom.getText().toString();
                        stored_keys = stored_keys + "<sep>" + wordTo.getText().toString();
                    } else {
                        stored_words = wordFrom.getText().toString();
                        stored_keys = wordTo.getText().toString();
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Stored_Words", stored_words);
                    editor.putString("Stored_Keys", stored_keys);
                    editor.apply();
                    // Re-runs onCreate to reload the list from the values just written; apply()
                    // updates the in-memory preferences at once, so the reload sees them.
                    onCreate(new Bundle());

                }
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        builder.setView(dialog);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictionary_list);

        SharedPreferences sharedPreferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // String.split reads "<sep>" as a regular expression, but it holds no special characters,
        // so it splits on the literal text. An empty stored string yields one empty element, not
        // zero.
        String[] storedWords = sharedPreferences.getString("Stored_Words", "Full stop<sep>Comma<sep>Exclamation point<sep>Question mark").split("<sep>");
        String[] storedKeys = sharedPreferences.getString("Stored_Keys", ".<sep>,<sep>!<sep>?").split("<sep>");
        System.out.println("Words: " + storedWords + " length " + storedWords.length);
        System.out.println("Words: " + storedKeys + " length " + storedKeys.length);
        // A word that starts or ends with another word is ordered before it
        class WordComparator implements Comparator<String> {
            @Override
            public int compare(String str1, String str2) {
                if (str1.equals(str2)) return 0;
                // For example, "stopped" starts with "stop", so it is placed before "stop",
                // although plain String order would put "stop" first.
                if (str1.startsWith(str2) || str1.endsWith(str2))
                    return -1;
                if (str2.startsWith(str1) || str2.endsWith(str1))
                    return 1;
                // Pairs where neither contains the other at an end fall back to case-sensitive
                // String order.
                return str1.compareTo(str2);
            }
        }

        // Keys are unique under the comparator: a word stored twice keeps one entry, holding the
        // value from the later position, since put replaces the value of an equal key.
        TreeMap<String, String> sorted_list = new TreeMap<String, String>(new WordComparator());

        // Both stored strings must split into the same number of parts; each word takes the key at
        // its own index, and a shorter key array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < storedWords.length; i++) {
            sorted_list.put(storedWords[i], storedKeys[i]);
        }

        // A TreeMap's keySet() and values() iterate in the same key order, so words[i] and
        // values[i] stay paired.
        words = sorted_list.keySet().toArray(new String[0]);
        values = sorted_list.values().toArray(new String[0]);

        // Catches the all-deleted case: empty Stored_Words and Stored_Keys split into one empty
        // word mapped to an empty key, which is cleared so the list shows no rows.
        if ((values.length == 1) && "".equals(values[0])) {
            values = new String[0];
            words = new String[0];
        }

        ListView listView = findViewById(R.id.listView);

        CustomListAdapter custom_list = new CustomListAdapter(this, words, values);

        listView.setAdapter(custom_list);

        // Opens an edit dialog for the tapped row, prefilled from words and values at that
        // position, with the cursor placed after the text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View mView, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DictionaryActivity.this);
                LayoutInflater layoutInflater = getLayoutInflater();
                final View dialog = layoutInflater.inflate(R.layout.edit_dictionary_dialog, null);
                builder.setTitle(R.string.Edit);
                wordFrom = dialog.findViewById(R.id.word_from);
                wordFrom.setText(words[position]);
                wordFrom.setSelection(wordFrom.getText().length());
                wordTo = dialog.findViewById(R.id.word_to);
                wordTo.setText(values[position]);
                wordTo.setSelection(wordTo.getText().length());
                // The same filters as in the add dialog, set after the stored pair so it shows whole.
                wordFrom.setFilters(new InputFilter[]{characterFilter,
                        new InputFilter.LengthFilter(50)});
                wordTo.setFilters(new InputFilter[]{separatorFilter});
                // Removes the pair at position and writes the remaining pairs back in the sorted
                // order shown, not the order they were added in.
                builder.setNegativeButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Arrays.asList returns a fixed-size list, so it is copied into an
                        // ArrayList before remove().
                        List<String> words_list = new ArrayList<>(Arrays.asList(words));
                        words_list.remove(position);
                        List<String> keys_list = new ArrayList<>(Arrays.asList(values));
                        keys_list.remove(position);

                        // Joins with "<sep>" only between items; removing the last pair leaves
                        // both strings empty, which onCreate and addWORD treat as an empty
                        // dictionary.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < words_list.size(); i++) {
                            stringBuilder.append(words_list.get(i));
                            if (i < words_list.size() - 1) {
                                stringBuilder.append("<sep>");
                            }
                        }
                        String stored_words = stringBuilder.toString();
                        StringBuilder keysStringBuilder = new StringBuilder();
                        for (int i = 0; i < keys_list.size(); i++) {
                            keysStringBuilder.append(keys_list.get(i));
                            // The separator test uses the size of words_list; both lists have the
                            // same length after the removal, so the keys get the same separators
                            // as the words.
                            if (i < words_list.size() - 1) {
                                keysStringBuilder.append("<sep>");
                            }
                        }
                        String stored_keys = keysStringBuilder.toString();

                        SharedPreferences.Editor editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                        editor.putString("Stored_Words", stored_words);
                        editor.putString("Stored_Keys", stored_keys);
                        editor.apply();
                        onCreate(new Bundle());
                    }
                });
                builder.setNeutralButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.SAVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if ((wordFrom.getText().length() == 0) |
                                (wordTo.getText().length() == 0)) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.Fields_cannot_be_empty,
                                    Toast.LENGTH_LONG).show();
                        } else {

                            // Overwrites the pair in place, then rewrites both stored strings from
                            // the full arrays. If the new word equals another stored word, the
                            // next load keeps only one of them.
                            words[position] = wordFrom.getText().toString();
                            values[position] = wordTo.getText().toString();
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < words.length; i++) {
                                stringBuilder.append(words[i]);
                                if (i < words.length - 1) {
                                    stringBuilder.append("<sep>");
                                }
                            }
                            String stored_words = stringBuilder.toString();
                            StringBuilder keysStringBuilder = new StringBuilder();
                            for (int i = 0; i < values.length; i++) {
                                keysStringBuilder.append(values[i]);
                                if (i < words.length - 1) {
                                    keysStringBuilder.append("<sep>");
                                }
                            }
                            String stored_keys = keysStringBuilder.toString();

                            SharedPreferences.Editor editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                            editor.putString("Stored_Words", stored_words);
                            editor.putString("Stored_Keys", stored_keys);
                            editor.apply();
                            // Rebuilds the list, so the edited pair moves to its sorted place.
                            onCreate(new Bundle());

                        }
                    }
                });
                builder.setView(dialog);
                builder.show();
            }
        });
    }

    /**
     * Asks for confirmation, then resets both strings to the four default pairs that onCreate and
     * addWORD fall back to when nothing is stored; those defaults are spelled out in each place
     * and must stay identical.
     */
    public void restoreD(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Restore_default_dictionary);
        builder.setMessage(R.string.This_action_cannot_be_undone);
        builder.setNeutralButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                SharedPreferences.Editor editor = getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                editor.putString("Stored_Words", "Full stop<sep>Comma<sep>Exclamation point<sep>Question mark");
                editor.putString("Stored_Keys", ".<sep>,<sep>!<sep>?");
                editor.apply();
                onCreate(new Bundle());
            }
        });
        builder.show();
    }
}
