/*
 * Starts app-wide work while the splash screen is shown, then moves on to Main2Activity. onCreate
 * sets up the shared interstitial ad manager and starts a background fetch whose text is stored
 * through AdsPrefs. It also starts an AppVersion task and unpacks the "aidl" asset with UnzipTask.
 * UnzipTask calls goToMain once both the unzip and its minimum delay are over.
 */
package com.bramerel.frame.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.bramerel.frame.R;
import com.bramerel.frame.util.AdsPrefs;
import com.bramerel.frame.util.AppIdFetchTask;
import com.bramerel.frame.util.AppVersion;
import com.bramerel.frame.util.InterstitialAdManager;
import com.bramerel.frame.util.UnzipTask;

public class SplashActivity extends AppCompatActivity {

    private SplashActivity getActivity()
    {
        return this;
    }


    /**
     * The progress bar is handed to the task, which shows it when the task starts and hides it
     * when done. If opening the asset fails, the error is only logged and the task is not started.
     */
    private void startUnzip()
    {
        try {
            UnzipTask.create(this, getAssets().open("aidl"), findViewById(R.id.progressBar)).execute();
        }
        catch (Exception e)
        {
            Log.println(Log.ASSERT, "Error", ""+e);
        }
    }

    /**
     * Called by UnzipTask on the main thread. finish() removes the splash screen from the back
     * stack, so Back does not return to it.
     */
    public void goToMain()
    {
        startActivity(new Intent(getActivity(), Main2Activity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The screens after this one ask InterstitialAdManager.getInstance() for the ad before
        // each navigation.
        InterstitialAdManager.init(getApplicationContext());

        try {
            new AppIdFetchTask(this, new AppIdFetchTask.ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        // Saves the fetched text as the app data string; any failure while saving
                        // is ignored.
                        AdsPrefs.getInstance(getActivity()).setAppData(result);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }).execute();
        }catch (Exception e)
        {

        }

        try{
            // None of the callback's methods are overridden here, so only the task's own work
            // runs.
            new AppVersion(this, new AppVersion.VersionCallback() {
            }).execute();
        }
        catch (Exception e){

        }

        startUnzip();

    }
}
