/*
 * Stores and retrieves drawables by integer id, with hasDrawable reporting whether an entry
 * exists.
 */
package com.mivorio.dev86290.app252127;

import android.graphics.drawable.Drawable;

public interface DrawableCache {

    Drawable getDrawable(int id);

    void putDrawable(int id, Drawable input);

    boolean hasDrawable(int id);
}
