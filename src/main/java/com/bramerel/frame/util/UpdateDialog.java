/*
 * Offers an update after a delay: show posts a task that builds a two-button dialog, and "Update"
 * starts a view intent for this package's market Uri, falling back to a toast when that start
 * throws.
 */
package com.bramerel.frame.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * Tells that a newer version exists; "Update" opens the app's store page.
 */
public class UpdateDialog {
    private Context context;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog after the given delay in milliseconds.
     */
    public void show(int delay) {
        // A Handler made with no Looper argument binds to the calling thread's Looper, so show
        // must run on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle("Update available")
                        .setMessage("A newer version of this app is available.")
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openStore();
                            }
                        })
                        .setNegativeButton("Later", null)
                        .show();
            }
        }, delay);
    }

    private void openStore() {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // With no app to handle market: Uris, startActivity throws ActivityNotFoundException,
        // which the catch turns into the toast.
        try {
            context.startActivity(store);
        } catch (Exception err) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
        }
    }
}
