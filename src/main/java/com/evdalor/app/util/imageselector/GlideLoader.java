/*
 * Implements the selector library's ImageLoader by having Glide load the path into the view with a
 * centre crop. Glide handles caching and ties the request's lifecycle to the given context.
 */
package com.evdalor.app.util.imageselector;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yancy.imageselector.ImageLoader;

/**
 * Shows the picture selector's thumbnails with Glide.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).centerCrop().into(imageView);
    }
}
