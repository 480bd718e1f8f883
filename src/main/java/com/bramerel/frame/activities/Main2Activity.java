/*
 * Start screen with three buttons: one opens FrameSelect, one opens AlbumActivity after a storage
 * permission check, and one opens the app's store page. Both screen openings go through
 * InterstitialAdManager, so the next activity starts either at once or after the ad closes. A
 * banner is pinned to the top of the layout once an ad loads. MoreAppsPanel is shown on every
 * resume, and its animation is stopped on every pause.
 */
package com.bramerel.frame.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bramerel.frame.R;
import com.bramerel.frame.editor.MoreAppsPanel;
import com.bramerel.frame.util.InterstitialAdManager;
import com.bramerel.frame.util.PermissionHelper;

public class Main2Activity extends AppCompatActivity implements View.OnClickListener {

    private ViewGroup container;
    private MoreAppsPanel moreAppsPanel;

    private void loadBanner(){
        final RelativeLayout parent = findViewById(R.id.activity_main2_parent);
        // Full width, content height, centered at the top; the same params are used for whichever
        // banner loads.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        parent.post(new Runnable() {
            @Override
            public void run() {
                // getWidth is in pixels: 319 px or wider gets LARGE_BANNER, narrower gets
                // SMART_BANNER.
                if(parent.getWidth() >= 319) {
                    final AdView view = createLargeBanner();
                    view.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // An exception from addView is swallowed, so a banner that cannot be
                            // attached is left out.
                            try{
                                parent.addView(view, params);
                            }catch (Exception err){

                            }
                        }
                    });
                }else{
                    final AdView view = createSmartBanner();
                    view.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            try{
                                parent.addView(view, params);
                            }catch (Exception err){

                            }
                        }

                    });
                }
            }
        });
    }

    /**
     * Starts the given screen with no extras.
     */
    private void openActivity(Class<?> instanceClass) {
        startActivity(new Intent(getSelf(), instanceClass));
    }

    private AdView createLargeBanner() {
        AdView view = new AdView(Main2Activity.this);
        view.setAdSize(AdSize.LARGE_BANNER);
        view.setAdUnitId(getString(R.string.admob_large_banner_id));
        view.loadAd(InterstitialAdManager.buildAdRequest());
        return view;
    }

    private AdView createSmartBanner() {
        AdView view = new AdView(Main2Activity.this);
        view.setAdSize(AdSize.SMART_BANNER);
        view.setAdUnitId(getString(R.string.admob_banner_id));
        view.loadAd(InterstitialAdManager.buildAdRequest());
        return view;
    }

    private void rateApp(){
        Intent rate = new Intent(Intent.ACTION_VIEW);
        rate.setData(Uri.parse("market://details?id="+getPackageName()));
        try{
            startActivity(rate);
        }catch (Exception err){
            Toast.makeText(this,"You don't have Google Play installed",Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * ON CLICK BEHIVIOR
    * */
    private Main2Activity getSelf(){
        return this;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_start:
                    // If showAd returns false, no ad was shown and FrameSelect opens now;
                    // otherwise it opens from onClosed.
                    if(!InterstitialAdManager.getInstance().showAd(new InterstitialAdManager.AdClosedListener() {
                        @Override
                        public void onClosed() {
                            openActivity(FrameSelect.class);
                        }
                    })){
                        openActivity(FrameSelect.class);
                    }

                break;
            case R.id.my_creation:
                // && short-circuits: when checkPermission returns false, neither the ad nor the
                // album starts. A later grant under 201 comes back into this case through
                // onRequestPermissionsResult.
                if (PermissionHelper.checkPermission(getSelf(), false) && !InterstitialAdManager.getInstance().showAd(new InterstitialAdManager.AdClosedListener() {
                    @Override
                    public void onClosed() {
                        openActivity(AlbumActivity.class);
                    }
                })) {
                    openActivity(AlbumActivity.class);
                }


                break;
            case R.id.rate:
                rateApp();
                break;
        }
    }

    /*
    * INTERNAL BEHAVIOR
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.my_creation).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
        container = findViewById(R.id.transitions_container);
        // The panel is built over transitions_container here, before the first onResume calls
        // show() on it.
        moreAppsPanel = new MoreAppsPanel(getSelf(), container);
        loadBanner();
    }

    @Override
    protected void onPause() {
        // The animation stops before the activity pauses. onResume restarts it through show().
        moreAppsPanel.stopAnimation();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial of any request code, or an interrupted request with no results, shows the
        // read-storage message. Only a grant of 201 is acted on.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 201)
                onClick(findViewById(R.id.my_creation));
        } else {
            Toast.makeText(this, "No permission to read external storage.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        // Also runs on the first resume after onCreate, so the panel starts without a separate
        // call.
        moreAppsPanel.show();
        super.onResume();
    }

}
