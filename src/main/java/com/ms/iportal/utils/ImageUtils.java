/*
 * Saves what an ImageView currently shows to the device's image gallery under the given title,
 * then shows a toast with the result.
 */
package com.ms.iportal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

public class ImageUtils {
    /**
     * 保存方法
     */
    public static void saveImage(Context context, ImageView imageView,String title) {
        // 开启绘图缓存以获取图片
        imageView.setDrawingCacheEnabled(true);
        Bitmap bmp = imageView.getDrawingCache();

        //将图片插入系统相册
        String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, title, "这是description");
        // insertImage returns the new image's URI string, or null on failure, and that choice
        // picks the toast text.
        Toast.makeText(context, saved != null ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();

        imageView.setDrawingCacheEnabled(false);
    }
}
