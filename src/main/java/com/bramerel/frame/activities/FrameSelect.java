/*
 * Lists the frame images that UnzipTask extracted and opens HomeActivity with the one the user
 * taps. onCreate adds the banner, collects the files whose path contains f_ into frameFiles, then
 * binds FrameAdapter. Each row loads its file with Picasso, and a tap passes that file's path as
 * the FrameFILE extra. After setup, onCreate compares two version strings and may show
 * UpdateDialog.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bramerel.frame.R;
import com.bramerel.frame.util.AdsPrefs;
import com.bramerel.frame.util.AppVersion;
import com.bramerel.frame.util.InterstitialAdManager;
import com.bramerel.frame.util.UnzipTask;
import com.bramerel.frame.util.UpdateDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

public class FrameSelect extends AppCompatActivity {

    /**
     * Matching files fill slots from index 0 in listFiles() order, the array growing when they
     * outnumber its slots, and it is then cut to their number. The adapter's item count is this
     * array's length.
     */
    File[] frameFiles = new File[15];

    private FrameSelect getSelf() {
        return this;
    }

    /**
     * HomeActivity reads FrameFILE as the frame image path and derives its background image path
     * from it.
     */
    private void openHome(String fileName) {
        Intent intent = new Intent(getSelf(), HomeActivity.class);
        intent.putExtra("FrameFILE", fileName);
        startActivity(intent);
    }

    private void loadBanner() {
        final LinearLayout parent = findViewById(R.id.activity_frame_parent);
        // Pick the banner size once the parent has been laid out
        parent.post(new Runnable() {
            @Override
            public void run() {
                // getWidth is in pixels, so 319 px or more picks LARGE_BANNER; the view is added
                // to the parent only from onAdLoaded, so a failed load adds nothing.
                if (parent.getWidth() >= 319) {
                    final AdView view = createLargeBanner();
                    view.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            parent.addView(view);
                        }
                    });
                } else {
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
        AdView view = new AdView(FrameSelect.this);
        view.setAdSize(AdSize.LARGE_BANNER);
        view.setAdUnitId(getString(R.string.admob_large_banner_id));
        view.loadAd(InterstitialAdManager.buildAdRequest());
        return view;
    }

    private AdView createSmartBanner() {
        AdView view = new AdView(FrameSelect.this);
        view.setAdSize(AdSize.SMART_BANNER);
        view.setAdUnitId(getString(R.string.admob_banner_id));
        view.loadAd(InterstitialAdManager.buildAdRequest());
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_select);
        loadBanner();

        // The extract directory must exist as a directory: otherwise listFiles() returns null and
        // the for-each below throws before the list is built.
        String extractLocation = UnzipTask.getExtractDir(getSelf());
        File framesDir = new File(extractLocation);
        int counter = 0;
        // Only files marked with "f_" are frames
        for (File file : framesDir.listFiles()) {
            // The test runs on the whole path string, not just the name, so a directory segment
            // containing f_ would make every file under it match.
            if (file.toString().contains("f_")) {
                if (counter == frameFiles.length)
                    frameFiles = Arrays.copyOf(frameFiles, counter + 1);
                frameFiles[counter++] = file;
            }
        }
        // Trims unused slots: 4 matches cut the 15-slot array to 4, 17 matches leave it at 17
        // after two one-slot growths, and 0 matches leave an empty list with no rows.
        frameFiles = Arrays.copyOf(frameFiles, counter);

        RecyclerView framesList = findViewById(R.id.frames_list);
        LinearLayoutManager llm = new LinearLayoutManager(getSelf(), LinearLayoutManager.VERTICAL, false);

        framesList.setLayoutManager(llm);
        framesList.setAdapter(new FrameAdapter());

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        
        try{

            // Both strings are parsed as Float: "1.2" over "1.1" shows the dialog, while "1.10"
            // parses as 1.1 and counts as lower than "1.9". A null or unparsable string throws,
            // and the catch skips the dialog.
            Float current = Float.valueOf(AdsPrefs.getInstance(getSelf()).getVersion());
            Float previous = Float.valueOf(AppVersion.getCurrent(getSelf()));
            if(current>previous){
                UpdateDialog update = new UpdateDialog(getSelf());
                update.show(0);
            }
        }catch (Exception err){

        }

    }


    private class FrameAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public FrameItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false);
            return new FrameItemHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((FrameItemHolder) holder, position);
        }

        public void bindItemHolder(final FrameItemHolder holder, final int position) {
            Picasso.with(holder.frameView.getContext()).load("file:///" + frameFiles[position]).fit().centerCrop().into(holder.frameView);
        }

        @Override
        public int getItemCount() {
            return frameFiles.length;
        }

    }

    /*
    * VIEW-Holder
    * */
    protected class FrameItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView frameView;

        public FrameItemHolder(View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.frame);
            frameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Sends the File's path string, which openHome puts in the FrameFILE extra for
            // HomeActivity.
            openHome(frameFiles[getAdapterPosition()].toString());
        }
    }


}
