/*
 * Groups nearby car markers on the map into one cluster marker. The constructor reads the first
 * marker's Car, projects its corrected position to screen pixels, and turns a square of gridSize
 * pixels around it into a LatLngBounds. The caller checks other markers against getBounds and adds
 * them with addMarker. setOptions then either shows the lone marker, or hides every member and
 * builds options for one combined marker, which getOptions returns. Its icon is an inflated count
 * view rendered to a bitmap.
 */
package com.velmevex.carsunion.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.utils.RedressGps;

import java.util.ArrayList;

public class MarkerCluster {
    private ArrayList<Marker> markers;
    private LatLngBounds bounds;
    private MarkerOptions options;
    /**
     * Half the side of the clustering square in screen pixels, so the square spans 130 pixels at
     * the zoom of the projection passed in.
     */
    private int gridSize = 65;
    private Marker marker;
    private LayoutInflater inflater;
    public MarkerCluster(Context context, Marker marker, Projection projection) {
        this.inflater = LayoutInflater.from(context);
        this.marker = marker;
        // The marker's attached object must be a Car, or the cast throws ClassCastException. Its
        // position goes through RedressGps.transform before it is projected.
        Point point = projection.toScreenLocation(RedressGps.transform(((Car)marker.getObject()).getLatLng()));
        //获得连接点，设置合并范围
        Point southWest = new Point(point.x-gridSize,point.y+gridSize);
        // Screen y grows downward, so the south-west corner sits left and below (y plus gridSize)
        // and the north-east corner right and above. For a point at (200, 300) the corners are
        // (135, 365) and (265, 235).
        Point northEast = new Point(point.x+gridSize,point.y-gridSize);
        //将连接点转换为经纬度，设置成bounds
        bounds = new LatLngBounds(projection.fromScreenLocation(southWest),
                projection.fromScreenLocation(northEast));
        markers = new ArrayList<>();
        markers.add(marker);
    }

    /**
     * Adds the marker without any bounds check; the caller decides which markers belong to the
     * cluster.
     */
    public void addMarker(Marker marker) {
        markers.add(marker);
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public boolean setOptions() {
        // A lone marker is made visible and no options are built, so getOptions stays null and the
        // method returns false.
        if (markers.size() == 1) {
            marker.setVisible(true);
            return false;
        }
        int len = markers.size();
        double lat = 0;
        double lng = 0;
        String str = "";
        int i = 0;
        // Sums the raw Car coordinates, not the transformed ones used for the bounds. Each member
        // and its info window are hidden so only the cluster marker remains.
        for (Marker m : markers) {
            Car c = (Car) m.getObject();
            lat += c.getLatLng().latitude;
            lng += c.getLatLng().longitude;
            // Puts a line break after every third owner code. For four cars A, B, C and D the
            // snippet is A;B;C; then a line break, then D;.
            if (i%3 == 2)
                str += c.getBusownercode()+";\n";
            else
                str += c.getBusownercode()+";";
            i++;
            m.hideInfoWindow();
            m.setVisible(false);
        }
        options = new MarkerOptions();
        options.anchor(0.5f, 0.5f);
        // The position is the plain average of the member coordinates; two cars at latitudes 30
        // and 32 give 31.
        options.position(new LatLng(lat/len, lng/len));
        options.title("车辆聚合点");
        options.snippet(str);
        options.setGps(true);
        // Integer division picks the background by tens. For example, 7 cars give case 0, 25 give
        // case 2, 35 give case 3 with the same background as case 2, and 50 or more use the
        // default.
        switch (len/10) {
            case 0:
                options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(len, R.drawable.marker_cluster_10))));
                break;
            case 1:
                options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(len, R.drawable.marker_cluster_20))));
                break;
            case 2:
                options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(len, R.drawable.marker_cluster_30))));
                break;
            case 3:
                options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(len, R.drawable.marker_cluster_30))));
                break;
            case 4:
                options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(len, R.drawable.marker_cluster_50))));
                break;
            default:
                options.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(len, R.drawable.marker_cluster_100))));
                break;
        }
        return true;
    }

    /**
     * Null until setOptions has returned true.
     */
    public MarkerOptions getOptions() {
        return options;
    }

    public View getView(int len, int bgLevel) {
        View view = inflater.inflate(R.layout.my_car_cluster_view, null);
        TextView tv_num = view.findViewById(R.id.my_car_num);
        RelativeLayout bg_num = view.findViewById(R.id.my_car_bg);
        bg_num.setBackgroundResource(bgLevel);
        tv_num.setText(String.valueOf(len));
        return view;
    }

    /**
     * Measures the view with UNSPECIFIED so it takes its natural size, then lays it out at that
     * size and returns its drawing cache. Without the measure and layout steps the view would have
     * zero size and render nothing.
     */
    public static Bitmap getViewBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
