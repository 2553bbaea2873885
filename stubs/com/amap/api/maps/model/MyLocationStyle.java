// Stand-in for the AMap 3D map SDK's MyLocationStyle (the real map draws nothing here): the app only creates the default style.
package com.amap.api.maps.model;

public class MyLocationStyle {
}
