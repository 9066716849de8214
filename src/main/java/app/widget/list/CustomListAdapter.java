/*
 * Shows each dictionary row in the platform's two-line list item: the superclass puts
 * words[position] into text1, and getView then writes values[position] into text2 of the same row.
 */
package app.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the dictionary list: words[i] on the first line, its replacement values[i] under it.
 */
public class CustomListAdapter extends ArrayAdapter<String> {

    /**
     * Parallel to words and read at the same position, so it needs at least as many entries or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    private final String[] values;

    public CustomListAdapter(Context context, String[] words, String[] values) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, words);
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text2)).setText(values[position]);
        return row;
    }
}
