/*
 * Robolectric tests of the frame picker that FrameSelect shows after start is tapped on
 * Main2Activity; openFrames is the common path from launch to that screen. The number of frames
 * listed follows the frame files present in the extract folder each time start is pressed. A tap
 * on a frame starts HomeActivity with that frame's file. When the ads server is running, the
 * version it reports brings up an update notice whose positive button opens the app's store page.
 */
package com.bramerel.frame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.bramerel.frame.activities.FrameSelect;
import com.bramerel.frame.activities.HomeActivity;
import com.bramerel.frame.activities.Main2Activity;
import com.bramerel.frame.util.UnzipTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FramesTest extends AppTest {

    private FrameSelect openFrames() throws Exception {
        Main2Activity main = launch();
        click(main, R.id.btn_start);
        return next(main);
    }

    @Test
    public void startListsTheFramesAndATapOpensTheEditorWithOne() throws Exception {
        FrameSelect frames = openFrames();
        RecyclerView list = frames.findViewById(R.id.frames_list);

        // The default archive gives 15 frames. No ads server runs in this test, so no version data
        // arrives and no update notice is shown.
        assertEquals(15, list.getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());
        item(list, 1).performClick();
        Intent editor = shadowOf(frames).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), editor.getComponent().getClassName());
        // The "FrameFILE" extra carries the path of one extracted frame, named f_<number>.png.
        assertTrue(new File(editor.getStringExtra("FrameFILE")).getName().matches("f_\\d+\\.png"));

        // The back image finishes the screen rather than opening another.
        click(frames, R.id.img_back);
        assertTrue(frames.isFinishing());
    }

    @Test
    public void theListHoldsAsManyFramesAsWereExtracted() throws Exception {
        Main2Activity main = launch();
        // Deleting f_15.png before start is pressed lowers the count to 14, so the list is built
        // from the files found at that moment and not from a fixed count.
        File dir = new File(UnzipTask.getExtractDir(main));
        new File(dir, "f_15.png").delete();
        click(main, R.id.btn_start);
        RecyclerView list = ((FrameSelect) next(main)).findViewById(R.id.frames_list);
        assertEquals(14, list.getAdapter().getItemCount());

        // Copies of f_1.png under the names f_15 and f_16 give 16 items, so a frame numbered past
        // the default 15 is listed too.
        Files.copy(new File(dir, "f_1.png").toPath(), new File(dir, "f_15.png").toPath());
        Files.copy(new File(dir, "f_1.png").toPath(), new File(dir, "f_16.png").toPath());
        click(main, R.id.btn_start);
        list = ((FrameSelect) next(main)).findViewById(R.id.frames_list);
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateNotice() throws Exception {
        // With the server answering, the version in its app data makes FrameSelect open an
        // AlertDialog as soon as it starts.
        startAdsServer();
        FrameSelect frames = openFrames();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.bramerel.frame", shadowOf(frames).getNextStartedActivity().getDataString());
    }
}
