/*
 * Builds the emoji picker: one square tab per emoji set in the emoji_parent row, and a
 * seven-column grid that shows the chosen set. Tapping a tab swaps the array the adapter reads and
 * refreshes the grid. Tapping a grid cell hands that drawable's resource id to the activity's
 * addOverlay, with a null bitmap. The adapter and view holders both read the panel's currentEmojis
 * field at call time, so they follow whichever set was last passed to setEmojis.
 */
package com.bramerel.frame.editor;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramerel.frame.R;
import com.bramerel.frame.activities.HomeActivity;
import com.bramerel.frame.views.SquareFrameLayout;
import com.squareup.picasso.Picasso;

public class EmojiPanel {
    private HomeActivity activity;
    private RecyclerView emojiList;
    private EmojiAdapter adapter;

    /**
     * Field initializers run before this body, including the emoji arrays declared further down,
     * so emojiSets is already filled when the loop reads it.
     */
    public EmojiPanel(HomeActivity activity) {
        this.activity = activity;


        LinearLayout parent = activity.findViewById(R.id.emoji_parent);
        for(int i = 0; i  < emojiSets.length; i ++) {
            SquareFrameLayout tab = new SquareFrameLayout(this.activity);
            tab.setLayoutParams(new FrameLayout.LayoutParams(200, 200));
            tab.setBackgroundResource(R.drawable.icon);
            // The tab stores its set index as a string tag and the click handler parses it back,
            // so tab 1 selects emojiSets[1], which is group2.
            tab.setTag("" + i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adapter is assigned only after the loop, but this listener runs on a click,
                    // which comes after the constructor has finished.
                    adapter.setEmojis(emojiSets[Integer.parseInt(v.getTag().toString())]);
                }
            });

            // This replaces the background set a few lines above, so each tab shows the first
            // drawable of its set.
            tab.setBackgroundResource(emojiSets[i][0]);
            parent.addView(tab);
        }

        emojiList = activity.findViewById(R.id.emojies);
        // Seven columns per row, so group1's 20 emojis fill two full rows and six cells of a
        // third.
        emojiList.setLayoutManager(new GridLayoutManager(activity, 7, GridLayoutManager.VERTICAL, false));
        adapter = new EmojiAdapter();
        emojiList.setAdapter(adapter);
    }

    protected class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the drawable resource id with no bitmap; FontPanel calls the same method the
            // other way round, with id -1 and a bitmap.
            activity.addOverlay(currentEmojis[getAdapterPosition()], null);
        }
    }

    private class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder>{

        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false);
            return new EmojiViewHolder(view);
        }

        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            // Picasso loads the drawable by resource id, scales it to fill the cell's ImageView
            // and crops the overflow.
            Picasso.with(activity).load(currentEmojis[position]).fit().centerCrop().into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return currentEmojis.length;
        }


        /**
         * Swaps the shared array and asks the grid to rebind every cell. Any exception from the
         * refresh is logged under the tag err instead of being passed up.
         */
        private void setEmojis(Integer[] emojis) {
            currentEmojis = emojis;
            try {
                notifyDataSetChanged();
            }catch (Exception e) {
                Log.println(Log.ASSERT, "err", "" + e);
            }
        }
    }

    private final Integer[] group1 = {
            R.drawable.emoji_0_1,
            R.drawable.emoji_0_2,
            R.drawable.emoji_0_3,
            R.drawable.emoji_0_4,
            R.drawable.emoji_0_5,
            R.drawable.emoji_0_6,
            R.drawable.emoji_0_7,
            R.drawable.emoji_0_8,
            R.drawable.emoji_0_9,
            R.drawable.emoji_0_10,
            R.drawable.emoji_0_11,
            R.drawable.emoji_0_12,
            R.drawable.emoji_0_13,
            R.drawable.emoji_0_14,
            R.drawable.emoji_0_15,
            R.drawable.emoji_0_16,
            R.drawable.emoji_0_17,
            R.drawable.emoji_0_18,
            R.drawable.emoji_0_19,
            R.drawable.emoji_0_20,
    };

    private final Integer[] group2 = {
            R.drawable.emoji_1_0,
            R.drawable.emoji_1_1,
            R.drawable.emoji_1_2,
            R.drawable.emoji_1_3,
            R.drawable.emoji_1_4,
            R.drawable.emoji_1_5,
            R.drawable.emoji_1_6,
            R.drawable.emoji_1_7,
            R.drawable.emoji_1_8,
            R.drawable.emoji_1_9,
            R.drawable.emoji_1_10,
            R.drawable.emoji_1_11,
            R.drawable.emoji_1_12,
            R.drawable.emoji_1_13,
            R.drawable.emoji_1_14,
            R.drawable.emoji_1_15,
            R.drawable.emoji_1_16,
            R.drawable.emoji_1_17,
            R.drawable.emoji_1_18,
    };

    /**
     * Tab order follows this array, because the constructor builds tab i from emojiSets[i].
     */
    public Integer[][] emojiSets = new Integer[][]{
            group1,
            group2
    };

    /**
     * The grid opens on group2 even though the first tab is group1, and it stays there until a tab
     * is tapped.
     */
    private Integer[] currentEmojis = group2;
}
