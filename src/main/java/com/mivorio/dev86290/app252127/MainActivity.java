/*
 * A list screen built from a string array of class names. Each row shows the title that
 * ActionBarHelper gives for its position and an icon loaded by position. A tap starts the activity
 * named by that row's entry.
 */
package com.mivorio.dev86290.app252127;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the sections of R.array.activity_classes with their titles and icons; a
 * tap opens that section.
 */
public class MainActivity extends SherlockListActivity {

    private String[] activityClasses;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityClasses = getResources().getStringArray(R.array.activity_classes);
        imageLoader = new ImageLoader(new LruDrawableCache(this), this);
        setListAdapter(new SectionAdapter());
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The array holds names relative to the app's package, so an entry such as ExampleActivity
        // becomes the package name, a dot, then ExampleActivity.
        startActivity(new Intent().setClassName(this, getPackageName() + "." + activityClasses[position]));
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, while the activity is still intact.
        imageLoader.recycleTypedArray();
        super.onDestroy();
    }

    private final class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return activityClasses.length;
        }

        @Override
        public Object getItem(int position) {
            return activityClasses[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the list offers one.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.section_row, parent, false);
            ((TextView) row.findViewById(R.id.section_title))
                    .setText(ActionBarHelper.getActivityTitle(MainActivity.this, position));
            ImageView icon = (ImageView) row.findViewById(R.id.section_icon);
            // The icon is cleared and tagged with the new position before the load, so a reused
            // row does not keep showing the icon of the row it held before.
            icon.setImageDrawable(null);
            icon.setTag(Integer.valueOf(position));
            imageLoader.load(position, new ImageViewTarget(icon, position));
            return row;
        }
    }
}
