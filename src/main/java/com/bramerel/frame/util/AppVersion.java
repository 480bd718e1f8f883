package com.bramerel.frame.util;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Version check: reads the newest version that the ads server gives for this package (the
 * "version" field of the app data) and stores it in AdsPrefs, where FrameSelect compares it with
 * the installed one.
 */
public class AppVersion {
    private Context context;

    public AppVersion(Context context, VersionCallback callback) {
        this.context = context;
    }

    public void execute() {
        new AppIdFetchTask(context, new AppIdFetchTask.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    AdsPrefs.getInstance(context).setVersion(new JSONObject(result).getString("version"));
                } catch (Exception e) {
                    // No data or no version: the installed version stays the newest known.
                }
            }
        }).execute();
    }

    public static String getCurrent(Context context) {
        return getVersionName(context);
    }

    /**
     * The installed versionName, or null when the package manager does not know this package.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public interface VersionCallback {
    }
}
