// Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory (the real map draws nothing here): only the members the app calls, written from its callers.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
