/*
 * Shows a saved image and lets the user send it to other apps, with a banner ad at the bottom of
 * the screen. onCreate reads two string extras from the launching Intent: "static" is parsed into
 * the Uri that every share action sends as EXTRA_STREAM, and "string" is a file path that Picasso
 * loads into the preview. Each of the four app buttons builds an ACTION_SEND intent limited to one
 * fixed package, after checking with the package manager that the package is installed. The
 * generic share button hands the Uri to ShareHelper instead. The banner is built after layout, so
 * its size can depend on the measured width.
 */
package com.bramerel.frame.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bramerel.frame.R;
import com.bramerel.frame.util.InterstitialAdManager;
import com.bramerel.frame.util.ShareHelper;
import com.squareup.picasso.Picasso;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the "static" extra and attached to every share intent that onClick
     * builds.
     */
    Uri imageUri = null;

    /**
     * Attaches the banner only after an ad has loaded, so nothing takes up space at the bottom
     * when no ad arrives. Both branches share the same layout params, which pin the view to the
     * bottom centre of the root RelativeLayout.
     */
    private void setupBannerAd() {
        final RelativeLayout layout = findViewById(R.id.activity_share);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pick the banner size once the layout width is known
        layout.post(new Runnable() {
            @Override
            public void run() {
                // A layout 319 px wide or wider gets the fixed large banner; a narrower one gets
                // the smart banner. For example, a 320 px layout takes the large branch and a 300
                // px layout takes the smart branch.
                if (layout.getWidth() >= 319) {
                    final AdView view = createLargeBanner();
                    view.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The view is added inside the load callback rather than when it is
                            // created, so a banner that never loads is never attached.
                            layout.addView(view, params);
                        }
                    });
                } else {
                    final AdView view = createSmartBanner();
                    view.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            layout.addView(view, params);
                        }
                    });
                }

            }
        });
    }

    /**
     * Asks PackageManager for the package info to find out whether the package is installed. The
     * NameNotFoundException thrown for an unknown package becomes false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Creates a LARGE_BANNER view and starts its load at once; the caller attaches the view when
     * onAdLoaded fires.
     */
    private AdView createLargeBanner() {
        AdView view = new AdView(this);
        view.setAdSize(AdSize.LARGE_BANNER);
        view.setAdUnitId(getString(R.string.admob_large_banner_id));
        view.loadAd(InterstitialAdManager.buildAdRequest());
        return view;
    }

    /**
     * Same steps as createLargeBanner, but with the SMART_BANNER size and its own ad unit id from
     * resources.
     */
    private AdView createSmartBanner() {
        AdView view = new AdView(this);
        view.setAdSize(AdSize.SMART_BANNER);
        view.setAdUnitId(getString(R.string.admob_banner_id));
        view.loadAd(InterstitialAdManager.buildAdRequest());
        return view;
    }
    /**
     * Every click builds the same JPEG send intent carrying imageUri; the button id then picks the
     * target.
     */
    @Override
    public void onClick(View view) {

        int id=view.getId();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // Each app branch limits the intent to one package and still wraps it in a chooser. When
        // that package is missing, a Toast is shown and nothing is started.
        if(id==R.id.btn_whatsapp){
            if (isAppInstalled("com.whatsapp", this)) {
                intent.setPackage("com.whatsapp");
                startActivity(Intent.createChooser(intent, "Share Image"));
            } else {
                Toast.makeText(this, "You have not whatsapp", Toast.LENGTH_LONG).show();
            }
        }
        else if(id==R.id.btn_fb) {

            if (isAppInstalled("com.facebook.katana", this)) {
                intent.setPackage("com.facebook.katana");
                startActivity(Intent.createChooser(intent, "Share Image"));
            } else {
                Toast.makeText(this, "You Have not facebook", Toast.LENGTH_LONG).show();
            }
        }else if(id==R.id.btn_insta){
            if (isAppInstalled("com.instagram.android", this)) {
                intent.setPackage("com.instagram.android");
                startActivity(Intent.createChooser(intent, "Share Image"));
            } else {
                Toast.makeText(this, "You Have not Instagram", Toast.LENGTH_LONG).show();
            }
        }else if(id==R.id.btn_hike){
            if (isAppInstalled("com.bsb.hike", this)) {
                intent.setPackage("com.bsb.hike");
                startActivity(Intent.createChooser(intent, "Share Image"));
            } else {
                Toast.makeText(this, "You Have not Hike", Toast.LENGTH_LONG).show();
            }
        }
        else if(id==R.id.btn_share){
            // The generic button skips the installed check and passes the action and the Uri to
            // ShareHelper.
            ShareHelper.getInstance(ShareActivity.this).share(Intent.ACTION_SEND,imageUri);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // imageUri has to be set here, before the click listeners are registered below.
        imageUri = Uri.parse(getIntent().getStringExtra("static"));

        findViewById(R.id.btn_whatsapp).setOnClickListener(this);
        findViewById(R.id.btn_fb).setOnClickListener(this);
        findViewById(R.id.btn_insta).setOnClickListener(this);
        findViewById(R.id.btn_hike).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        ImageView img = findViewById(R.id.shared_img);
        // This second extra carries the file path used for the preview, separate from the Uri that
        // gets shared.
        String path = getIntent().getStringExtra("string");
        // path is a filesystem path, so the file scheme prefix makes Picasso read it from disk.
        // fit() waits until the ImageView has a measured size.
        Picasso.with(this)
                .load("file:///" + path)
                .fit()
                .centerCrop()
                .into(img);

        // Called last, after setContentView, so findViewById inside setupBannerAd can find the
        // root layout.
        setupBannerAd();

    }
}
