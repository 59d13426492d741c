/*
 * Shows a photo RSS feed as a four-column grid of thumbnails, filling in the settings and hooks
 * that RSSActivityBase asks for. createAdapter builds a PhotoFeedAdapter that uses one shared
 * Volley ImageLoader. The adapter is put on the grid only after the grid's first layout:
 * applyAdapter stores it, and the one-shot layout listener set in onCreate attaches it if it came
 * earlier. Taps open an entry, long presses go to onEntryLongClick, and entries open in
 * RSSPhotoContentActivity with the wallpaper, download and text options turned on.
 */
package com.mivorio.dev86290.app252127;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3224 extends RSSActivityBase implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
	private final int columnCount = 4 ;
	
	/**
	 * Passed to the photo screen through putPhotoExtras; all three are on.
	 */
	private final boolean showWallpaperOption = true ;
	private final boolean showDownloadOption = true ;
	private final boolean showTextOption = true ;
	
	private GridView gridView = null ;
	// set once the grid has been laid out; the adapter is only attached after that
	boolean laidOut = false; 
	/**
	 * Guards the layout listener so its body runs only once.
	 */
	private boolean ready = true;
	/**
	 * Not set anywhere in this class, so isEmpty reports false.
	 */
	private boolean emptyFlag = false;
	FeedAdapter adapter = null ;	
	private boolean textMode = false ;
	private int lastPosition = 0 ;
	private int lastOffset = 0 ;
	
	int pageIndex = 0 ;
	int pageCount = 0 ;
	
	private ImageLoader imageLoader = null ;
	
	@Override
	protected final DisplayMode getDisplayMode() {
		return DisplayMode.SHOW_RSS_CONTENT;
	}

	@Override
	protected final FeedAdapter createAdapter(Cursor cursor) {
		// The request queue and ImageLoader are made on the first call and reused later. The
		// loader is handed over through a static setter, so every PhotoFeedAdapter shares it.
		if( imageLoader == null ) {
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			imageLoader = new ImageLoader(requestQueue, ImageCacheFactory.create());
		}
		PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getLayoutResource());
		PhotoFeedAdapter.setImageLoader(imageLoader);
		return adapter;
	}

    @Override
	protected final void putPhotoExtras(Intent intent) {
		if(intent != null)
    	{
			intent.putExtra("PHOTO_WALLPAPER", showWallpaperOption);
			intent.putExtra("PHOTO_DOWNLOAD", showDownloadOption );
			intent.putExtra("PHOTO_TEXT", showTextOption );
    	}
	}

	@Override
	protected final void applyAdapter(FeedAdapter adapter) {
		// The adapter is always stored. It is attached at once only when the grid exists and has
		// been laid out; otherwise the layout listener in onCreate attaches it.
		this.adapter = adapter;
		if (gridView != null && laidOut) {
			gridView.setAdapter(this.adapter);
		}		
	}

	@Override
	protected final boolean isPagingEnabled() {
		return true ;
	}

	@Override
	protected final boolean isEmpty() {
		return emptyFlag ;
	}

	@Override
	protected final String getRssFeedUrl() {
		return getString(R.string.Flickr3224_rss_feed_url);
	}

	@Override
	protected final int getLayoutResource() {
		// textMode stays false in this class, so the photo entry layout is the one used.
		return (textMode ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry);
	}

	@Override
	protected final ListView getListView() {
		// No list view is used; the grid set up in onCreate shows the entries.
		return null ;
	}

	@Override
	protected final String getFeedTitle() {
		return "RSS Photo Feed" ;
	}

	@Override
	protected final void onEmptyList() {
	}

	@Override
	protected final void onContentHidden() {
	}
	
	@Override
	protected final Class getContentActivityClass() {
		return RSSPhotoContentActivity.class ;
	}

    @Override
    public void onCreate(Bundle savedInstanceState){
    	// The layout and grid are set up before super.onCreate. An adapter passed to applyAdapter
    	// during that call therefore finds gridView set, and only waits for layout.
    	setContentView(R.layout.photo_feed_grid);
    	
    	laidOut = false;

    	gridView = (GridView)findViewById(R.id.gridview);
    	if (gridView != null) {
    		gridView.setOnItemClickListener(this);
    		gridView.setOnItemLongClickListener(this);
			gridView.setNumColumns(columnCount);
			// One-shot listener: on the first layout it removes itself, marks laidOut, and
			// attaches any adapter already stored.
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener(){

				public void onGlobalLayout() {        	
					if( !ready ) {
						return ;
					}
					ready = false;
					ViewTreeObserver observer = gridView.getViewTreeObserver();
					observer.removeGlobalOnLayoutListener(this);
					
					laidOut = true;

					if (adapter != null) {
						gridView.setAdapter(adapter);
					}
				}
			});
    	}    	
    	super.onCreate(savedInstanceState);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}    
        
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		openEntry(position);
	}

	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		onEntryLongClick(position);
		// Returning true consumes the long press, so no click follows it.
		return true ;
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
