/*
 * Decodes an image from a content Uri or a file path at reduced size, then rotates it by its EXIF
 * orientation tag. decodeUri turns the Uri into a filesystem path through the content resolver.
 * decodeFile reads the image bounds first, picks a power-of-two sample size, decodes the pixels,
 * and hands the bitmap and path to fixOrientation. getInstance keeps one shared loader built from
 * the first Context given.
 */
package com.bramerel.frame.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import java.io.IOException;

public class BitmapLoader {
    private static BitmapLoader instance;
    private Context context;

    public BitmapLoader(@NonNull Context context)
    {
        this.context = context;
    }

    /**
     * Doubles the sample size while half of each dimension, divided by it, is still larger than
     * the request in both dimensions. For example, a 4000x3000 image requested at 1000x1000 has
     * halves of 2000x1500. Both exceed 1000 at size 1, so the size becomes 2; then 1500/2=750
     * stops the loop, giving 2 and roughly 2000x1500 output. Images already within the request
     * stay at 1.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter=true smooths the pixels of the rotated copy.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Reads the orientation tag from the file at path, with normal as the default when the tag is
     * absent. Returns either a rotated copy or the input bitmap. When the EXIF data can't be read,
     * the IOException is printed and the bitmap comes back unrotated.
     */
    private Bitmap fixOrientation(Bitmap bitmap,String path)
    {
        Bitmap result = bitmap;
        try {
            int orientation = new ExifInterface(path)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Mirror variants are handled by rotation alone: vertical flip by 180 degrees,
            // transpose by 90, transverse by -90, and horizontal flip leaves the bitmap unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = rotateBitmap(bitmap, 90.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = rotateBitmap(bitmap, 180.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = rotateBitmap(bitmap, 270.0f);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    result = rotateBitmap(bitmap, 180.0f);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    result = rotateBitmap(bitmap, 90.0f);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    result = rotateBitmap(bitmap, -90.0f);
                    break;
                // The raw values 90, 180 and 270 are also matched, each rotating by that many
                // degrees.
                case 90:
                    result = rotateBitmap(bitmap, 90.0f);
                    break;
                case 180:
                    result = rotateBitmap(bitmap, 180.0f);
                    break;
                case 270:
                    result = rotateBitmap(bitmap, 270.0f);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The Context from the first call is kept; later calls get the same loader whatever Context
     * they pass.
     */
    public static BitmapLoader getInstance(Context context)
    {
        if (instance != null)

            return instance;
        else {
            instance = new BitmapLoader(context);


            return instance;
        }
    }

    /**
     * Reads the DATA column of the first row. When the resolver returns no cursor, no row or no
     * DATA column, the Uri's own path is used.
     */
    public static String getPathFromUri(Uri contentUri, Context context) {
        String result = null;

        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            boolean found = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = found && idx != -1 ? cursor.getString(idx) : contentUri.getPath();
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }

        return result;
    }

    public Bitmap decodeUri(Uri uri, int w, int h)
    {
        // w and h are upper targets for subsampling, not the exact output size.
        return decodeFile(getPathFromUri(uri, context), w, h);
    }


    public Bitmap decodeFile(String path, int w, int h) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels, which is
        // what calculateSampleSize needs.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = calculateSampleSize(opts, w, h);
        // The second pass decodes the pixels at the chosen sample size, carried in the same
        // options object.
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        return fixOrientation(bitmap, path);
    }
}
