/*
 * Checks the Flickr3224 photo grid end to end under Robolectric with native graphics, so served
 * images decode into real bitmaps whose pixels can be read. Tests that need a reachable feed call
 * serve() first, and stop() shuts the host after each test. Each test opens the activity and waits
 * with await until the photos have loaded. It then checks the grid, the photo page a tap opens,
 * the browse intent, a refresh or the error toast.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The photo feed as a user goes through it, on the stand-in feed of stubs/host served on 127.0.0.1:8000. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFeedTest {
    /**
     * Expected pixel of the first, second and third photo in served order; none is 0, the value
     * colorOf gives while a cell has no bitmap.
     */
    static final int RED = 0xFFE53935, GREEN = 0xFF43A047, BLUE = 0xFF1E88E5;
    /**
     * A channel with no items: assigning it to server.feed makes the next refresh return zero rows
     * rather than fail.
     */
    static final String EMPTY = "<rss version=\"2.0\"><channel><title>None</title></channel></rss>";

    /**
     * Stays null in tests that never call serve, which is why stop() checks before stopping it.
     */
    private StubHost server;

    private void serve() throws Exception {
        server = new StubHost();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper, its clock going on, until the condition holds (the network works meanwhile). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 passes, each sleeping 10 ms so background fetches advance and then running
        // 50 ms of looper time so their posted results land, about 5 s real time in all.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Samples one pixel at (8, 8); anything that is not a BitmapDrawable, including null, gives 0,
     * which the waits read as not loaded yet.
     */
    static int colorOf(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(8, 8) : 0;
    }

    static int cellColor(GridView grid, int position) {
        return colorOf(((ImageView) grid.getChildAt(position)).getDrawable());
    }

    private Flickr3224 openFeed() throws Exception {
        Flickr3224 activity = Robolectric.buildActivity(Flickr3224.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The child count is tested first so the short-circuit keeps getChildAt from returning
        // null for a child that does not exist yet.
        await(() -> grid.getChildCount() == 3 && cellColor(grid, 0) != 0 && cellColor(grid, 1) != 0 && cellColor(grid, 2) != 0);
        return activity;
    }

    @Test
    public void theFeedOpensAsAFourColumnGridOfItsPhotos() throws Exception {
        serve();
        Flickr3224 activity = openFeed();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(4, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(RED, cellColor(grid, 0));
        assertEquals(GREEN, cellColor(grid, 1));
        assertEquals(BLUE, cellColor(grid, 2));
        assertEquals(0, grid.getScrollY()); // the first layout leaves the photos in view
    }

    @Test
    public void anUnreachableFeedLeavesTheGridEmptyAndSaysSo() throws Exception {
        Flickr3224 activity = Robolectric.buildActivity(Flickr3224.class).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.feed_error), ShadowToast.getTextOfLatestToast());
        // A failed fetch leaves the adapter unset rather than attaching an empty one.
        assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());
    }

    @Test
    public void theAdapterWaitsForTheFirstLayoutAndLaterLayoutsLeaveItAlone() throws Exception {
        ActivityController<Flickr3224> controller = Robolectric.buildActivity(Flickr3224.class).create();
        Flickr3224 activity = controller.get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        MatrixCursor rows = new MatrixCursor(RSSActivityBase.COLUMNS);
        for (int i = 0; i < 80; i++) {
            // Eighty rows in four columns make twenty grid rows, so position 60 lies off the first
            // screen and selecting it scrolls.
            rows.addRow(new Object[] { i, "Photo " + i, "", "", null });
        }
        FeedAdapter adapter = activity.createAdapter(rows);
        activity.applyAdapter(adapter);
        // applyAdapter defers attaching until the grid's first layout, so nothing is attached yet.
        assertNull(grid.getAdapter());
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(adapter, grid.getAdapter());
        grid.setSelection(60);
        shadowOf(Looper.getMainLooper()).idle();
        int first = grid.getFirstVisiblePosition();
        assertTrue(first > 0);
        grid.requestLayout(); // attaching the adapter again would take the user back to the top
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged first visible position shows the later layout did not attach the adapter
        // again.
        assertEquals(first, grid.getFirstVisiblePosition());
    }

    @Test
    public void aTappedPhotoOpensItsPageWhichSetsItAsWallpaperAndSavesIt() throws Exception {
        serve();
        Flickr3224 activity = openFeed();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RSSPhotoContentActivity page = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        View wallpaper = page.findViewById(R.id.wallpaper), download = page.findViewById(R.id.download);
        await(wallpaper::isEnabled);
        assertEquals(GREEN, colorOf(((ImageView) page.findViewById(R.id.image)).getDrawable()));
        assertEquals("Green", page.getTitle().toString());
        assertEquals("A green square.", ((TextView) page.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, download.getVisibility());

        wallpaper.performClick();
        WallpaperManager manager = WallpaperManager.getInstance(page);
        // Robolectric's WallpaperManager shadow keeps the bitmap set for the system flag, so its
        // pixel shows which photo was applied.
        assertEquals(GREEN, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(8, 8));
        download.performClick();
        // Decoding the saved green.png back checks its content, not only that a file exists.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "green.png");
        byte[] png = Files.readAllBytes(saved.toPath());
        assertEquals(GREEN, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(8, 8));
    }

    @Test
    public void aLongPressOpensTheLinkAndRefreshFetchesTheFeedAgain() throws Exception {
        serve();
        Flickr3224 activity = openFeed();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The long-click listener is called directly with the third child, position 2 and id 2.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://127.0.0.1:8000/photos/blue.png", browse.getDataString());

        server.feed = EMPTY;
        shadowOf(activity).clickMenuItem(R.id.refresh);
        await(() -> grid.getCount() == 0);
        assertNull(ShadowToast.getLatestToast()); // an empty feed is no error
    }
}
