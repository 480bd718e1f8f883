package com.bramerel.frame;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.frame.activities.HomeActivity;
import com.bramerel.frame.activities.Main2Activity;
import com.bramerel.frame.util.AdsPrefs;
import com.bramerel.frame.util.BitmapLoader;
import com.bramerel.frame.util.ShareHelper;
import com.bramerel.frame.util.TooltipPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adsserver.AdsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android does: from its launcher activity, each screen started from the intent
 * that the one before it asked for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private HttpServer adsServer;

    @Before
    public void newProcess() throws Exception {
        // An AsyncTask's background part runs at once on the calling thread, so that its result
        // is there when the main looper next runs; Picasso keeps its own threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric keeps the app's static fields from test to test; a new process has none.
        for (Class<?> type : new Class<?>[]{AdsPrefs.class, TooltipPrefs.class, BitmapLoader.class, ShareHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopAdsServer() {
        if (adsServer != null)
            adsServer.stop(0);
    }

    /** Starts the ads server stand-in on the port that the build's proxy setting names. */
    protected void startAdsServer(Path data) throws Exception {
        adsServer = AdsServer.start(Integer.getInteger("http.proxyPort"), data);
    }

    protected void startAdsServer() throws Exception {
        startAdsServer(Paths.get("stubs/ads-server/data"));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the given time pass on the main thread while background work goes on. */
    protected static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds of its time at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            run(100);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        run(500);
        return activity;
    }

    /** Starts the app from its launcher activity and returns the screen that the splash opens. */
    protected static Main2Activity launch() throws Exception {
        Activity splash = start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        run(2500);
        return next(splash);
    }

    /** Takes the intent that the activity started last, for a result or not. */
    protected static Intent started(Activity activity) {
        shadowOf(activity).getNextStartedActivityForResult();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the given one asked for last. */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        return start(started(from));
    }

    protected static void click(View view) throws InterruptedException {
        view.performClick();
        run(300);
    }

    protected static void click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
    }

    protected static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the permission request that the activity made last, as the user does. */
    protected static void answer(Activity activity, String permission, boolean grant) throws InterruptedException {
        Intent request = started(activity);
        if (grant)
            shadowOf(app()).grantPermissions(permission);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        run(300);
    }

    /** Launcher, "start", the first frame: the editor. */
    protected static HomeActivity openEditor() throws Exception {
        Main2Activity main = launch();
        click(main, R.id.btn_start);
        Activity frames = next(main);
        item((RecyclerView) frames.findViewById(R.id.frames_list), 0).performClick();
        return next(frames);
    }

    /** A photo file of one colour, wider than high. */
    protected static File photo(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Editor "gallery", the permission granted, and a photo picked; returns the pick. */
    protected static Intent pickPhoto(HomeActivity home, int color) throws Exception {
        click(home, R.id.id_gallery);
        answer(home, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        Intent pick = started(home);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(color))));
        run(1000);
        return pick;
    }

    protected static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected static int pixel(View view, float x, float y) {
        return draw(view).getPixel((int) x, (int) y);
    }

    protected static int centre(View view) {
        return pixel(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    /** A touch event with a pointer at each x, y pair. */
    protected static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    protected static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
}
