/*
 * A lazily created singleton that passes display requests to the shared ImageLoader instance,
 * adding a loading listener when one is given.
 */
package com.evdalor.app.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HuaJieImageLoader {
    private static HuaJieImageLoader instance;

    private HuaJieImageLoader() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized HuaJieImageLoader getInstance() {
        if (instance == null) {
            instance = new HuaJieImageLoader();
        }
        return instance;
    }

    /**
     * Only the first varargs element is used, and it must be an ImageLoadingListener or the cast
     * throws ClassCastException. A null or missing first element falls back to the call without a
     * listener.
     */
    public void displayImage(DisplayImageOptions options,String uriString, ImageView imageAware, Object... object){
        if (object.length > 0 && object[0] != null){
            ImageLoader.getInstance().displayImage(uriString,imageAware,options, (ImageLoadingListener) object[0]);
        }else {
            ImageLoader.getInstance().displayImage(uriString,imageAware,options);
        }
    }

    public ImageLoader getImageLoader(){
        return ImageLoader.getInstance();
    }


}
