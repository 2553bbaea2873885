// Stand-in for yancy ImageSelector (com.yancy.imageselector, not served here): only the members the app calls, written from its callers.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** Shows one picture in the picker; travels inside ImageConfig, so it is Serializable. */
public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView);
}
