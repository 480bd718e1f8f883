/*
 * Provides the text tool: a four-column grid previews each font file found in the assets fonts
 * folder, a color button picks the text color, and an OK button turns the typed text into a bitmap
 * overlay. Choosing a font or a color only updates fontIndex or textColor and then calls
 * applyFont, which restyles the EditText from those two fields. The adapter fills fontNames when
 * it is built, and the constructor builds it before its closing applyFont call, so the first font
 * is applied at start-up.
 */
package com.bramerel.frame.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hope.colorpicker.ColorPickerDialog;
import com.bramerel.frame.R;
import com.bramerel.frame.activities.HomeActivity;
import com.bramerel.frame.util.BitmapCropper;

import java.io.IOException;

public class FontPanel {
    /**
     * This is the starting text color, kept until the picker returns another.
     */
    private int textColor = Color.parseColor("#e75959");
    private int fontIndex = 0;
    /**
     * Stays empty if listing the assets fails, which leaves the grid with no cells.
     */
    private String[] fontNames = new String[0];
    private HomeActivity activity;
    private RecyclerView fontList;
    private EditText editText;

    public FontPanel(HomeActivity activity) {
        this.activity = activity;
        fontList = activity.findViewById(R.id.fonts);
        editText = activity.findViewById(R.id.edit_text);
        fontList.setLayoutManager(new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false));
        fontList.setAdapter(new FontAdapter());

        activity.findViewById(R.id.img_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        activity.findViewById(R.id.img_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache is enabled only for this capture and is turned off again at
                // the end of the handler.
                editText.setDrawingCacheEnabled(true);
                String text = editText.getText().toString().trim();
                if (!text.isEmpty()) {
                    // Focus is dropped and the cursor hidden before capture, so the cursor is not
                    // drawn into the bitmap; it shows again for further typing.
                    editText.clearFocus();
                    editText.setCursorVisible(false);
                    // createBitmap copies the cache, so the bitmap stays usable after the cache is
                    // turned off below.
                    Bitmap b = Bitmap.createBitmap(editText.getDrawingCache());
                    editText.setCursorVisible(true);
                    // The copy goes through BitmapCropper's cropToContent and is then handed to
                    // addOverlay with id -1 in place of a drawable id.
                    b = BitmapCropper.create().cropToContent(b);
                    activity.addOverlay(-1, b);
                }
                editText.setDrawingCacheEnabled(false);
            }
        });
        applyFont();
    }

    protected class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView nameView;

        public FontViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.fonts_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            fontIndex = getAdapterPosition();
            applyFont();
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<FontViewHolder>{

        public FontAdapter() {
            try {
                fontNames = listFonts(activity);
            }catch (Exception e) {
                //ignore
            }
        }

        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
            return new FontViewHolder(view);
        }

        public void onBindViewHolder(FontViewHolder holder, int position) {
            try {
                // Every cell shows the same string resource, so the cells differ only by the
                // typeface they are drawn in.
                holder.nameView.setText(activity.getString(R.string.name));
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontNames[position]);
                holder.nameView.setTypeface(tf);
            }catch (Exception e) {
                //ignore
            }

        }

        @Override
        public int getItemCount() {
            // One cell for each file name listed from assets/fonts.
            return fontNames.length;
        }
    }

    /**
     * Reads both fields on every call. With an empty font list, fontNames[0] throws and the catch
     * swallows it, so neither the typeface nor the color is set.
     */
    private void applyFont() {
        try {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontNames[fontIndex]);
            editText.setTypeface(tf);
            editText.setTextColor(textColor);
        }catch (Exception e) {
            //ignore
        }
    }

    /**
     * Returns the file names in the app's fonts asset folder; applyFont and the adapter add the
     * fonts/ prefix to open them.
     */
    public static String[] listFonts(Context activity) throws IOException {
        return activity.getAssets().list("fonts");
    }


    private void showColorPicker() {
        // The dialog opens on the current color. A selection stores the new color and reapplies
        // it, so the EditText updates at once.
        new ColorPickerDialog(activity,
                textColor,
                new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        textColor = color;
                        applyFont();
                    }
                }).show();
    }
}
