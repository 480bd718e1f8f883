/*
 * Editor screen that places a user photo under a chosen frame image, lets stickers be added on
 * top, and saves the composite. bindViews loads the frame from the FrameFILE extra. The photo
 * comes from the gallery or the camera into imageUri, and LoadBitmapTask decodes it off the main
 * thread, hands it to SandboxView, and loads a background image whose path is derived from the
 * frame file name. addOverlay puts sticker views on parentLayout. saveImage renders frameParent to
 * a bitmap, writes it through SaveImageTask, and moves on to ShareActivity after an optional
 * interstitial. Permission results re-run the pick, capture or save step that was waiting for
 * them.
 */
package com.bramerel.frame.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hope.sandboxview.gestures.SandboxView;
import com.bramerel.frame.R;
import com.bramerel.frame.editor.EmojiPanel;
import com.bramerel.frame.editor.FontPanel;
import com.bramerel.frame.util.BitmapLoader;
import com.bramerel.frame.util.InterstitialAdManager;
import com.bramerel.frame.util.PermissionHelper;
import com.bramerel.frame.util.SaveImageTask;
import com.bramerel.frame.views.StickerView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private SandboxView sandboxView;
    private RelativeLayout parentLayout;

    private FrameLayout frameParent;
    private ImageView framesImage;
    private ImageView backgroundImage;

    private FontPanel fontPanel;
    private EmojiPanel emojiPanel;
    /**
     * Set by a gallery result, or by captureImage before the camera starts, and kept in the saved
     * state. saveImage refuses to run while this is null. A cancelled camera still leaves the
     * inserted MediaStore Uri here.
     */
    private Uri imageUri;
    /**
     * Holds the decoded photo; LoadBitmapTask writes it from its worker thread.
     */
    private Bitmap bitmap;

    private FrameLayout textDialog;
    private FrameLayout emojiDialog;

    /**
     * savedUri and savedName are set together in onSaved. savedName stays empty until a save
     * completes, and it is sent as the string extra.
     */
    private Uri savedUri=null;
    private String savedName="";

    /**
     * Draws v at its current size into an RGB_565 bitmap, which keeps no alpha channel. v must
     * already be laid out, because a zero width or height makes createBitmap throw.
     */
    private static Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        v.draw(c);
        return bitmap;
    }

    private void bindViews() {
        sandboxView = findViewById(R.id.sanbox_view);
        frameParent = findViewById(R.id.frame_parent);
        framesImage = findViewById(R.id.img_frames);
        backgroundImage = findViewById(R.id.img_background_frames);
        parentLayout = findViewById(R.id.parent_layout);

        Picasso
                .with(getSelf())
                .load("file:///" + getIntent().getStringExtra("FrameFILE"))
                .fit()
                .centerCrop()
                .into(framesImage);

        textDialog = findViewById(R.id.text_main_dialog);
        emojiDialog = findViewById(R.id.emoji_dialog);

        findViewById(R.id.id_gallery).setOnClickListener(this);
        findViewById(R.id.id_camera).setOnClickListener(this);
        findViewById(R.id.id_save).setOnClickListener(this);

        findViewById(R.id.id_text).setOnClickListener(this);
        findViewById(R.id.id_back).setOnClickListener(this);
        findViewById(R.id.id_sticker).setOnClickListener(this);

        findViewById(R.id.id_opacity).setOnClickListener(this);
        findViewById(R.id.id_share).setOnClickListener(this);

    }

    /**
     * showAd returning false means no interstitial was shown, so the share screen opens at once;
     * otherwise it opens from onClosed.
     */
    private void shareWithAd(final String path){
        if(!InterstitialAdManager.getInstance().showAd(new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onClosed() {
                openShareActivity(path);
            }
        })){
            openShareActivity(path);
        }
    }

    private void setTextDialogVisible(boolean visible) {
        textDialog.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls reset on every StickerView child of parentLayout and leaves all other children
     * untouched.
     */
    private void resetOverlays() {
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof StickerView)
                ((StickerView) view).reset();
        }
    }

    /**
     * Passes the saved Uri string as static and the saved path as string, then finishes, so going
     * back from ShareActivity does not land in this editor.
     */
    private void openShareActivity(String locationImage) {
        Intent intent = new Intent(getSelf(), ShareActivity.class);
        intent.putExtra("static", locationImage);
        intent.putExtra("string", savedName);
        startActivity(intent);
        finish();
    }

    private void setEmojiDialogVisible(boolean visible) {
        emojiDialog.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Has three outcomes. With no photo yet it shows a toast. Without write permission it does
     * nothing here, and a grant delivered as request 200 calls it again. Otherwise it captures and
     * saves the composite.
     */
    private void saveImage() {
        if (imageUri == null) {
            Toast.makeText(getSelf(), "Please, Select any image", Toast.LENGTH_LONG).show();
            return;
        }
        if(PermissionHelper.hasWritePermission(getSelf())) {
            // Runs before captureView, so the stickers are drawn in their reset state.
            resetOverlays();

            SaveImageTask.SaveCallback callback = new SaveImageTask.SaveCallback() {

                @Override
                public void onSaved(SaveImageTask.SavedImage savedImage) {

                    Toast.makeText(getSelf(), getString(R.string.msg_saved), Toast.LENGTH_LONG).show();

                    savedUri = savedImage.uri;
                    savedName = savedImage.path;

                    // The Uri string, not the file path, goes to shareWithAd and becomes
                    // ShareActivity's static extra.
                    shareWithAd(savedUri.toString());

                }
            };

            // captureView runs here on the main thread, and the task gets the finished bitmap plus
            // the progressBar_ view.
            SaveImageTask.create(this, callback, findViewById(R.id.progressBar_)).execute(captureView(frameParent));
        }
    }


    private void pickImage() {
        // Runs again when a grant arrives as request code 201.
        if (PermissionHelper.checkPermission(getSelf(), false)) {
            Intent pickFromGallery = new Intent(Intent.ACTION_PICK);
            pickFromGallery.setType("image/*");
            try {
                // onActivityResult reads the picked Uri from data only for request code 123. With
                // no gallery app the start throws, and the exception is ignored.
                startActivityForResult(pickFromGallery, 123);
            } catch (Exception err) {

            }
        }
    }

    private void captureImage() {
        if (PermissionHelper.checkPermission(getSelf(), true)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "tempface.jpg");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The target Uri is stored before the camera starts because the camera's result Intent
            // is never read: any OK result whose code is not 123 decodes this imageUri.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intentPicture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            try {
                startActivityForResult(intentPicture, 124);
            } catch (Exception err) {

            }
        }
    }

    private HomeActivity getSelf() {
        return this;
    }

    /*
    * OVERLAY SECTION
    * */
    public void addOverlay(int emojiResourceId, Bitmap bitmap) {
        // An emojiResourceId of -1 selects the text case, where the sticker shows the given bitmap
        // and is tagged TEXTBOX; any other value is used as a drawable resource and tagged EMOJI.
        // Existing stickers are reset first, and each new sticker's callback resets them all
        // again.
        resetOverlays();
        final StickerView stickerView = new StickerView(getSelf(), new StickerView.StickerCallback() {
            @Override
            public void reset() {
                resetOverlays();
            }
        });
        if (emojiResourceId != -1){
            stickerView.setTag("EMOJI");
            stickerView.getImageView().setImageResource(emojiResourceId);
        }else {
            stickerView.setTag("TEXTBOX");
            stickerView.getImageView().setImageBitmap(bitmap);
        }
        try {
            this.parentLayout.addView(stickerView);
            // Closes whichever dialog is open. If neither is open, onBackPressed falls through to
            // the default and leaves the editor.
            onBackPressed();
        } catch (Exception e) {

        }
    }


    /*
    * INTERNAL BEHAVIOR
    * */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK starts a decode. Code 123 takes the picked Uri from data; every other OK
        // result decodes the imageUri that captureImage pointed the camera at.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 123) // GALLERY
                imageUri = data.getData();
            new LoadBitmapTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Each press closes at most one panel, the text dialog first; the activity's default back
        // runs only when both are hidden.
        if (textDialog.getVisibility() == View.VISIBLE) {
            setTextDialogVisible(false);
            return;
        }
        if (emojiDialog.getVisibility() == View.VISIBLE) {
            setEmojiDialogVisible(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_gallery:
                pickImage();
                break;
            case R.id.id_camera:
                captureImage();
                break;
            case R.id.id_save:
                saveImage();
                break;

            case R.id.id_text:
                setTextDialogVisible(true);
                break;
            case R.id.id_back:
                onBackPressed();
                break;
            case R.id.id_sticker:
                setEmojiDialogVisible(true);
                break;
            case R.id.id_opacity:
                // no action
                break;
            case R.id.id_share:
                // no action
                break;
        }
    }

    /*
    * ACTIVITY MAIN BEHIVIOR
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        bindViews();
        fontPanel = new FontPanel(getSelf());
        emojiPanel = new EmojiPanel(getSelf());
        // A recreated editor gets its photo back, and a camera result still finds its row.
        if (savedInstanceState != null)
            imageUri = savedInstanceState.getParcelable("imageUri");
        if (imageUri != null)
            new LoadBitmapTask().execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May be null; onCreate reloads the photo from this value after recreation.
        outState.putParcelable("imageUri", imageUri);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 201 and 202 share a branch and a denial message. A grant re-runs pickImage or
        // captureImage, and a grant for 200 re-runs saveImage. An empty grantResults counts as a
        // denial.
        switch (requestCode) {
            case 201:
            case 202:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 201)
                        pickImage();
                    else
                        captureImage();
                } else {
                    Toast.makeText(this, "No permission to read external storage.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                } else {
                    Toast.makeText(this, "No permission to write external storage.", Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    /*
    * DRAWING THE FRAMES
    * */
    class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Created in onPreExecute and dismissed in applyFrame, both on the main thread.
         */
        ProgressDialog progressDialog;

        protected Bitmap decodeBitmap(Void... params) {
            bitmap = BitmapLoader.getInstance(getSelf()).decodeUri(imageUri, 700, 500);
            return bitmap;
        }

        /**
         * Runs on the main thread; the frame parameter holds the decoded photo. The background
         * file sits next to the frame file with every underscore removed from the name, so
         * /x/f_rose.png gives /x/frose.png. Any failure while building it is ignored, and the
         * dialog is still dismissed and the photo still set.
         */
        protected void applyFrame(Bitmap frame) {
            super.onPostExecute(frame);
            try{
                File frameFile = new File(getIntent().getStringExtra("FrameFILE"));
                File backgroundFile = new File(frameFile.getParentFile() + File.separator + frameFile.getName().replace("_","").trim());
                Picasso
                        .with(getSelf())
                        .load("file:///" + backgroundFile)
                        .fit()
                        .centerCrop()
                        .into(backgroundImage);
            }catch (Exception err){

            }
            progressDialog.dismiss();
            sandboxView.setFrame(frame);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap frame) {
            applyFrame(frame);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so it stays up until applyFrame dismisses it.
            progressDialog = ProgressDialog.show(getSelf(), "", "Loading...", true, false);
        }
    }

}
