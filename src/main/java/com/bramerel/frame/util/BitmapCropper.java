/*
 * Finds the smallest rectangle that holds every pixel with non-zero alpha and copies that
 * rectangle out of the bitmap.
 */
package com.bramerel.frame.util;

import android.graphics.Bitmap;

public class BitmapCropper {
    protected BitmapCropper() {

    }

    public static BitmapCropper create() {
        return new BitmapCropper();
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if fully transparent
    public Bitmap cropToContent(Bitmap bmp) {
        // The first coordinates start past the far edge and the last ones at -1, so any visible
        // pixel tightens them. If no visible pixel is found, they stay crossed and null is
        // returned.
        int firstX = bmp.getWidth();
        int firstY = bmp.getHeight();
        int lastX = -1;
        int lastY = -1;

        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // The top byte of the ARGB int is alpha. For example, 0x80FF0000 gives 0x80, so
                // that pixel counts as content.
                int pixelAlpha = (bmp.getPixel(x, y) >> 24) & 0xFF;
                if (pixelAlpha > 0) {
                    firstX = (x < firstX ? x : firstX);
                    lastX = (x > lastX ? x : lastX);
                    firstY = (y < firstY ? y : firstY);
                    lastY = (y > lastY ? y : lastY);
                }
            }
        }

        if (lastX < firstX || lastY < firstY) {
            return null;
        } else {
            // The bounds are inclusive, hence the +1: content spanning x 2 to 5 gives a width of
            // 4.
            return Bitmap.createBitmap(bmp, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1);
        }
    }
}
