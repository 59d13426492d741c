/*
 * Shows one feed entry's photo in a zoomable view with its HTML description, and offers to make
 * the photo the wallpaper or to save it to the public pictures folder. onCreate reads the title,
 * image url and description from the intent and shows the text and each button only where its
 * PHOTO_* extra is true. It then loads the image with Volley. The loaded bitmap is kept in a
 * field, and onClick works on that field. onResponse is the only place here that enables the two
 * buttons.
 */
package com.mivorio.dev86290.app252127;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A feed entry's photo, zoomable, with its text; sets it as wallpaper or saves it to the pictures
 * folder where the PHOTO_* extras allow.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements View.OnClickListener {

	private ImageViewTouch imageView = null;
	private View wallpaperButton = null;
	private View downloadButton = null;
	private Bitmap bitmap = null;
	private String imageUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_photo_content);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra(RSSActivityBase.EXTRA_TITLE));
		// Kept in a field because onClick later takes the saved file's name from this url.
		imageUrl = intent.getStringExtra(RSSActivityBase.EXTRA_IMAGE);

		imageView = (ImageViewTouch) findViewById(R.id.image);
		TextView text = (TextView) findViewById(R.id.text);
		String description = intent.getStringExtra(RSSActivityBase.EXTRA_DESCRIPTION);
		text.setText(Html.fromHtml(description != null ? description : ""));
		// A missing PHOTO_* extra reads as false, so the text and both buttons stay hidden unless
		// the caller asks for them.
		text.setVisibility(intent.getBooleanExtra("PHOTO_TEXT", false) ? View.VISIBLE : View.GONE);
		wallpaperButton = findViewById(R.id.wallpaper);
		wallpaperButton.setVisibility(intent.getBooleanExtra("PHOTO_WALLPAPER", false) ? View.VISIBLE : View.GONE);
		wallpaperButton.setOnClickListener(this);
		downloadButton = findViewById(R.id.download);
		downloadButton.setVisibility(intent.getBooleanExtra("PHOTO_DOWNLOAD", false) ? View.VISIBLE : View.GONE);
		downloadButton.setOnClickListener(this);

		// A maximum width and height of 0 ask Volley for the image at full size, decoded as
		// ARGB_8888.
		Volley.newRequestQueue(this).add(new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
			public void onResponse(Bitmap response) {
				// Stored for onClick, which sets this bitmap as the wallpaper or compresses it to
				// a file.
				bitmap = response;
				imageView.setImageModel(new DisplayableImage(bitmap), true);
				wallpaperButton.setEnabled(true);
				downloadButton.setEnabled(true);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RSSPhotoContentActivity.this, R.string.photo_error, Toast.LENGTH_LONG).show();
			}
		}));
	}

	public void onClick(View v) {
		try {
			if (v == wallpaperButton) {
				WallpaperManager.getInstance(this).setBitmap(bitmap);
				Toast.makeText(this, R.string.wallpaper_done, Toast.LENGTH_SHORT).show();
			} else {
				File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				folder.mkdirs();
				// The last path segment leaves out any query, so a url ending in photo.jpg?x=1
				// names the file photo.jpg.
				String name = Uri.parse(imageUrl).getLastPathSegment();
				File file = new File(folder, name);
				OutputStream out = new FileOutputStream(file);
				try {
					// The format follows the file name, and the test is case-sensitive: only a
					// name ending in ".png" gives PNG, and anything else gives JPEG at quality 90.
					// Quality is ignored for PNG.
					bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					// Closed in finally, so the stream is released even when compress throws.
					out.close();
				}
				Toast.makeText(this, getString(R.string.download_done, file.getPath()), Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			// Only IOException is caught here, from the wallpaper call or from opening and closing
			// the file.
			Toast.makeText(this, R.string.action_failed, Toast.LENGTH_LONG).show();
		}
	}
}
