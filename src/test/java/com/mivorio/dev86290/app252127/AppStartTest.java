/*
 * Robolectric test with native graphics. It builds MainActivity, lays its window out at screen
 * size, waits for the icon loader's thread and idles the main looper before checking the two
 * section rows. It then clicks the row of the section named by the open system property,
 * Podcast4514 by default, and checks which activity was started. Only when open is set does it
 * also start that section, with its services driven by ServiceHost for about three seconds, and
 * dump it. show and collect print the visible texts and images and write the screen to
 * target/NAME.png.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, as the README says: the launcher, and with -Dopen=SECTION that
 * section's screen, with the services it starts run by ServiceHost. Prints what each screen shows
 * and saves it as target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherListsSectionsWithIconsAndOpensThem() throws Exception {
        // setup drives the activity through create, start, resume and visible, as a real launch
        // would.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        // A ListView makes its child rows during layout, so without this measure and layout
        // getChildCount would stay zero.
        layOut(launcher);
        // Waits at most five seconds for the loader thread, then idles the main looper so whatever
        // that thread posted runs before the icons are checked.
        launcher.imageLoader.workerThread.join(5000);
        ShadowLooper.idleMainLooper();
        List<String> shown = show(launcher, "launcher");

        // Exactly two rows, checked by index: title text first, then a non-null icon drawable.
        assertEquals(2, list.getChildCount());
        assertEquals("Podcast", ((TextView) list.getChildAt(0).findViewById(R.id.section_title)).getText());
        assertEquals("Photo feed", ((TextView) list.getChildAt(1).findViewById(R.id.section_title)).getText());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.section_icon)).getDrawable());
        }

        // The section's index in activity_classes picks its title, and that title's position among
        // the shown texts gives the row to click. This relies on collect listing the row titles in
        // row order.
        String open = System.getProperty("open", "Podcast4514");
        int position = shown.indexOf(ActionBarHelper.getActivityTitle(launcher,
                java.util.Arrays.asList(launcher.getResources().getStringArray(R.array.activity_classes)).indexOf(open)));
        // Robolectric records the start instead of launching it, so the intent is read back and
        // its class must be the package name plus the section name.
        list.performItemClick(list.getChildAt(position), position, position);
        android.content.Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(launcher.getPackageName() + "." + open, next.getComponent().getClassName());

        // Without the property only the launcher is checked, so a default run stops here.
        if (System.getProperty("open") != null) {
            ServiceHost host = new ServiceHost();
            // The services a section binds, as Android would bind them on demand.
            host.bindable(new android.content.Intent(launcher.getPackageName() + ".AudioCache.action.START"));
            host.bindable(new android.content.Intent(launcher.getPackageName() + ".audio.action.START"));
            Activity section = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The services, the network and the main looper's clock go on for three seconds.
            for (int i = 0; i < 30; i++) {
                host.run();
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            layOut(section);
            show(section, open);
        }
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs at the display size force the decor view to that size, which show then
        // uses for the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** Prints the texts and images the screen shows, saves a PNG of it, and returns the texts. */
    private static List<String> show(Activity activity, String name) throws Exception {
        List<String> texts = new ArrayList<>();
        System.out.println("== " + name + " (" + activity.getTitle() + ")");
        collect(activity.getWindow().getDecorView(), texts);
        View root = activity.getWindow().getDecorView();
        // Needs a prior layOut: an unlaid view has zero width and height, and createBitmap rejects
        // sizes of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // A relative path, so the PNG lands in target under the working directory;
        // FileOutputStream fails if that folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved target/" + name + ".png");
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are neither printed nor recorded, so the list holds only what is visibly
        // written. Images are printed but not returned.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            System.out.println("   text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("   image: " + ((ImageView) view).getDrawable().getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
