/*
 * Robolectric tests of Main2Activity and the launch that leads to it. Launch stores the app data
 * fetched from the ads server in AdsPrefs and unzips the frame archive. With app data present, the
 * more-apps panel shows a lamp, a tooltip and a grid of apps whose taps open store pages; without
 * data the panel is hidden. The tooltip appears only on the first two launches. The start button
 * goes straight to FrameSelect because no ad loads, and the rate button opens the store or shows a
 * toast when no store app can take the intent.
 */
package com.bramerel.frame;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramerel.frame.activities.FrameSelect;
import com.bramerel.frame.activities.Main2Activity;
import com.bramerel.frame.activities.SplashActivity;
import com.bramerel.frame.util.AdsPrefs;
import com.bramerel.frame.util.UnzipTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartScreenTest extends AppTest {

    @Test
    public void launchFetchesTheAppDataUnzipsTheFramesAndOpensTheStartScreen() throws Exception {
        startAdsServer();
        Main2Activity main = launch();

        AdsPrefs prefs = AdsPrefs.getInstance(main);
        // The stored app data is the server's JSON file for this package, byte for byte, and the
        // version is read from it.
        assertEquals(new String(Files.readAllBytes(new File("stubs/ads-server/data/com.bramerel.frame.json").toPath())), prefs.getAppData());
        assertEquals("1.1", prefs.getVersion());
        // Thirty files are extracted, among them the f_<n> and f<n> names for 1 and 15.
        String[] frames = new File(UnzipTask.getExtractDir(main)).list();
        assertEquals(30, frames.length);
        assertTrue(Arrays.asList(frames).containsAll(Arrays.asList("f_1.png", "f1.png", "f_15.png", "f15.png")));
    }

    @Test
    public void theUnzipMakesTheFoldersOfTheArchive() throws Exception {
        // The archive has an entry for folder "a/" but none for "a/b/", so the unzip must create
        // parent folders that have no entry of their own.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a/"));
            out.putNextEntry(new ZipEntry("a/b/c.png"));
            out.write(1);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The third argument is null here; only the extracted file is checked.
        UnzipTask.create(splash, new ByteArrayInputStream(zip.toByteArray()), null).execute();

        // A length of 1 is the single byte written into a/b/c.png.
        assertEquals(1, new File(UnzipTask.getExtractDir(splash), "a/b/c.png").length());
    }

    @Test
    public void startGoesOnAtOnceWithNoAdLoadedAndNoBannerIsAdded() throws Exception {
        // No ads server is started and the ads SDK never loads an ad, so start must not wait for
        // one.
        Main2Activity main = launch();
        ViewGroup parent = main.findViewById(R.id.activity_main2_parent);
        int views = parent.getChildCount();

        click(main, R.id.btn_start);

        assertEquals(FrameSelect.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // An unchanged child count shows that no banner view was added to the layout.
        assertEquals(views, parent.getChildCount());
    }

    @Test
    public void moreAppsPanelShowsTheAppsAndOpensTheirStorePages() throws Exception {
        startAdsServer();
        Main2Activity main = launch();
        View lamp = main.findViewById(R.id.img_lamp);
        RecyclerView apps = main.findViewById(R.id.custom_ad_view);

        // App data from the server makes the panel container visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.transitions_container).getVisibility());
        assertTrue(((AnimationDrawable) lamp.getBackground()).isRunning());
        // The tooltip is a PopupWindow whose content is a TextView reading "More Apps".
        PopupWindow tooltip = shadowOf(app()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals("More Apps", ((TextView) tooltip.getContentView()).getText().toString());
        // The server's test data lists three apps.
        assertEquals(3, apps.getAdapter().getItemCount());
        GridLayoutManager grid = (GridLayoutManager) apps.getLayoutManager();
        // The grid has two columns: the first item spans both and the second takes one.
        assertEquals(2, grid.getSpanCount());
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));

        item(apps, 1).performClick();
        assertEquals("market://details?id=com.example.stickers", shadowOf(main).getNextStartedActivity().getDataString());

        // Each tap on the lamp toggles the app list between hidden and shown.
        lamp.performClick();
        assertEquals(View.GONE, apps.getVisibility());
        lamp.performClick();
        assertEquals(View.VISIBLE, apps.getVisibility());
    }

    @Test
    public void withNoAppDataThePanelIsHidden() throws Exception {
        Main2Activity main = launch();

        // With no server the stored app data is the empty string, and the panel stays hidden.
        assertEquals("", AdsPrefs.getInstance(main).getAppData());
        assertEquals(View.GONE, main.findViewById(R.id.transitions_container).getVisibility());
    }

    @Test
    public void anAppEntryMissingAFieldIsSkipped() throws Exception {
        // The first entry lacks "isSpecial" and the second has every field.
        Path data = Files.createTempDirectory("ads");
        Files.write(data.resolve("com.bramerel.frame.json"), ("{\"ads\":[{\"pg\":\"a\",\"img\":\"i\"},"
                + "{\"pg\":\"b\",\"img\":\"i\",\"isSpecial\":false}]}").getBytes());
        startAdsServer(data);
        Main2Activity main = launch();

        RecyclerView apps = main.findViewById(R.id.custom_ad_view);
        // Only the complete entry is listed, and its "pg" value becomes the store id that a tap
        // opens.
        assertEquals(1, apps.getAdapter().getItemCount());
        item(apps, 0).performClick();
        assertEquals("market://details?id=b", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theTooltipShowsOnTheFirstTwoShowsOnly() throws Exception {
        startAdsServer();
        // All three launches share the app's state within this test. The popup is dismissed each
        // time so that the next check sees the next launch's tooltip.
        for (int show = 1; show <= 3; show++) {
            launch();
            PopupWindow tooltip = shadowOf(app()).getLatestPopupWindow();
            // Shows 1 and 2 display the tooltip and show 3 does not.
            assertEquals(show <= 2, tooltip.isShowing());
            tooltip.dismiss();
        }
    }

    @Test
    public void rateOpensTheAppsStorePage() throws Exception {
        Main2Activity main = launch();

        click(main, R.id.rate);

        assertEquals("market://details?id=com.bramerel.frame", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateWithNoStoreAppSaysSo() throws Exception {
        Main2Activity main = launch();
        // With activity checks on, starting an intent that no activity resolves throws, which
        // stands for a device without a store app. The app then shows a toast instead of starting
        // anything.
        shadowOf(app()).checkActivities(true);

        click(main, R.id.rate);

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
