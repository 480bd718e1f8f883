/*
 * Extracts a zip stream into an "editor" folder under the app's data directory on a background
 * thread while the splash screen waits. onPreExecute starts a 2500 ms timer and shows the progress
 * view, and doInBackground extracts every entry. The timer and onPostExecute each set a flag and
 * call finishIfReady, which moves to the main screen once both flags are set. Both callbacks run
 * on the main thread, so whichever finishes second triggers the move.
 */
package com.bramerel.frame.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.bramerel.frame.activities.SplashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask extends AsyncTask<Void,Void,Void> {
    private File zipFile;
    /**
     * Static, and overwritten by each constructor call with the folder from getExtractDir.
     */
    private static String extractDir = "";
    private Context context;
    private View progressView;
    private boolean unzipDone = false;
    private boolean delayDone = false;
    private InputStream input;

    private UnzipTask(Context context, InputStream input, View progressView) {
        this.input = input;
        this.context = context;
        extractDir = getExtractDir(context);
        this.progressView = progressView;
    }

    public static UnzipTask create(Context context, InputStream input, View progressView) {
        return new UnzipTask(context, input, progressView);
    }

    /**
     * Builds the path with a trailing separator and creates only the last folder with mkdir, since
     * its parent is the app's data directory.
     */
    public static final String getExtractDir(Context context) {
        String path = context.getApplicationInfo().dataDir + File.separator + "editor" + File.separator;
        if (!(new File(path)).exists())
            new File(path).mkdir();
        return path;
    }

    private void unzip() {
        try {
            Log.i("UNZIPUTIL", "Starting to unzip");
            // The stream given to create takes priority over zipFile.
            InputStream fin = input;
            if (fin == null)
                fin = new FileInputStream(zipFile);

            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("UNZIPUTIL", "Unzipping " + ze.getName());

                // Entry names resolve relative to extractDir. FileOutputStream truncates, so
                // existing files are overwritten. A folder entry only makes its folder.
                File newFile = new File(extractDir, ze.getName());
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    continue;
                }

                try {
                    if (!newFile.getParentFile().exists())
                        newFile.getParentFile().mkdirs();
                    // Errors creating the folders or the empty file are only logged. If the file
                    // still can't be opened, FileOutputStream throws and the outer catch ends the
                    // whole extraction.
                    newFile.createNewFile();
                } catch (Exception ex) {
                    Log.e("UNZIPUTIL", ex + "");
                }

                FileOutputStream fout = new FileOutputStream(newFile);

                int c = 0;
                // Copies in 1 KB chunks; read returns -1 at the end of the current entry, not of
                // the whole archive.
                byte[] buffer = new byte[1024];

                while ((c = zin.read(buffer)) != -1) {
                    fout.write(buffer, 0, c);
                }

                fout.close();
                zin.closeEntry();

            }
            // Closing the ZipInputStream also closes the underlying input stream.
            zin.close();
            Log.i("UNZIPUTIL", "Finished unzip");
        } catch (Exception e) {
            // Any failure is logged and swallowed. onPostExecute still runs, so the splash screen
            // moves on even after a partial unzip.
            Log.e("UNZIPUTIL", "Unzip Error", e);
        }
    }

    // Leaves the splash screen only when both the unzip and the minimum delay are done
    private void finishIfReady()
    {
        // context has to be the SplashActivity passed to create, as the cast below requires.
        if (unzipDone && delayDone) {
            if (this.progressView != null)
                this.progressView.setVisibility(View.GONE);
            ((SplashActivity)context).goToMain();
        }
    }

    private void startDelay()
    {
        // This runs from onPreExecute on the main thread, so the Handler is bound to it and the
        // timer fires there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayDone = true;
                finishIfReady();
            }
        }, 2500);
    }

    protected Void unzipInBackground(Void... params) {
        unzip();
        return null;
    }

    protected void onUnzipFinished(Void param) {
        super.onPostExecute(param);
        // Set only after the background extraction has returned.
        unzipDone = true;
        finishIfReady();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return unzipInBackground(params);
    }

    @Override
    protected void onPostExecute(Void param) {
        onUnzipFinished(param);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The delay starts before the unzip does, so the splash screen lasts at least 2500 ms even
        // when extraction is quick.
        startDelay();
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
    }
}
