/*
 * Builds a navigation deep link for one of two map apps from a CustomLocation's latitude,
 * longitude and address, then passes it to start. start shows a toast when the target package is
 * missing or cannot handle the link; otherwise it opens the link in that package only. The caller
 * must supply coordinates already in the system each app expects, because no conversion happens
 * here.
 */
package com.evdalor.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.evdalor.app.bean.common.CustomLocation;

/**
 * 调起高德/百度地图App导航
 */
public class NavigationUtil {

    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    /**
     * 高德导航，坐标为高德坐标(GCJ-02)
     */
    public static void startGaodeNav(Context context, CustomLocation location) {
        // The address is URL-encoded so that spaces, ampersands or Chinese text cannot break the
        // query; a null address becomes an empty name.
        String uri = "androidamap://navi?sourceApplication=" + context.getPackageName()
                + "&poiname=" + Uri.encode(name(location))
                + "&lat=" + location.getLat() + "&lon=" + location.getLng() + "&dev=0&style=2";
        start(context, GAODE_PACKAGE, uri, "未安装高德地图");
    }

    /**
     * 百度导航，坐标为百度坐标(BD-09)
     */
    public static void startBaiduNav(Context context, CustomLocation location) {
        // The name follows the coordinates after a '|' inside the destination parameter, and
        // coord_type tells the app the coordinates are bd09ll.
        String uri = "baidumap://map/direction?destination=latlng:" + location.getLat() + "," + location.getLng()
                + "|name:" + Uri.encode(name(location))
                + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName();
        start(context, BAIDU_PACKAGE, uri, "未安装百度地图");
    }

    private static String name(CustomLocation location) {
        return location.getAddress() == null ? "" : location.getAddress();
    }

    private static void start(Context context, String packageName, String uri, String notInstalled) {
        if (!isInstalled(context, packageName)) {
            Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the intent to the checked package stops another app that claims the same scheme
        // from receiving it.
        intent.setPackage(packageName);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Throws NameNotFoundException when the package is absent; package visibility rules on
            // newer Android can also hide an installed one.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
