/*
 * Saves a bitmap to a file path as a JPEG at the highest quality, creating missing parent
 * directories first.
 */
package com.evdalor.app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.videogo.exception.InnerException;
import com.videogo.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EZUtils {


    /**
     * 作用说明：保存截图到本地
     */
    public static void saveCapturePictrue(String filePath, Bitmap bitmap) throws InnerException {
        // A null or empty path is only logged, and nothing is written.
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.d("EZUtils", "saveCapturePictrue file is null");
            return;
        }

        File file = new File(filePath);
        File parentFile = file.getParentFile();
        // Directories are created when the parent is missing or is a plain file. If mkdirs cannot
        // make them, opening the stream below fails with FileNotFoundException.
        if (parentFile != null && (!parentFile.exists() || parentFile.isFile())) {
            parentFile.mkdirs();
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // Stream errors are printed and swallowed, so the caller gets no sign that the write
        // failed; the finally block closes any opened stream on every path.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
