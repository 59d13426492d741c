/*
 * Downloads one URI at a time to a local file on the IntentService worker thread and reports each
 * stage to the app by broadcast. onHandleIntent reads the source URI, target path and options from
 * the start intent. downloadFile then resolves the target file, holds a Wi-Fi lock and hands the
 * transfer to DownloadHelper together with a DownloadCallback. The outcome goes out as a
 * downloading, downloaded, error or cancelled broadcast. Cancel requests arrive through
 * onStartCommand on the main thread and set flags that the worker thread reads, so currentUri and
 * cancelled are shared between the two threads.
 */
package com.mivorio.dev86290.app252127;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * Action of a start intent that asks to stop the running download; onStartCommand checks for
	 * it before the intent reaches the worker queue.
	 */
	public static final String ACTION_CANCEL_DOWNLOAD = "com.mivorio.dev86290.app252127.FileDownloader.action.CANCEL";
			
	/**
	 * Actions of the outgoing broadcasts. Each is sent with CATEGORY_DEFAULT and carries
	 * EXTRA_FROM_URI, so receivers can tell downloads apart.
	 */
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev86290.app252127.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev86290.app252127.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev86290.app252127.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app252127.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app252127.FileDownloader.broadcast.CANCELLED";
	
	/**
	 * FROM_URI, TO_PATH and AUTOPLAY are read from the start intent and also sent back in
	 * broadcasts, while the byte counts and the error message only go out.
	 */
	public static final String EXTRA_FROM_URI = "com.mivorio.dev86290.app252127.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev86290.app252127.extra.TO_PATH";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev86290.app252127.extra.AUTOPLAY";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app252127.extra.ERROR_MESSAGE";
	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev86290.app252127.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev86290.app252127.extra.TOTAL_BYTES";

	/**
	 * Optional request settings: an Accept header value, a list of MIME types to refuse, and
	 * whether an existing target file is replaced.
	 */
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev86290.app252127.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev86290.app252127.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev86290.app252127.extra.OVERWRITE";

	/**
	 * Written by the worker in onHandleIntent and compared on the main thread in onStartCommand,
	 * so it is volatile. It holds the URI of the most recent start intent.
	 */
	private volatile String currentUri;
	/**
	 * Set by cancelDownload on the main thread and read by the worker after downloadFile returns,
	 * to choose the cancelled broadcast over the completed one.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Replaced on each downloadFile call, so cancelDownload flags the transfer that is currently
	 * running.
	 */
	DownloadCallback callback ;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Runs on the worker thread, one intent at a time. A missing URI or path is reported as an
	 * error without any download. Otherwise a cancel takes priority over the result, and a null
	 * file means downloadFile has already broadcast its error, so nothing more is sent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		currentUri = intent.getStringExtra(EXTRA_FROM_URI);
		String path = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Defaults to true, so an existing file is replaced unless the caller passes false.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		
		if( currentUri == null || path == null ) {
			broadcastError(currentUri, "Invalid Parameters");
		} else {
			File file = downloadFile(currentUri, path, acceptHeader, unacceptableMimeTypes, overwrite);
			if(cancelled) {
				broadcastCancelled(currentUri);
			} else if( file != null ) {
				boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
				broadcastCompleted(currentUri, file.getAbsolutePath(), autoplay);				
			}
		}
	}

	/**
	 * Returns the written file, the existing file when overwrite is false and it already exists
	 * (no downloading broadcast then), or null after an IOException it has reported. A directory
	 * path gets a file name guessed from the URI, e.g. the directory /sdcard/Music with a URI
	 * ending in song.mp3 gives /sdcard/Music/song.mp3.
	 */
	private File downloadFile(String uri, String path, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
		if( uri == null || path == null ) {
			return null ;
		}
		File file = new File(path);
		if( file.isDirectory() ) {
			String fileName = URLUtil.guessFileName(uri, null, null);
			if( fileName == null ) {
				throw new IllegalArgumentException("Could not determine filename.");
			}
			file = new File(file, fileName);
		}
		if(!overwrite && file.exists()) {
			return file;
		}

		// The lock keeps Wi-Fi active during the transfer. It is not reference counted, so the
		// single release in finally frees it. If acquire is unsupported, the exception is logged
		// and the download goes ahead without the lock.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

		try {
			// acquire wifi lock
			if( wifiLock != null ) {
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				}
				catch(UnsupportedOperationException ex) {
					ex.printStackTrace();
				}
			}
			// Sent before the transfer starts, with the resolved absolute path.
			broadcastDownloading(uri, file.getAbsolutePath());

			callback = new DownloadCallback(this, uri);
			DownloadHelper.download(uri, file, acceptHeader, unacceptableMimeTypes, callback);
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(uri, e.getMessage());
			return null ;
		} finally {
			// release wifi lock
			if (wifiLock != null && wifiLock.isHeld()) {
				// Runs after success and after failure alike, and only when the lock is actually
				// held.
				wifiLock.release();
			}
		}
		return file;
	}

	private void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
	}

	private void broadcastCancelled(String fromUri) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(intent);
	}

	private void broadcastCompleted(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	/**
	 * Package-visible, unlike the other broadcast helpers. It sends the bytes so far and the total
	 * as long extras.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
		intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
		sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread for every start intent, before it is queued for the worker. A cancel
	 * with no URI stops whatever is running. A cancel with a URI acts only when it equals
	 * currentUri, and an empty URI never matches. Every intent, cancel or not, is still passed to
	 * super.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if( intent != null ) {
			String action = intent.getAction();
			if( action != null && action.equals(ACTION_CANCEL_DOWNLOAD)) {
	            String canceledUrl = intent.getStringExtra(EXTRA_FROM_URI);
	            if(canceledUrl == null || (canceledUrl.length() > 0 && canceledUrl.equals(currentUri))) {
	                cancelDownload();
	                broadcastCancelled(currentUri);
	                stopSelf();
	            }
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Flags any transfer still running as cancelled when the service is torn down.
		cancelDownload();
		super.onDestroy();
	}
	
	/**
	 * Sets both the service flag, read in onHandleIntent, and the current callback's flag.
	 * callback is null until the first download starts.
	 */
	private void cancelDownload() {
		cancelled = true ;
		if( callback != null ) {
			callback.cancelled = true ;
		}		
	}
}
