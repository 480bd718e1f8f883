package com.bramerel.frame.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Process-wide helper that sends an image to another app through a chooser.
 */
public class ShareHelper {
    private static ShareHelper instance;
    private Context context;

    public ShareHelper(Context context) {
        // The application context outlives the activity that asked first.
        this.context = context.getApplicationContext();
    }

    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }

        return instance;
    }

    public void share(String action, File file) {
        share(action, Uri.fromFile(file));
    }

    public void share(String action, Uri uri) {
        Intent intent = new Intent(action);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(intent, "Share Image");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
