/*
 * Decodes a bitmap resource and scales it to the exact width and height given, without filtering.
 */
package com.teldarel.mbta.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    public static Bitmap resizeMapIcons(Resources res, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
