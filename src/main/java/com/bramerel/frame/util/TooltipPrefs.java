/*
 * Keeps a counter in private preferences of how many times the tooltip check has returned true, so
 * the tooltip is shown on the first two checks only. getInstance keeps one object made from the
 * first Context.
 */
package com.bramerel.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TooltipPrefs {
    public static TooltipPrefs instance;
    private Context context;
    private SharedPreferences prefs;

    public TooltipPrefs(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("TOOLTIP", Context.MODE_PRIVATE);
    }

    public static TooltipPrefs getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new TooltipPrefs(context);
        }

        return instance;
    }

    private void saveCounter(int counter)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("pref_key_counter", counter);
        editor.commit();
    }

    /**
     * Each call that returns true also increments the stored counter. Reads of 0 and 1 return true
     * and save 1 and 2; from then on, with the counter at 2, it returns false and writes nothing.
     */
    public boolean shouldShowTooltip()
    {
        int counter = prefs.getInt("pref_key_counter", 0);
        if(counter < 2){
            saveCounter(counter+1);
            return true;
        }
        return false;
    }

}
