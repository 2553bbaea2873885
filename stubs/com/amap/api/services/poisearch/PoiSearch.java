// Stand-in for the AMap search SDK's PoiSearch (AMap's servers are not reachable here): keyword search over the place list in places.txt (name or address contains the keyword), answered on the main looper with AMap's success code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String key = query.keyword == null ? "" : query.keyword.trim();
                String city = query.city == null ? "" : query.city.trim();
                ArrayList<PoiItem> matches = new ArrayList<>();
                for (Places.Place p : Places.all()) {
                    boolean inCity = city.isEmpty() || p.city.contains(city) || p.adcode.startsWith(city);
                    if (inCity && (p.name.contains(key) || p.address.contains(key))) {
                        matches.add(p.toPoiItem());
                    }
                }
                // Pages 0 and 1 are both the first page.
                int from = Math.min(Math.max(query.pageNum - 1, 0) * query.pageSize, matches.size());
                int to = Math.min(from + query.pageSize, matches.size());
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(new ArrayList<>(matches.subList(from, to))), 1000);
                }
            }
        });
    }

    public static class Query {

        final String keyword;
        /**
         * Nothing here reads the category, so it never narrows the matches the way a category does
         * in AMap's POI search.
         */
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 0;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
