/*
 * Extends the base feed row binding with a network image. After the base class fills the row, the
 * image view gets its url from cursor column 4 and loads it through the shared Volley loader.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Feed rows that show the entry's image, fetched by Volley through the one loader set for the class.
 */
public class PhotoFeedAdapter extends FeedAdapter {

	/**
	 * Static, so every adapter uses the same loader. It is null until setImageLoader is called.
	 */
	private static ImageLoader imageLoader = null;

	public PhotoFeedAdapter(Context context, Cursor cursor, int layout) {
		super(context, cursor, layout);
	}

	public static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base binding runs first, so the image is set on the row it already filled.
		super.bindView(view, context, cursor);
		((NetworkImageView) view.findViewById(R.id.image)).setImageUrl(cursor.getString(4), imageLoader);
	}
}
