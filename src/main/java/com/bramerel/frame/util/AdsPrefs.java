/*
 * Stores two strings in the private "ADS" SharedPreferences file: the app data text fetched at
 * startup and a version string. getInstance keeps one shared object, built from the first Context
 * passed in; later calls ignore their argument.
 */
package com.bramerel.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsPrefs {
    public static AdsPrefs instance;
    private final String prefsName = "ADS";
    private Context context;
    private SharedPreferences prefs;

    public AdsPrefs(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static AdsPrefs getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AdsPrefs(context);
        }

        return instance;
    }

    /**
     * getAppData returns an empty string until setAppData has been called.
     */
    private final String appDataKey = "appdata";
    public String getAppData() {
        return this.prefs.getString(appDataKey, "");
    }

    public void setAppData(String data)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(appDataKey, data);
        // commit() writes synchronously, so the value is on disk by the time setAppData returns.
        editor.commit();
    }

    private final String versionKey = "version";
    public String getVersion() {
        // When no version is stored, the default comes from AppVersion.getVersionName for the
        // stored context, and it is computed again on every read.
        return this.prefs.getString(versionKey, AppVersion.getVersionName(this.context));
    }

    public void setVersion(String data)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(versionKey, data);
        editor.commit();
    }
}
