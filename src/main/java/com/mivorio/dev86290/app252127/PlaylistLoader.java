package com.mivorio.dev86290.app252127;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Implemented by any class that loads playlist data from a stream.
 */
public interface PlaylistLoader {

    /**
     * Loads a stream of playlist data.
     *
     * @param data       The {@link ByteArrayInputStream} containing the data.
     * @param format     The {@link PlaylistFormat} of the playlist.
     * @return A {@link PlaylistResult} representing the loaded data.
     */
    PlaylistResult loadPlaylist(ByteArrayInputStream data, String matchTitle, String matchUrl, String url, PlaylistFormat format, String charset);

    /**
     * Refreshes the loaded data.
     */
    void refresh();

    /**
     * @return A {@link List} of the loaded items.
     */
    List getItems();

    /**
     * @return True if the load was completed.
     */
    boolean isLoaded();
}
