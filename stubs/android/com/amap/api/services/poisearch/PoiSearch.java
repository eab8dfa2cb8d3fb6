// Stand-in for the AMap SDK (search services: POI search answered from the query: places around the bound's centre, named after the keyword, every other one with a phone number), not the real library.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {
    private static final int FOUND = 5;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        final String query, category, city;
        int pageSize = 20, pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    // One page of up to five places, spread evenly round the centre at growing distances inside the radius.
    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ArrayList<PoiItem> pois = new ArrayList<>();
            String name = query.query == null || query.query.isEmpty() ? query.category : query.query;
            int n = Math.min(FOUND, query.pageSize);
            if (bound != null && bound.center != null && query.pageNum == 0) {
                for (int i = 0; i < n; i++) {
                    double d = bound.radius * (i + 1.0) / (n + 1), a = 2 * Math.PI * i / n;
                    double lat = bound.center.getLatitude() + d * Math.cos(a) / 111320;
                    double lng = bound.center.getLongitude() + d * Math.sin(a) / (111320 * Math.cos(Math.toRadians(bound.center.getLatitude())));
                    PoiItem poi = new PoiItem(String.valueOf(i + 1), new LatLonPoint(lat, lng), name + " " + (i + 1),
                            String.format(Locale.US, "%.6f,%.6f", lat, lng));
                    // every other place has a phone number (made from its position), the rest none
                    if (i % 2 == 0) poi.setTel(String.format(Locale.US, "8%07d", Math.round(Math.abs(lat * 1e4 + lng * 1e4)) % 10000000));
                    pois.add(poi);
                }
            }
            if (listener != null) listener.onPoiSearched(new PoiResult(query, pois), 0);
        });
    }
}
