// Stand-in for the AMap 3D map SDK's BitmapDescriptor (the real map draws nothing here): a marker icon holding its bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
