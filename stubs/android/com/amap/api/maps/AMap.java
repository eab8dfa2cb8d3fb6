// Stand-in for the AMap SDK (the map object: overlays, camera, listeners), not the real library.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLoadedListener { void onMapLoaded(); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
        void onCameraChangeFinish(CameraPosition position);
    }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }
    public interface ImageInfoWindowAdapter extends InfoWindowAdapter { long getInfoWindowUpdateTime(); }

    final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<Text> texts = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private volatile Marker shown;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private boolean locationActive;
    private MyLocationStyle myLocationStyle;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (MarkerOptions o : options) {
            Marker m = addMarker(o);
            added.add(m);
            if (m.getPosition() != null) builder.include(m.getPosition());
        }
        if (moveToCenter && !added.isEmpty()) moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
        return added;
    }

    // The visible markers inside the current view.
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds view = getProjection().getVisibleRegion().latLngBounds;
        List<Marker> on = new ArrayList<>();
        for (Marker m : markers) if (m.isVisible() && view.contains(m.getPosition())) on.add(m);
        return on;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(this, options);
        polylines.add(p);
        return p;
    }

    // Not in the SDK: the polylines on the map, so what the app drew can be read back.
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(this, options);
        circles.add(c);
        return c;
    }

    public Text addText(TextOptions options) {
        Text t = new Text(this, options);
        texts.add(t);
        return t;
    }

    public void clear() {
        hideInfoWindow(shown);
        markers.clear();
        polylines.clear();
        circles.clear();
        texts.clear();
    }

    // Used by the overlays: takes one off the map.
    public void removeOverlay(Object overlay) {
        if (overlay == shown) hideInfoWindow(shown);
        markers.remove(overlay);
        polylines.remove(overlay);
        circles.remove(overlay);
        texts.remove(overlay);
    }

    // Used by Marker: opens its info window (the adapter's view, or its title and snippet) on the map view.
    public void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) return;
        shown = marker;
        runOnMain(() -> {
            if (shown != marker) return;
            View v = null;
            if (infoWindowAdapter != null) {
                v = infoWindowAdapter.getInfoWindow(marker);
                if (v == null) v = infoWindowAdapter.getInfoContents(marker);
            }
            if (v == null) {
                TextView tv = new TextView(view.getContext());
                String s = marker.getSnippet();
                tv.setText(marker.getTitle() == null ? s : s == null ? marker.getTitle() : marker.getTitle() + "\n" + s);
                v = tv;
            }
            v.setOnClickListener(x -> {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            });
            // The info window is placed at the top centre of the map view instead of being
            // anchored above the marker as in the SDK.
            view.showInfoView(v);
        });
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == null || shown != marker) return;
        shown = null;
        runOnMain(() -> {
            if (shown == null) view.showInfoView(null);
        });
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && shown == marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, null);
    }

    /**
     * The duration is ignored and the camera jumps at once, as in the one-argument form, where the
     * SDK animates over durationMs before calling onFinish.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        move(update, callback);
    }

    private void move(CameraUpdate update, final CancelableCallback callback) {
        CameraPosition old = camera;
        final CameraPosition now = update.apply(old, width(), height());
        camera = now;
        final boolean changed = !now.target.equals(old.target) || now.zoom != old.zoom;
        main.post(() -> {
            if (changed && cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(now);
                cameraChangeListener.onCameraChangeFinish(now);
            }
            if (callback != null) callback.onFinish();
        });
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        // Fires on the next main-loop turn whenever a listener is set, rather than once the SDK
        // has finished loading the map.
        if (listener != null) main.post(listener::onMapLoaded);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        // The style and the type are only stored; no location marker is ever drawn, unlike the
        // SDK's my-location layer.
        myLocationStyle = style;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    // With a LocationSource the map activates it and shows what it reports; without one it takes the device's last fix.
    public void setMyLocationEnabled(boolean enabled) {
        if (!enabled) {
            stopLocation();
            return;
        }
        if (locationActive) return;
        locationActive = true;
        main.post(() -> {
            if (!locationActive) return;
            if (locationSource != null) {
                locationSource.activate(this::onMyLocation);
            } else {
                AMapLocation l = LocationManagerProxy.getInstance(view.getContext()).getLastKnownLocation(LocationProviderProxy.AMapNetwork);
                if (l != null) onMyLocation(l);
            }
        });
    }

    private void onMyLocation(Location location) {
        if (!locationActive || location == null) return;
        myLocation = location;
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }

    void stopLocation() {
        if (locationActive && locationSource != null) locationSource.deactivate();
        locationActive = false;
    }

    // A tap on the map view: the nearest visible marker within reach gets the click, else the map.
    void onTap(float x, float y) {
        Projection projection = getProjection();
        // A marker is hit when its position point lies within 24 dp of the tap, not by its icon's
        // bounds as in the SDK.
        float reach = 24 * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        double best = reach * reach;
        for (Marker m : markers) {
            if (!m.isVisible() || m.getPosition() == null) continue;
            Point p = projection.toScreenLocation(m.getPosition());
            double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
            if (d <= best) {
                best = d;
                hit = m;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) hit.showInfoWindow();
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    int width() {
        int w = view.getWidth();
        return w > 0 ? w : view.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        int h = view.getHeight();
        return h > 0 ? h : view.getResources().getDisplayMetrics().heightPixels;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
