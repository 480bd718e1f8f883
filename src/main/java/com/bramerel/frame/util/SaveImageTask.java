/*
 * Writes a bitmap as a PNG file in an app-named folder on external storage, then registers it in
 * the MediaStore images table. onPreExecute shows either the given progress view or, when none is
 * given, a non-cancelable spinner dialog. doInBackground saves the first bitmap passed to execute.
 * onPostExecute hides the progress and hands the callback the saved path together with a content
 * Uri. The Uri comes from looking the file up by its DATA path after inserting a record, with a
 * second insert only if that lookup finds nothing.
 */
package com.bramerel.frame.util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;

import com.bramerel.frame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask extends AsyncTask<Bitmap,Void,Uri> {
    public interface SaveCallback
    {
        void onSaved(SavedImage image);
    }

    /**
     * The result passed to SaveCallback: the file path and the MediaStore Uri, either of which can
     * be null when saving fails.
     */
    public static class SavedImage
    {
        public Uri uri;
        public String path = "";
        public SavedImage(String path, Uri uri)
        {
            this.path = path;
            this.uri = uri;
        }
    }

    private ProgressDialog progressDialog;
    private Context context;
    private SaveCallback callback;
    private String savedPath;
    private View progressView;

    /**
     * The dialog is created only when progressView is null. The pre- and post-execute steps test
     * the same condition, so each show is paired with one dismiss.
     */
    protected SaveImageTask(Context context, SaveCallback callback, View progressView) {
        this.context = context;
        this.callback = callback;
        this.progressView = progressView;
        if (this.progressView == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);


        }
    }

    @NonNull
    private Uri saveBitmap(@NonNull Bitmap bitmap)
    {
        // Missing folders, including parents, are created before writing.
        File myDir = getImageDirectory(context);

        if (!myDir.isDirectory()) {
            myDir.mkdirs();
        }
        // Names are the current time to the second followed by "_Image.png". Two saves within the
        // same second get the same name, and the earlier file is deleted first.
        String fname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File file = new File(myDir, fname + "_Image.png");

        if (file.exists())

            file.delete();

        try {

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {

            // A write failure returns null and leaves savedPath unset, so the callback gets a
            // SavedImage with a null path and a null Uri.
            return null;

        }

        // savedPath is read later on the main thread in onSaveFinished.
        savedPath = file.toString();
        insertMediaRecord(file.toString());
        // The lookup below searches by the same path that insertMediaRecord has just stored.
        return queryOrInsertMediaUri(file);
    }

    private Uri queryOrInsertMediaUri(File photo)
    {
        Uri docUri = null;
        String filePath = photo.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            docUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        else
        {
            if(photo.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                docUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null)
            cursor.close();
        return docUri;
    }
    @NonNull
    public static SaveImageTask create(Context context, SaveCallback callback, View progressView)
    {
        return new SaveImageTask(context, callback, progressView);
    }

    /**
     * The folder is the external storage root joined with the app_name string resource.
     */
    public static File getImageDirectory(Context context)
    {
        return new File(Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_name));
    }

    /**
     * Adds a row with the time taken, the PNG mime type and the file path, so the image is listed
     * in the MediaStore images table.
     */
    private void insertMediaRecord(String file)
    {
        ContentValues image = new ContentValues();

        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        image.put(MediaStore.Images.Media.DATA, file);

        context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    protected Uri saveInBackground(@NonNull Bitmap... params) {
        // Only the first bitmap passed to execute is saved; any others are ignored.
        return saveBitmap(params[0]);
    }

    /**
     * Runs on the main thread. progressDialog is non-null here whenever progressView is null, as
     * set up in the constructor.
     */
    protected void onSaveFinished(Uri param)
    {
        super.onPostExecute(param);
        if (progressView != null)
            progressView.setVisibility(View.GONE);
        else
            progressDialog.dismiss();

        if (this.callback != null)
            this.callback.onSaved(new SavedImage(savedPath, param));
    }

    @Override
    protected Uri doInBackground(@NonNull Bitmap... params) {
        return saveInBackground(params);
    }

    @Override
    protected void onPostExecute(Uri param) {
        onSaveFinished(param);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
        else
            progressDialog.show();
    }
}
