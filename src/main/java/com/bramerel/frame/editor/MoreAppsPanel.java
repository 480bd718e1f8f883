/*
 * Runs the more-apps strip: a lamp image with a frame animation, and a two-row horizontal grid of
 * app images read from an ads JSON string kept in AdsPrefs. show() starts the lamp, parses the
 * JSON into the apps list and attaches a fresh adapter; if no data is stored, it hides the
 * container instead. Tapping the lamp toggles the grid, and tapping an app image opens its store
 * page. The span lookup, the adapter and the view holders all read the shared apps field at call
 * time, so each call to show() replaces what they see.
 */
package com.bramerel.frame.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.frame.R;
import com.bramerel.frame.util.AdsPrefs;
import com.bramerel.frame.util.TooltipPrefs;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppsPanel implements View.OnClickListener {
    private Activity activity;
    private ViewGroup container;
    private ImageView lampView;
    private AnimationDrawable lampAnimation;
    private List<AppInfo> apps;

    /**
     * adList is final and is assigned in this constructor; the lamp's click handler and loadAds
     * both depend on it.
     */
    public MoreAppsPanel(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        lampView = activity.findViewById(R.id.img_lamp);
        lampView.setOnClickListener(this);
        // The background is set before getBackground so that the cast picks up the animation
        // drawable that loadAds starts and stopAnimation stops.
        lampView.setBackgroundResource(R.drawable.myframebyframeanimation);
        lampAnimation = (AnimationDrawable) lampView.getBackground();

        adList = getActivity().findViewById(R.id.custom_ad_view);

    }

    protected class AppInfo {
        private String packageName;
        private String imageUrl;
        /**
         * A special entry fills a whole column of the grid.
         */
        private boolean special;

        protected AppInfo(String packageName, String imageUrl, boolean special) {
            this.packageName = packageName;
            this.imageUrl = imageUrl;
            this.special = special;
        }
    }

    final RecyclerView adList;

    private void loadAds() {
        lampAnimation.start();
        try {
            String appData = AdsPrefs.getInstance(getActivity()).getAppData();

            // An empty or null string hides the whole container. Otherwise the container is shown
            // before parsing, so a parse failure caught below leaves it visible with whatever
            // adapter adList already had.
            if (TextUtils.isEmpty(appData) == false) {
                container.setVisibility(View.VISIBLE);

                // The tooltip appears only when TooltipPrefs allows it, and it closes on a touch
                // inside or outside it or after 3000 ms.
                if (TooltipPrefs.getInstance(activity).shouldShowTooltip()) {

                    final Tooltip.TooltipView tooltipView = Tooltip.make(activity,
                            new Tooltip.Builder(101)
                                    .anchor(lampView, Tooltip.Gravity.RIGHT)
                                    .closePolicy(new Tooltip.ClosePolicy()
                                            .insidePolicy(true, false)
                                            .outsidePolicy(true, false), 3000)
                                    .activateDelay(800)
                                    .showDelay(300)
                                    .text("More Apps")
                                    .maxWidth(500)
                                    .withArrow(true)
                                    .withOverlay(true)
                                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                    .build()
                    );
                    tooltipView.show();
                }

                // Two spans along a horizontal grid mean two rows that scroll sideways.
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);

                apps = new ArrayList<>();
                JSONObject data = new JSONObject(appData);
                JSONArray array = data.getJSONArray("ads");
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is parsed on its own, so an entry missing pg, img or isSpecial is
                    // skipped while the others still load.
                    try {
                        JSONObject object = array.getJSONObject(i);
                        apps.add(new AppInfo(object.getString("pg"), object.getString("img"), object.getBoolean("isSpecial")));
                    } catch (Exception e) {
                        //ignore
                    }
                }

                // special apps take up both rows
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // For entries special, normal, normal, the special one takes both rows of
                        // the first column and the two normal ones share the second column.
                        return apps.get(position).special ? 2 : 1;
                    }
                });

                adList.setLayoutManager(mLayoutManager);
                // Each call attaches a new adapter, which reads the list just built.
                adList.setAdapter(new AppAdapter(getActivity()));

            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private Activity getActivity() {
        return activity;
    }

    public void show() {
        loadAds();
    }

    public void stopAnimation() {
        lampAnimation.stop();
    }

    @Override
    public void onClick(View view) {
        // TransitionManager exists from KitKat on, so older versions toggle the grid without
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(container);
        }
        // Only the grid is toggled; the container and the lamp stay visible.
        if (adList.getVisibility() == View.VISIBLE) {
            adList.setVisibility(View.GONE);
        } else {
            adList.setVisibility(View.VISIBLE);
        }
    }

    public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public AppAdapter(Context context) {
            this.context = context;
        }

        protected class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected ImageView imageView;

            public AppViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_view);
                imageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The package name is turned into a market: link. If no app can open it,
                    // startActivity throws and the tap does nothing.
                    intent.setData(Uri.parse("market://details?id=" + apps.get(getAdapterPosition()).packageName));
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_img_view, parent, false);

            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // imageUrl is parsed as a URI and loaded to fill the cell; any exception thrown
                // while starting the load is swallowed.
                Picasso.with(context).load(Uri.parse(apps.get(position).imageUrl)).fit().centerCrop().into(((AppViewHolder) holder).imageView);
            } catch (Exception e) {
                //ignore
            }
        }

        @Override
        public int getItemCount() {
            // apps is null until the first show(), so the count is zero before then.
            return apps == null ? 0 : apps.size();
        }
    }

}
