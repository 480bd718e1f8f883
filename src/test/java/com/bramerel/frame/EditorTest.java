/*
 * Drives the photo editor through AppTest's helpers: most tests open the editor from the launcher,
 * act through clicks, permission answers, activity results and synthetic touches, then check drawn
 * pixels, visibility, toasts and started intents. Gesture tests are worked out in the view's own
 * numbers, so each asserted pixel follows from the moves before it. The last two tests call the
 * bitmap loader and cropper directly, with no screen.
 */
package com.bramerel.frame;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.frame.activities.HomeActivity;
import com.bramerel.frame.activities.ShareActivity;
import com.bramerel.frame.util.BitmapCropper;
import com.bramerel.frame.util.BitmapLoader;
import com.bramerel.frame.views.StickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTest {

    @Test
    public void aGalleryPhotoShowsUnderTheFrameWithItsBackgroundBehind() throws Exception {
        HomeActivity home = openEditor();
        // pickPhoto grants the read permission and returns the ACTION_PICK intent, which is reused
        // below to deliver a second result.
        Intent pick = pickPhoto(home, Color.RED);

        // 201 is the code PermissionHelper uses for reading storage.
        assertEquals(201, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(Color.RED, centre(home.findViewById(R.id.sanbox_view)));
        ImageView frameView = home.findViewById(R.id.img_frames);
        ImageView backgroundView = home.findViewById(R.id.img_background_frames);
        // Frame and background load asynchronously, so the pixel checks wait until both views hold
        // a drawable.
        waitFor(() -> frameView.getDrawable() != null && backgroundView.getDrawable() != null);
        File frame = new File(home.getIntent().getStringExtra("FrameFILE"));
        // The background file sits beside the frame file, named as the frame with its underscores
        // removed; a frame a_b.png pairs with ab.png.
        File background = new File(frame.getParent(), frame.getName().replace("_", ""));
        assertEquals(BitmapFactory.decodeFile(background.getPath()).getPixel(0, 0), centre(backgroundView));
        assertEquals(BitmapFactory.decodeFile(frame.getPath()).getPixel(0, 0), pixel(frameView, 0, frameView.getHeight() / 2));

        // A picked photo that the resolver has no row for shows nothing.
        Uri gone = Uri.parse("content://media/external/images/media/9");
        // An empty cursor means the resolver finds no row for this Uri.
        shadowOf(home.getContentResolver()).setCursor(gone, new RoboCursor());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        run(1000);
        // 0 is a fully transparent pixel: the earlier red photo is expected to be cleared, not
        // kept.
        assertEquals(0, centre(home.findViewById(R.id.sanbox_view)));
    }

    @Test
    public void aDeniedReadPermissionToastsAndPicksNothing() throws Exception {
        HomeActivity home = openEditor();
        click(home, R.id.id_gallery);

        // A refusal must leave no started activity, so no picker intent follows it.
        answer(home, Manifest.permission.READ_EXTERNAL_STORAGE, false);

        assertEquals("No permission to read external storage.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aCameraPhotoShowsAsAGalleryOneDoes() throws Exception {
        HomeActivity home = openEditor();
        click(home, R.id.id_camera);
        // 202 is the camera code, requested before any capture intent exists.
        assertEquals(202, shadowOf(home).getLastRequestedPermission().requestCode);
        answer(home, Manifest.permission.CAMERA, true);

        Intent capture = started(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        takePhoto(home, capture, Color.BLUE);
        assertEquals(Color.BLUE, centre(home.findViewById(R.id.sanbox_view)));

        // The system may recreate the editor while the camera is in front.
        click(home, R.id.id_camera);
        capture = started(home);
        // Saving state and building a new HomeActivity from it mimics the system recreating the
        // editor; the capture intent from the old instance is then answered to the new one.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(home, state);
        home = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get();
        // The camera result carries no data, so green shows only if the rebuilt editor kept the
        // output Uri in its saved state.
        takePhoto(home, capture, Color.GREEN);
        assertEquals(Color.GREEN, centre(home.findViewById(R.id.sanbox_view)));
    }

    /** The camera writes the photo to the file of the MediaStore row that the editor made. */
    private static void takePhoto(HomeActivity home, Intent capture, int color) throws Exception {
        // A one-row cursor with the DATA column hands back the file path for the output Uri, as a
        // MediaStore query would.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns.DATA));
        row.setResults(new Object[][]{{photo(color).getPath()}});
        shadowOf(home.getContentResolver()).setCursor((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), row);
        // RESULT_OK with null data matches a camera that writes only to EXTRA_OUTPUT.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        run(1000);
    }

    @Test
    public void thePhotoCanBeTurnedZoomedAndDragged() throws Exception {
        HomeActivity home = openEditor();
        pickPhoto(home, Color.RED);
        View sandbox = home.findViewById(R.id.sanbox_view);
        // The 200 x 50 photo fills the width: 4q wide and q high about the centre x, y.
        float x = sandbox.getWidth() / 2f, y = sandbox.getHeight() / 2f, q = sandbox.getWidth() / 4f;
        // Before any gesture the photo spans y ± q/2, so a point q above centre is transparent.
        assertEquals(0, pixel(sandbox, x, y - q));

        touch(sandbox, MotionEvent.ACTION_DOWN, x - q, y);
        // Fingers at x - q and x + q: distance 2q, angle 0.
        touch(sandbox, SECOND_DOWN, x - q, y, x + q, y);
        // Moving them to x, y ∓ q keeps the distance at 2q but makes the angle 90 degrees, so the
        // photo stands upright, q wide and 4q high, covering y - q.
        touch(sandbox, MotionEvent.ACTION_MOVE, x, y - q, x, y + q);
        assertEquals(Color.RED, pixel(sandbox, x, y - q));

        // The distance grows from 2q to 4q, doubling the scale: the photo is 2q wide and 8q high,
        // so x + 3q/4 lies within its half-width of q.
        touch(sandbox, MotionEvent.ACTION_MOVE, x, y - 2 * q, x, y + 2 * q);
        assertEquals(Color.RED, pixel(sandbox, x + q * 3 / 4, y));

        // After the second finger lifts, a move in place gives the remaining finger its start; the
        // next move then drags right by q.
        touch(sandbox, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 2 * q, x, y + 2 * q);
        touch(sandbox, MotionEvent.ACTION_MOVE, x, y - 2 * q);
        touch(sandbox, MotionEvent.ACTION_MOVE, x + q, y - 2 * q);
        // Dragged by q, the 2q-wide photo spans x to x + 2q, so x + 3q/2 is red.
        assertEquals(Color.RED, pixel(sandbox, x + q * 3 / 2, y));
    }

    @Test
    public void theTextPanelTurnsTypedTextInTheChosenFontAndColourIntoASticker() throws Exception {
        HomeActivity home = openEditor();
        click(home, R.id.id_text);
        View panel = home.findViewById(R.id.text_main_dialog);
        RecyclerView fonts = home.findViewById(R.id.fonts);
        EditText edit = home.findViewById(R.id.edit_text);
        ViewGroup stickers = home.findViewById(R.id.parent_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Three fonts are expected; clicking cell 1, which shows the app's name string, must put
        // that very Typeface object on the field.
        assertEquals(3, fonts.getAdapter().getItemCount());
        TextView cell = (TextView) item(fonts, 1);
        assertEquals(home.getString(R.string.name), cell.getText().toString());
        click(cell);
        assertSame(cell.getTypeface(), edit.getTypeface());

        click(home, R.id.img_color);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's custom view holds a group whose second child is a SeekBar; setting it to 0
        // is expected to give the colour asserted below.
        ViewGroup bars = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) bars.getChildAt(1)).setProgress(0);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        int colour = Color.rgb(0, 0x59, 0x59);
        assertEquals(colour, edit.getCurrentTextColor());

        // OK with an empty field adds no sticker; a sticker appears only after "Hi" is typed.
        click(home, R.id.img_ok);
        assertEquals(0, stickers.getChildCount());
        edit.setText("Hi");
        click(home, R.id.img_ok);
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        assertEquals("TEXTBOX", sticker.getTag());
        Bitmap text = ((BitmapDrawable) sticker.getImageView().getDrawable()).getBitmap();
        // The text bitmap must be narrower than half the field and coloured at x = 1, mid-height,
        // so the text starts at its left edge.
        assertTrue(text.getWidth() < edit.getWidth() / 2);
        assertEquals(colour, text.getPixel(1, text.getHeight() / 2));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void theEmojiPanelShowsASetPerTabAndAddsTheTappedEmoji() throws Exception {
        HomeActivity home = openEditor();
        click(home, R.id.id_sticker);
        View panel = home.findViewById(R.id.emoji_dialog);
        ViewGroup tabs = home.findViewById(R.id.emoji_parent);
        RecyclerView grid = home.findViewById(R.id.emojies);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Two tabs, the first showing emoji_0_1; the grid has 7 columns and 19 items until a tab
        // is tapped, and 20 after the first tab is tapped.
        assertEquals(2, tabs.getChildCount());
        assertEquals(R.drawable.emoji_0_1, shadowOf(tabs.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(7, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(19, grid.getAdapter().getItemCount());
        click(tabs.getChildAt(0));
        assertEquals(20, grid.getAdapter().getItemCount());

        // Position 2 is expected to add the resource numbered 3.
        click(item(grid, 2));
        StickerView sticker = (StickerView) ((ViewGroup) home.findViewById(R.id.parent_layout)).getChildAt(0);
        assertEquals("EMOJI", sticker.getTag());
        assertEquals(R.drawable.emoji_0_3, shadowOf(sticker.getImageView().getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Adds the current tab's first emoji and returns the last child of parent_layout, which the
     * test takes to be that new sticker.
     */
    private static StickerView addEmoji(HomeActivity home) throws Exception {
        click(home, R.id.id_sticker);
        click(item((RecyclerView) home.findViewById(R.id.emojies), 0));
        ViewGroup stickers = home.findViewById(R.id.parent_layout);
        return (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    @Test
    public void aTouchedStickerAloneIsSelectedMovesScalesTurnsAndIsDeselectedForTheSave() throws Exception {
        HomeActivity home = openEditor();
        pickPhoto(home, Color.RED);
        StickerView a = addEmoji(home);
        StickerView b = addEmoji(home);

        // Touching b, then a: a's down calls the callback before setting its own border, so only a
        // keeps one.
        touch(b, MotionEvent.ACTION_DOWN, 0, 0);
        touch(a, MotionEvent.ACTION_DOWN, 10, 10);
        assertNotNull(a.getBackground());
        assertNull(b.getBackground());

        // From the down at 10, 10 to the move at 30, 50 is a shift of 20, 40.
        touch(a, MotionEvent.ACTION_MOVE, 30, 50);
        assertEquals(20, a.getX(), 0.1);
        assertEquals(40, a.getY(), 0.1);
        // The second finger at 30, 0 gives distance 30 and angle 0; moving it to 0, 60 gives 60
        // and 90 degrees, hence scale 2 and rotation 90.
        touch(a, SECOND_DOWN, 0, 0, 30, 0);
        touch(a, MotionEvent.ACTION_MOVE, 0, 0, 0, 60);
        assertEquals(2, a.getScaleX(), 0.01);
        assertEquals(90, a.getRotation(), 0.01);

        click(home, R.id.id_save);
        answer(home, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // After the save a has no background, so no selection border is drawn into the picture.
        assertNull(a.getBackground());
    }

    @Test
    public void backClosesTheTextPanelThenTheEmojiPanelThenTheEditor() throws Exception {
        HomeActivity home = openEditor();
        click(home, R.id.id_sticker);
        click(home, R.id.id_text);

        // Each back closes only the topmost open panel; the editor finishes on the third.
        click(home, R.id.id_back);
        assertEquals(View.GONE, home.findViewById(R.id.text_main_dialog).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emoji_dialog).getVisibility());
        click(home, R.id.id_back);
        assertEquals(View.GONE, home.findViewById(R.id.emoji_dialog).getVisibility());
        assertFalse(home.isFinishing());
        click(home, R.id.id_back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void saveWithNoPhotoAsksForOne() throws Exception {
        HomeActivity home = openEditor();

        click(home, R.id.id_save);

        assertEquals("Please, Select any image", ShadowToast.getTextOfLatestToast());
        // No permission was requested at all, so the photo check comes before asking to write.
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void saveWritesTheFramedPictureAndOpensTheShareScreen() throws Exception {
        HomeActivity home = openEditor();
        pickPhoto(home, Color.RED);

        click(home, R.id.id_save);
        // 200 is the write-storage code; the extra run after the grant leaves time for the file
        // write and the share start.
        assertEquals(200, shadowOf(home).getLastRequestedPermission().requestCode);
        answer(home, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        run(1000);

        // The picture is saved in a folder named after the app in external storage; exactly one
        // PNG is expected.
        File[] saved = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(home.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the file path under "string" and a content Uri under "static".
        assertEquals(saved[0].getPath(), share.getStringExtra("string"));
        assertEquals("content", Uri.parse(share.getStringExtra("static")).getScheme());
    }

    @Test
    public void aLargePhotoIsSampledAndTurnedAsItsExifSays() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2000, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Writing orientation 90 into the EXIF should make the loader turn the decoded bitmap.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap photo = BitmapLoader.getInstance(app()).decodeFile(file.getPath(), 700, 500);

        // Halving 2000 x 1600 to 1000 x 800 still covers 700 x 500, while halving again would not;
        // the 90-degree turn then swaps the sides to 800 x 1000.
        assertEquals(800, photo.getWidth());
        assertEquals(1000, photo.getHeight());
    }

    @Test
    public void theCropperKeepsTheBoundsOfTheVisiblePixels() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // An all-transparent bitmap has nothing visible, so the cropper returns null.
        assertNull(BitmapCropper.create().cropToContent(bitmap));

        bitmap.setPixel(3, 2, Color.BLACK);
        // Alpha 1 still counts as visible.
        bitmap.setPixel(7, 4, 0x01000000);
        Bitmap cropped = BitmapCropper.create().cropToContent(bitmap);

        // Visible pixels at 3, 2 and 7, 4 bound a box 7 - 3 + 1 = 5 wide and 4 - 2 + 1 = 3 high.
        assertEquals(5, cropped.getWidth());
        assertEquals(3, cropped.getHeight());
    }
}
