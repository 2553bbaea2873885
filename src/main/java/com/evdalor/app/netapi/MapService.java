/*
 * Declares one Retrofit endpoint that fetches map station data for a rectangular viewport, plus
 * four float constants giving a fixed latitude and longitude range. As interface fields the
 * constants are implicitly public static final.
 */
package com.evdalor.app.netapi;

import com.evdalor.app.bean.response.mapbean.MapDataResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MapService {

    /**
     * These bound a box of 73.56 to 135.05 longitude and 3.86 to 53.55 latitude.
     */
    float MIN_LONGITUDE = 73.56f; // 经度最小值
    float MIN_LATITUDE = 3.86f; // 纬度最小值
    float MAX_LONGITUDE = 135.05f; // 经度最大值
    float MAX_LATITUDE = 53.55f; // 纬度最大值

    /**
     * The box is described by two corners, right-top and left-bottom, each as a lat and lng float;
     * level is an int and therefore always sent.
     */
    @FormUrlEncoded
    @POST(Urls.MAP_DATA)
    Observable<MapDataResponse> mapData(@Field("userId") String userId,
                                        @Field("password") String password,
                                        @Field("rightToplat") float rightToplat,
                                        @Field("rightToplng") float rightToplng,
                                        @Field("leftBtmlat") float leftBtmlat,
                                        @Field("leftBtmlng") float leftBtmlng,
                                        @Field("level") int level);
}
