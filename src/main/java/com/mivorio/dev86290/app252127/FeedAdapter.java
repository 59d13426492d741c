/*
 * Maps cursor rows to list rows: newView inflates the layout given at construction and bindView
 * fills in the title. The class is abstract, so a subclass is what gets used.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * A feed's rows (RSSActivityBase's cursor), each in the given layout; a row's title view, where the
 * layout has one, shows the entry's title.
 */
public abstract class FeedAdapter extends CursorAdapter {

	private final int layout;

	public FeedAdapter(Context context, Cursor cursor, int layout) {
		// Passing false means the adapter does not requery the cursor by itself when its data
		// changes.
		super(context, cursor, false);
		this.layout = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false, so the list view adds the row itself.
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			// Column 1 is read as the title, so the query must put the title in that position.
			title.setText(cursor.getString(1));
		}
	}
}
