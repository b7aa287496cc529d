package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for donkingliang ImageSelector's ImageSelectorUtils (not served here): opens the device's
 * image picker for result instead of the library's own album screen. The caller reads the chosen
 * images as the string list extra "select_result", as the library returns them.
 */
public class ImageSelectorUtils {

    // The device picker sets no upper limit, so maxSelectCount (0 = no limit) is not passed on.
    public static void openPhoto(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !isSingle);
        activity.startActivityForResult(intent, requestCode);
    }
}
