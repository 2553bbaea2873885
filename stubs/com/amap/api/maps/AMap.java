// Stand-in for the AMap 3D map SDK's AMap (its renderer draws nothing and fires no callback here): keeps the markers and the camera, reports camera moves to the camera-change listener on the main looper, and activates the location source while my-location is on.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final double TILE = 256;

    // What the map shows and who listens, readable by tests (a test fires a click through these listeners).
    public final List<Marker> markers = new ArrayList<>();
    public CameraPosition cameraPosition = new CameraPosition(new LatLng(35.0, 105.0), 3.5f);
    public Marker infoWindowMarker;
    public View infoWindow;
    public Location myLocation;
    public InfoWindowAdapter infoWindowAdapter;
    public OnMarkerClickListener onMarkerClickListener;
    public OnMapClickListener onMapClickListener;
    public OnCameraChangeListener onCameraChangeListener;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private MyLocationStyle myLocationStyle;
    private int mapType = 1;
    private LatLngBounds limits;
    private boolean cameraChangePending;

    // A map reports the camera once it has settled, so moves made together are reported once.
    private final Runnable cameraChanged = new Runnable() {
        @Override
        public void run() {
            cameraChangePending = false;
            CameraPosition position = cameraPosition;
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(position);
                onCameraChangeListener.onCameraChangeFinish(position);
            }
        }
    };

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (locationActive) {
                        myLocation = location;
                    }
                }
            };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The style is only kept and nothing here reads it; in the SDK it changes how the my-location
     * dot is drawn.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        stopLocationSource();
        locationSource = source;
        updateLocationSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    /**
     * The type is only stored and never read here; in the SDK it switches which map tiles are
     * drawn.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Only the camera target is clamped into these bounds, and the zoom is left as it is; the AMap
     * SDK instead keeps the whole shown area inside the rectangle.
     */
    public void setMapStatusLimits(LatLngBounds bounds) {
        limits = bounds;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = cameraPosition.target;
        float zoom = cameraPosition.zoom;
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double lngSpan = lngSpan(b);
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    b.southwest.longitude + lngSpan / 2);
            zoom = fitZoom(b, update.padding);
        }
        if (limits != null) {
            target = new LatLng(clamp(target.latitude, limits.southwest.latitude, limits.northeast.latitude),
                    clamp(target.longitude, limits.southwest.longitude, limits.northeast.longitude));
        }
        cameraPosition = new CameraPosition(target, (float) clamp(zoom, MIN_ZOOM, MAX_ZOOM));
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(cameraChanged);
        }
    }

    void destroy() {
        handler.removeCallbacks(cameraChanged);
        cameraChangePending = false;
        stopLocationSource();
    }

    private void updateLocationSource() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(myLocationListener);
        } else if (!myLocationEnabled) {
            stopLocationSource();
        }
    }

    private void stopLocationSource() {
        if (locationActive) {
            locationActive = false;
            myLocation = null;
            locationSource.deactivate();
        }
    }

    // Web-Mercator zoom at which the bounds fill the view less the padding.
    private float fitZoom(LatLngBounds b, int padding) {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w == 0 || h == 0) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        w = Math.max(w - 2 * padding, 1);
        h = Math.max(h - 2 * padding, 1);
        double ySpan = Math.abs(mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude));
        double zx = Math.log(w * 360.0 / (TILE * lngSpan(b))) / Math.log(2);
        double zy = Math.log(h * 2 * Math.PI / (TILE * ySpan)) / Math.log(2);
        return (float) Math.min(zx, zy);
    }

    private static double lngSpan(LatLngBounds b) {
        double span = b.northeast.longitude - b.southwest.longitude;
        return span < 0 ? span + 360 : span;
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(clamp(latitude, -85, 85));
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
