/*
 * Maps a section index to resources. The index is found by matching the activity's class against
 * activity_classes, and the same index picks the title from activity_titles and the bar colour
 * from activity_colors, so the three arrays must stay in the same order. No menu items are shared
 * between screens. Of the menu items, only home is handled here, by finishing the activity.
 */
package com.mivorio.dev86290.app252127;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Titles, colours and shared menu handling of the sections' action bars. A section's index is its
 * position in R.array.activity_classes.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /** The section's title, or the app name for an index that names no section. */
    public static String getActivityTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_titles);
        // Example: with three titles, index 2 gives the third one, while index 3 or -1 falls back
        // to app_name.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    /** The index of the activity's section, or -1. */
    public static int loadTheme(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
        for (int i = 0; i < classes.length; i++) {
            // Compares the simple class name only, so the package is ignored and the first of two
            // equal names wins.
            if (classes[i].equals(activity.getClass().getSimpleName())) {
                return i;
            }
        }
        return -1;
    }

    public static void applyTheme(ActionBar actionBar, int index) {
        // The title comes from the resources of the bar's themed context.
        setTitle(actionBar, getActivityTitle(actionBar.getThemedContext(), index));
    }

    public static void applyThemeColors(ActionBar actionBar, int index) {
        if (actionBar == null) {
            return;
        }
        int[] colors = actionBar.getThemedContext().getResources().getIntArray(R.array.activity_colors);
        // A missing bar, or an index with no colour, leaves the background as it is. Example: with
        // four colours, index 4 changes nothing.
        if (index >= 0 && index < colors.length) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colors[index]));
        }
    }

    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    public static void setDisplayHomeAsUp(ActionBar actionBar, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Every screen's own menu holds all its items; there are none to add for all of them. */
    public static void addMenuItems(MenuInflater inflater, Menu menu) {
    }

    /** Home in the action bar goes back to the screen before. */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            // True tells the caller the item is consumed; every other item returns false so the
            // screen can handle it.
            return true;
        }
        return false;
    }
}
