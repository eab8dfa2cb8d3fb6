/*
 * Groups car markers on an AMap map into one cluster and builds the single marker that represents
 * them. The constructor fixes a screen-space square around the first car and keeps a separate copy
 * of that car's marker. addMarker appends further cars without checking them against that square,
 * and getCarOptions then recomputes position, snippet and a count icon from every car added so
 * far. getView and getViewBitmap render the count over a background chosen by cluster size into a
 * Bitmap for the icon.
 */
package com.velmevex.carsunion.model;

import com.velmevex.carsunion.bean.Car;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.utils.RedressGps;

import java.util.ArrayList;

/**
 * 聚合点ClusterItem
 */
public class MyMarkerCluster {
	
	private LayoutInflater inflater;
	private ArrayList<MarkerCarOptions> includeMarkers;
	private MarkerCarOptions carOptions;
	private LatLngBounds bounds;
	/**
	 * gridSize is in screen pixels, so the square covers the same on-screen span at any zoom.
	 */
	private int gridSize = 65;
	
	public MyMarkerCluster(Context context,MarkerCarOptions carOptions,Projection projection) {
		
		this.inflater = LayoutInflater.from(context);
		
		Point point = projection.toScreenLocation(RedressGps.transform(carOptions.car.getLatLng()));
		
		// Screen y grows downward, so the south-west corner has the larger y: a car at (200, 300)
		// gives sw (135, 365) and ne (265, 235), a 130-pixel square.
		Point sw = new Point(point.x - gridSize, point.y + gridSize);
		Point ne = new Point(point.x + gridSize, point.y - gridSize);
		
		bounds = new LatLngBounds(projection.fromScreenLocation(sw), projection.fromScreenLocation(ne));

		includeMarkers = new ArrayList<>();
		includeMarkers.add(carOptions);
		
		// A new Car and MarkerOptions are built so later cluster changes to angle, position, title
		// and icons never touch the seed car's own objects.
		this.carOptions = new MarkerCarOptions();
		
		this.carOptions.car = new Car();
		this.carOptions.car.setAngle(carOptions.car.getAngle());
		this.carOptions.car.setBusid(carOptions.car.getBusid());
		this.carOptions.car.setBuslicplate(carOptions.car.getBuslicplate());
		this.carOptions.car.setBusownercode(carOptions.car.getBusownercode());
		this.carOptions.car.setDimx(carOptions.car.getDimx());
		this.carOptions.car.setDimy(carOptions.car.getDimy());
		
		this.carOptions.markerOptions = new MarkerOptions();
		// A lone car keeps its raw position with setGps(true), unlike a cluster, whose averaged
		// position is built from RedressGps-transformed coordinates with setGps(false).
		this.carOptions.markerOptions.anchor(0.5f, 0.5f)
		.title(carOptions.car.getBusownercode())
		.icons(carOptions.markerOptions.getIcons())
		.snippet(carOptions.markerOptions.getSnippet())
		.setGps(true)
		.position(carOptions.car.getLatLng());
	}
	
	
	public void addMarker(MarkerCarOptions options) {
		includeMarkers.add(options);
	}
	
	public void setpositionAndIcon() {
		int number = includeMarkers.size();
		// A single car keeps the copied options exactly as the constructor built them.
		if(number == 1) return;
		double latSum = 0;
		double lngSum = 0;
		int i = 0;
		String snippet = "";
		for (MarkerCarOptions option : includeMarkers) {
			latSum = latSum + RedressGps.transform(option.car.getLatLng()).latitude;
			lngSum = lngSum + RedressGps.transform(option.car.getLatLng()).longitude;
			// Bus owner codes are joined with a semicolon and a line break after every second
			// code: cars A, B, C give A;B; then a line break, then C;.
			if(i%2==0){
				snippet = snippet + option.car.getBusownercode() + ";";
			}else{
				snippet = snippet + option.car.getBusownercode() + ";" + "\n";
			}
			i++;
		}
		carOptions.markerOptions.position(new LatLng(latSum/number, lngSum/number));
		carOptions.markerOptions.title("聚合点");
		carOptions.markerOptions.snippet(snippet);
		
		
		carOptions.markerOptions.setGps(false);
		// The copied icon list is replaced with an empty one so that only the count icon set below
		// is used.
		carOptions.markerOptions.icons(new ArrayList<BitmapDescriptor>());
		
		carOptions.car.setAngle(0);
		
		
		// The background is picked by tens: 2 to 9 cars use cluster_10, 10 to 19 cluster_20, 20 to
		// 39 cluster_30, 40 to 49 cluster_50, and 50 or more cluster_100; for example, 23 cars
		// give 23/10 = 2.
		switch (number/10) {
		case 0:
			carOptions.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(number,R.drawable.marker_cluster_10))));
			break;
		case 1:
			carOptions.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(number,R.drawable.marker_cluster_20))));
			break;
		case 2:
			carOptions.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(number,R.drawable.marker_cluster_30))));
			break;
		case 3:
			carOptions.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(number,R.drawable.marker_cluster_30))));
			break;
		case 4:
			carOptions.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(number,R.drawable.marker_cluster_50))));
			break;
		default:
			carOptions.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(number,R.drawable.marker_cluster_100))));
			break;
		}
		
		
	}
	
	public int getSize() {
		return (includeMarkers.size());
	}
	
	
	public LatLngBounds getBounds() {
		return bounds;
	}
	
	/**
	 * This recomputes on every call, so call it after all addMarker calls; with more than one car
	 * it mutates and returns the same object each time.
	 */
	public  MarkerCarOptions getCarOptions() {
		setpositionAndIcon();
		return carOptions;
	}
	
	
	/**
	 * A replacement is mutated by the next getCarOptions once the cluster holds more than one car,
	 * and by then it needs non-null car and markerOptions.
	 */
	public void setCarOptions(MarkerCarOptions carOptions) {
		this.carOptions = carOptions;	
	}

	
	public  View getView(int number,int backgroudID)
	{
		View view = inflater.inflate(R.layout.my_car_cluster_view, null);
		TextView myCarNum = (TextView) view.findViewById(R.id.my_car_num);
		RelativeLayout myCarLayout = (RelativeLayout) view.findViewById(R.id.my_car_bg);
		myCarLayout.setBackgroundResource(backgroudID);
		myCarNum.setText(String.valueOf(number));
		return view;
	}
	
	public static Bitmap getViewBitmap(View addViewContent) {

        // Measuring with UNSPECIFIED lets the view take its natural size, and layout must follow
        // so the drawing cache has non-zero bounds to render.
        addViewContent.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
        		addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        return addViewContent.getDrawingCache();
     }
}
