package com.evdalor.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：缩放、压缩、转字节与 Base64
 */
public class ImageUtil {

    /**
     * Saves the bitmap as a JPEG under /Download/huajie (debug copy of a share thumbnail).
     */
    public static void saveBmp(Bitmap bmp) {
        // Each call overwrites thumb.jpg. If the directory cannot be made, the stream constructor
        // throws and the failure is only logged.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/huajie");
        dir.mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(dir, "thumb.jpg"));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Logger.e("saveBmp failed", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * With needRecycle set, the caller must not draw or compress bmp afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // On SDK 35 PNG quality 100 means no zlib compression: the 150 px share thumbnail came to 90 KB,
        // which WeChat refuses (checkArgs: thumbData is invalid)
        bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
        // Recycling happens only after compress, which still reads the pixels.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Base64 (no line breaks) of the bitmap, or of the picture at imgPath scaled to width 800
     * when bitmap is null; "" if neither can be read.
     */
    public static String imgToBase64(String imgPath, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = getBitMapFormSDByWidth(imgPath, 800);
        }
        if (bitmap == null) {
            return "";
        }
        // Encodes as JPEG at quality 80 through compressBitmap. NO_WRAP keeps the text on a single
        // line.
        return Base64.encodeToString(compressBitmap(bitmap, Bitmap.CompressFormat.JPEG).toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the file, scaled down to the given width when it is wider; null if unreadable.
     */
    public static Bitmap getBitMapFormSDByWidth(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the bounds and allocates no pixels. For an unreadable file outWidth
        // stays at or below 0, the loop does not run, and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Picks the largest power-of-two sample that keeps the decoded width at least width, which
        // must be positive. 3000 px at width 800 gives sample 2 (1500 px), because 3000/4 = 750 is
        // below 800.
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        // Keeps the aspect ratio. The long product avoids int overflow, and max(…, 1) stops a
        // height that rounds to 0. 1500x1000 at width 800 gives 533.
        int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
    }

    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is fixed at 80 for every caller.
        bitmap.compress(format, 80, out);
        return out;
    }
}
