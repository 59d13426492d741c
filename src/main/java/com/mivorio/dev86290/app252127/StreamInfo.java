/*
 * Holds the seven fields of a Shoutcast status line, parsed once in the constructor and read only
 * through getters. No setters exist, so values never change after construction. One shared EMPTY
 * instance, with all counts zero and an empty title, stands for a failed load.
 */
package com.mivorio.dev86290.app252127;

/**
 * What a Shoutcast server's status line (7.html) tells: listeners, status, bitrate and the title
 * it is playing.
 */
public final class StreamInfo {

	/**
	 * Built by the private no-argument constructor, so every count is 0 and the title is "".
	 */
	private static final StreamInfo EMPTY = new StreamInfo();

	private int currentListeners;
	private int status;
	private int peakListeners;
	private int maxListeners;
	private int uniqueListeners;
	private int bitrate;
	private String streamTitle = "";

	private StreamInfo() {
	}

	/**
	 * The record's items are the line's fields in Shoutcast's order:
	 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
	 * A field that is not a number throws NumberFormatException.
	 */
	StreamInfo(MetadataRecord record) {
		currentListeners = Integer.parseInt(((String) record.items.get(0)).trim());
		status = Integer.parseInt(((String) record.items.get(1)).trim());
		peakListeners = Integer.parseInt(((String) record.items.get(2)).trim());
		maxListeners = Integer.parseInt(((String) record.items.get(3)).trim());
		uniqueListeners = Integer.parseInt(((String) record.items.get(4)).trim());
		bitrate = Integer.parseInt(((String) record.items.get(5)).trim());
		// The title is optional and is taken as is, without trim; a line with only six fields
		// keeps the empty title.
		if (record.items.size() > 6) {
			streamTitle = (String) record.items.get(6);
		}
	}

	/**
	 * The result of a failed load; callers compare it by identity.
	 */
	public static StreamInfo empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getStreamTitle() {
		return streamTitle;
	}
}
