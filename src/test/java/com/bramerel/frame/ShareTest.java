/*
 * Robolectric tests of saving and sharing pictures. Saving from the editor asks for write
 * permission and then opens ShareActivity, which shows the saved picture and sends it either to
 * WhatsApp or through a system chooser. My creations asks for read permission and then opens
 * AlbumActivity. That screen lists the pictures in the save folder, each with its own share
 * button, and with no pictures it shows a toast and closes.
 */
package com.bramerel.frame;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bramerel.frame.activities.AlbumActivity;
import com.bramerel.frame.activities.HomeActivity;
import com.bramerel.frame.activities.Main2Activity;
import com.bramerel.frame.activities.ShareActivity;
import com.bramerel.frame.util.SaveImageTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {

    @Test
    public void theShareScreenShowsTheSavedPictureAndSharesItToInstalledApps() throws Exception {
        HomeActivity home = openEditor();
        pickPhoto(home, Color.RED);
        click(home, R.id.id_save);
        // Saving goes on only once write permission is granted; answer grants it.
        answer(home, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        run(1000);
        ShareActivity share = next(home);
        // The "static" extra holds the saved picture's URI as a string, and each later send is
        // checked against it.
        Uri picture = Uri.parse(share.getIntent().getStringExtra("static"));
        ImageView shown = share.findViewById(R.id.shared_img);
        // The picture is loaded after the screen opens, so the test waits for a drawable before it
        // reads the centre pixel; red shows the picked photo is what was saved.
        waitFor(() -> shown.getDrawable() != null);
        assertEquals(Color.RED, centre(shown));

        // No package named com.whatsapp is installed yet, so the button only shows a toast and
        // starts nothing.
        click(share, R.id.btn_whatsapp);
        assertEquals("You have not whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(share.getPackageManager()).installPackage(whatsapp);
        click(share, R.id.btn_whatsapp);
        // Once the package is installed, the started intent wraps the send intent in EXTRA_INTENT.
        // That send intent is aimed at com.whatsapp, with the saved picture as its stream.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // The general share button starts ACTION_CHOOSER around an ACTION_SEND that carries the
        // same picture.
        click(share, R.id.btn_share);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myCreationsListsTheSavedPicturesEachWithAShareButton() throws Exception {
        // One red PNG goes into the save folder before launch, so the album has exactly one entry.
        File saved = SaveImageTask.getImageDirectory(app());
        saved.mkdirs();
        Files.copy(photo(Color.RED).toPath(), new File(saved, "a.png").toPath());
        Main2Activity main = launch();
        // An interrupted permission request brings no results: nothing opens.
        click(main, R.id.my_creation);
        shadowOf(main).receiveResult(started(main), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The second tap is answered with a grant, and that opens AlbumActivity.
        click(main, R.id.my_creation);
        answer(main, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        AlbumActivity album = next(main);
        RecyclerView list = album.findViewById(R.id.gallery_list);
        assertEquals(1, list.getAdapter().getItemCount());

        click(item(list, 0).findViewById(R.id.share));
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(saved, "a.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        click(album, R.id.img_back);
        assertTrue(album.isFinishing());
    }

    @Test
    public void myCreationsWithNoPictureSaysSoAndCloses() throws Exception {
        Main2Activity main = launch();
        // Permission is granted in advance, so the tap opens the album without a request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        click(main, R.id.my_creation);
        AlbumActivity album = next(main);

        // With an empty save folder the album shows a toast and finishes at once.
        assertEquals("There is no saved image", ShadowToast.getTextOfLatestToast());
        assertTrue(album.isFinishing());
    }
}
