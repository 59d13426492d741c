/*
 * Gives feed screens one load path. onCreate and the refresh item call loadFeed, which cancels any
 * running FeedLoadTask and starts another. The task downloads and parses the feed off the main
 * thread, then stores the cursor and hands it to the subclass's adapter. openEntry and
 * onEntryLongClick read the stored cursor by position to open the content screen or the item's
 * link. Subclasses supply the url, title, adapter and screens through the abstract methods.
 */
package com.mivorio.dev86290.app252127;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * A screen that shows an RSS 2.0 feed: loads getRssFeedUrl() in the background, parses its items
 * into a cursor (one row per item: _id, title, link, description, image) and hands it to the
 * subclass's adapter. Refresh in the options menu loads the feed again.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	public static final String EXTRA_TITLE = "RSS_TITLE";
	public static final String EXTRA_DESCRIPTION = "RSS_DESCRIPTION";
	public static final String EXTRA_IMAGE = "RSS_IMAGE";

	private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";
	/**
	 * Other code reads these columns by index: 1 title, 2 link, 3 description, 4 image, in
	 * openEntry and PhotoFeedAdapter.
	 */
	static final String[] COLUMNS = { "_id", "title", "link", "description", "image" };
	/**
	 * Holds title, link and description, the tags whose text fills columns 1 to 3.
	 */
	private static final List<String> TEXT_COLUMNS = Arrays.asList(COLUMNS).subList(1, 4);

	private Cursor cursor = null;
	private FeedLoadTask loadTask = null;

	protected abstract DisplayMode getDisplayMode();
	protected abstract FeedAdapter createAdapter(Cursor cursor);
	protected abstract void putPhotoExtras(Intent intent);
	protected abstract void applyAdapter(FeedAdapter adapter);
	protected abstract boolean isPagingEnabled();
	protected abstract boolean isEmpty();
	protected abstract String getRssFeedUrl();
	protected abstract int getLayoutResource();
	protected abstract ListView getListView();
	protected abstract String getFeedTitle();
	protected abstract void onEmptyList();
	protected abstract void onContentHidden();
	protected abstract Class getContentActivityClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getFeedTitle());
		loadFeed();
	}

	@Override
	protected void onDestroy() {
		// Cancelled so the task does not deliver to a destroyed screen; AsyncTask then skips
		// onPostExecute.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			loadFeed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void loadFeed() {
		// Only the latest load may deliver its cursor, so any older one is cancelled first.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new FeedLoadTask();
		loadTask.execute(getRssFeedUrl());
	}

	/** Shows the entry at the position in the content screen, with the photo options of the subclass. */
	protected void openEntry(int position) {
		// Needs the cursor from a finished load. Positions match the rows of the adapter built on
		// that cursor.
		cursor.moveToPosition(position);
		Intent intent = new Intent(this, getContentActivityClass());
		intent.putExtra(EXTRA_TITLE, cursor.getString(1));
		intent.putExtra(EXTRA_DESCRIPTION, cursor.getString(3));
		intent.putExtra(EXTRA_IMAGE, cursor.getString(4));
		putPhotoExtras(intent);
		startActivity(intent);
	}

	/** Opens the entry's link in a browser. */
	protected void onEntryLongClick(int position) {
		cursor.moveToPosition(position);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(2))));
	}

	/** The feed's items, in order; an item's image is the url of its media:content (Media RSS). */
	static MatrixCursor parse(InputStream in) throws XmlPullParserException, IOException {
		MatrixCursor items = new MatrixCursor(COLUMNS);
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser detect it from the document.
		parser.setInput(in, null);
		Object[] item = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			String name = parser.getName();
			// A new row starts at each item tag. Its _id is the number of rows added so far,
			// giving 0, 1, 2 in document order.
			if (type == XmlPullParser.START_TAG && "item".equals(name)) {
				item = new Object[COLUMNS.length];
				item[0] = items.getCount();
			} else if (type == XmlPullParser.START_TAG && item != null && MEDIA_NAMESPACE.equals(parser.getNamespace()) && "content".equals(name)) {
				item[4] = parser.getAttributeValue(null, "url");
			} else if (type == XmlPullParser.START_TAG && item != null && TEXT_COLUMNS.contains(name)) {
				// Maps the tag to its column: description is index 2 in TEXT_COLUMNS, so it goes
				// to column 3. nextText reads the element's text and leaves the parser on its end
				// tag.
				item[TEXT_COLUMNS.indexOf(name) + 1] = parser.nextText().trim();
			} else if (type == XmlPullParser.END_TAG && "item".equals(name)) {
				// Columns the item lacked stay null in the row.
				items.addRow(item);
				item = null;
			}
		}
		return items;
	}

	/**
	 * One feed load: it downloads on a background thread and reports back on the main thread.
	 */
	private final class FeedLoadTask extends AsyncTask<String, Void, Cursor> {

		@Override
		protected Cursor doInBackground(String... urls) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				try {
					return parse(connection.getInputStream());
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {
				// Network and parse failures both become null. onPostExecute turns that into an
				// error toast, and the previous cursor, if any, stays.
				return null;
			} catch (XmlPullParserException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if (result == null) {
				Toast.makeText(RSSActivityBase.this, R.string.feed_error, Toast.LENGTH_LONG).show();
				return;
			}
			cursor = result;
			applyAdapter(createAdapter(result));
			// An empty feed still gets its adapter before onEmptyList runs.
			if (result.getCount() == 0) {
				onEmptyList();
			}
		}
	}
}
