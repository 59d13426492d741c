/*
 * Holds one cache entry as package-private fields that the cache's own code changes in place. The
 * url and path are fixed when the entry is built. The title starts empty, the int value at 0, the
 * status at NONE and downloaded at false. The copy constructor gives a snapshot to hand out while
 * the live entry keeps changing.
 */
package com.mivorio.dev86290.app252127;

/**
 * One entry of the audio cache: the episode's url, the file it downloads to, a title, a position
 * (the int value), its status and whether the file has been downloaded.
 */
public final class CacheItem {

    final String url;
    final String path;
    String title = "";
    int intValue;
    CacheStatus status = CacheStatus.NONE;
    boolean downloaded;

    CacheItem(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** A copy, which later changes of the entry leave as it is. */
    CacheItem(CacheItem other) {
        // Every field is a String, an enum, an int or a boolean, so copying them one by one leaves
        // nothing shared that the original could later change.
        this(other.url, other.path);
        title = other.title;
        intValue = other.intValue;
        status = other.status;
        downloaded = other.downloaded;
    }

    /** The entry of no key. */
    public static CacheItem empty() {
        return new CacheItem("", "");
    }

    public CacheStatus getStatus() {
        return status;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
