/*
 * Shows the images in SaveImageTask's image directory as a vertical list, lets each one be shared,
 * and adds a banner ad to the layout once one loads. onCreate reads the directory into imageFiles.
 * AlbumAdapter and AlbumItemHolder both index that list by position, so it is filled before the
 * adapter is set and does not change while the list is shown. Sharing goes through
 * InterstitialAdManager first, so the share intent starts either at once or after the interstitial
 * closes. An empty directory makes the activity finish straight away.
 */
package com.bramerel.frame.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bramerel.frame.R;
import com.bramerel.frame.util.InterstitialAdManager;
import com.bramerel.frame.util.SaveImageTask;
import com.bramerel.frame.util.ShareHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AlbumActivity extends AppCompatActivity{

    private RecyclerView galleryList;

    /**
     * Filled once in onCreate in listFiles() order, with no sorting; row position n shows and
     * shares element n.
     */
    ArrayList<File> imageFiles = new ArrayList<>();

    /**
     * The banner view joins the parent only from onAdLoaded, so a load that never succeeds leaves
     * the layout unchanged.
     */
    private void loadBanner(){
        final LinearLayout parent = findViewById(R.id.activity_frame_parent);
        // Pick the banner size once the parent has been laid out
        parent.post(new Runnable() {
            @Override
            public void run() {
                // getWidth is in pixels: a parent 319 px or wider gets LARGE_BANNER with the large
                // unit id, anything narrower gets SMART_BANNER with the regular id.
                if(parent.getWidth() >= 319) {
                    final AdView view = createLargeBanner();
                    view.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            parent.addView(view);
                        }
                    });
                }else{
                    final AdView view = createSmartBanner();
                    view.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            parent.addView(view);
                        }

                    });
                }
            }
        });
    }

    private AdView createLargeBanner() {
        AdView view = new AdView(AlbumActivity.this);
        view.setAdSize(AdSize.LARGE_BANNER);
        view.setAdUnitId(getString(R.string.admob_large_banner_id));
        view.loadAd(InterstitialAdManager.buildAdRequest());
        return view;
    }

    private AdView createSmartBanner() {
        AdView view = new AdView(AlbumActivity.this);
        view.setAdSize(AdSize.SMART_BANNER);
        view.setAdUnitId(getString(R.string.admob_banner_id));
        view.loadAd(InterstitialAdManager.buildAdRequest());
        return view;
    }

    /*
    * INTERNAL BEHIVIOur
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        galleryList = findViewById(R.id.gallery_list);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        galleryList.setLayoutManager(llm);


        File outdir = SaveImageTask.getImageDirectory(this);
        // A null listing (directory missing or not readable) and an empty one both take the else
        // branch.
        if (outdir.listFiles()!=null && outdir.listFiles().length>0){
            try {
                imageFiles.addAll(Arrays.asList(outdir.listFiles()));
            }catch (Exception err){

            }
        }else{
            Toast.makeText(this, "There is no saved image", Toast.LENGTH_LONG).show();
            // finish() does not return, so the rest of onCreate still runs with an empty
            // imageFiles and the adapter shows no rows.
            finish();
        }

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        galleryList.setAdapter(new AlbumAdapter());

        loadBanner();

    }

    /*
    * ADAPTERS
    * */
    private class AlbumAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public AlbumItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_frame, parent, false);
            return new AlbumItemHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((AlbumItemHolder)holder, position);
        }

        public void bindItemHolder(final AlbumItemHolder holder, final int position) {
            Picasso.with(holder.frameView.getContext()).load("file:///"+imageFiles.get(position)).fit().centerCrop().into(holder.frameView);
        }

        @Override
        public int getItemCount() {
            return imageFiles.size();
        }

    }

    /*
    * VIEW-Holder
    * */
    protected class AlbumItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView frameView;
        protected ImageView shareButton;

        public AlbumItemHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.frame);
            shareButton = itemView.findViewById(R.id.share);
            shareButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // showAd's return picks the path: false means no ad was shown and the file is shared
            // at once, otherwise the share runs from onClosed. getAdapterPosition is read when the
            // share runs, not when the button was tapped.
            if(!InterstitialAdManager.getInstance().showAd(new InterstitialAdManager.AdClosedListener() {
                @Override
                public void onClosed() {
                    ShareHelper.getInstance(view.getContext()).share(Intent.ACTION_SEND, imageFiles.get(getAdapterPosition()));

                }
            })){
                ShareHelper.getInstance(view.getContext()).share(Intent.ACTION_SEND, imageFiles.get(getAdapterPosition()));

            }
        }
    }

}
