/*
 * Declares Retrofit endpoints for the power station screens: summary and status counts, station
 * lists, single station details and pictures, station edits, deletion, the up and cancel-up
 * actions, transfer to another user, and DTU and device maintenance under a station. Each method
 * is one form-encoded POST to a Urls path that returns an Observable, and every method sends
 * userId and password first. Identifiers are sometimes Strings and sometimes ints, so a String id
 * can be passed as null and omitted while an int id is always sent. deleteStation, deleteDtu and
 * deleteDevice add a confirmPassword field, and tansferStation adds confirmedPassword.
 */
package com.evdalor.app.netapi;

import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.powerstation.DevicesInfoResponse;
import com.evdalor.app.bean.response.powerstation.DtuListResponse;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.powerstation.SingleStationInfoResponse;
import com.evdalor.app.bean.response.powerstation.SingleStationPicResponse;
import com.evdalor.app.bean.response.review_bean.QueryReviewDataResponse;
import com.evdalor.app.bean.response.review_bean.QueryStationStatusResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StationService {

    /**
     * Takes no filter beyond the caller's credentials.
     */
    @FormUrlEncoded
    @POST(Urls.STATUS_REVIEW)
    Observable<QueryStationStatusResponse> statusReview(@Field("userId") String userId,
                                                        @Field("password") String password);

    /**
     * Same shape as statusReview but posts to DATA_REVIEW and parses a QueryReviewDataResponse.
     */
    @FormUrlEncoded
    @POST(Urls.DATA_REVIEW)
    Observable<QueryReviewDataResponse> dataReview(@Field("userId") String userId,
                                                   @Field("password") String password);

    /**
     * Basic paged list; start and size are strings, and a null keyword is left out of the body.
     */
    @FormUrlEncoded
    @POST(Urls.QUERY_STATION_LIST)
    Observable<QueryPowerStationResponse> queryStationList(@Field("userId") String userId,
                                                           @Field("password") String password,
                                                           @Field("start") String start,
                                                           @Field("size") String size,
                                                           @Field("keyword") String keyword);

    /**
     * Posts to the same path as queryStationList with three extra fields; passing null for
     * runstatus, orderCol and orderType sends exactly the fields queryStationList sends, so the
     * two calls differ only in which keys are present.
     */
    @FormUrlEncoded
    @POST(Urls.QUERY_STATION_LIST)
    Observable<QueryPowerStationResponse> queryStationWithParams(@Field("userId") String userId,
                                                                 @Field("password") String password,
                                                                 @Field("start") String start,
                                                                 @Field("size") String size,
                                                                 @Field("keyword") String keyword,
                                                                 @Field("runstatus") String runstatus, // runningState 状态，如Status_RUNNING/Status_COMMUNICATION_BREAK
                                                                 @Field("orderCol") String orderCol, // 排序字段
                                                                 @Field("orderType") String orderType); // 排序类型(正向或反向)


    /**
     * Paged and sorted like queryStationWithParams but without keyword or runstatus, and to a
     * separate path.
     */
    @FormUrlEncoded
    @POST(Urls.QUERY_WITHOUT_WEATHER)
    Observable<QueryPowerStationResponse> queryWitoutWeather(@Field("userId") String userId,
                                                             @Field("password") String password,
                                                             @Field("start") String start,
                                                             @Field("size") String size,
                                                             @Field("orderCol") String orderCol,
                                                             @Field("orderType") String orderType);

    /**
     * The Java parameter stationId is sent under the key id, while getSingleStationPic below sends
     * the same kind of value under stationId.
     */
    @FormUrlEncoded
    @POST(Urls.GET_SINGLE_STATION_INFO)
    Observable<SingleStationInfoResponse> getSingleStationInfo(@Field("userId") String userId,
                                                               @Field("password") String password,
                                                               @Field("id") String stationId);

    @FormUrlEncoded
    @POST(Urls.GET_SINGLE_STATION_PIC)
    Observable<SingleStationPicResponse> getSingleStationPic(@Field("userId") String userId,
                                                             @Field("password") String password,
                                                             @Field("stationId") String stationId);

    /**
     * pictureName picks the image and the station again goes under the key id; deleteTempPic
     * instead identifies the owner by uid.
     */
    @FormUrlEncoded
    @POST(Urls.DELETE_NET_PIC)
    Observable<NoBodyResponse> deleteNetPic(@Field("userId") String userId,
                                            @Field("password") String password,
                                            @Field("id") String stationId,
                                            @Field("pictureName") String pictureName);

    /**
     * Targets pictures identified by uid rather than by a station id, under the DELETE_TEMP_PIC
     * path.
     */
    @FormUrlEncoded
    @POST(Urls.DELETE_TEMP_PIC)
    Observable<NoBodyResponse> deleteTempPic(@Field("userId") String userId,
                                             @Field("password") String password,
                                             @Field("uid") String uid,
                                             @Field("pictureName") String pictureName);

    /**
     * stationId and the three type codes are ints and always sent; data is one string field, so
     * any structured payload must be serialised by the caller before the call.
     */
    @FormUrlEncoded
    @POST(Urls.UPDATE_STATION_INFO)
    Observable<NoBodyResponse> updateStationInfo(@Field("userId") String userId,
                                                 @Field("password") String password,
                                                 @Field("stationId") int stationId,
                                                 @Field("stationName") String stationName,
                                                 @Field("stationType") int stationType,
                                                 @Field("installation") int installation,
                                                 @Field("gridType") int gridType,
                                                 @Field("data") String data);

    /**
     * Sends the caller's password twice in effect: once as password beside userId, and once as
     * confirmPassword, which the caller fills separately.
     */
    @FormUrlEncoded
    @POST(Urls.DELETE_STATION)
    Observable<NoBodyResponse> deleteStation(@Field("userId") String userId,
                                             @Field("password") String password,
                                             @Field("stationId") int stationId,
                                             @Field("confirmPassword") String confirmPassword);

    /**
     * Takes a String stationId, unlike deleteStation's int, so the caller converts the same id
     * differently per call.
     */
    @FormUrlEncoded
    @POST(Urls.STATION_UP)
    Observable<NoBodyResponse> stationUp(@Field("userId") String userId,
                                         @Field("password") String password,
                                         @Field("stationId") String stationId);

    /**
     * Mirror of stationUp that posts the same three fields to CANCLE_STATION_UP.
     */
    @FormUrlEncoded
    @POST(Urls.CANCLE_STATION_UP)
    Observable<NoBodyResponse> cancleStationUp(@Field("userId") String userId,
                                               @Field("password") String password,
                                               @Field("stationId") String stationId);

    @FormUrlEncoded
    @POST(Urls.GET_DEVICES_INFO)
    Observable<DevicesInfoResponse> getDevicesInfo(@Field("userId") String userId,
                                                   @Field("password") String password);

    @FormUrlEncoded
    @POST(Urls.GET_STATION_DTU_LIST)
    Observable<DtuListResponse> getStationDtuList(@Field("userId") String userId,
                                                  @Field("password") String password,
                                                  @Field("stationId") String stationId);

    /**
     * As with deleteStation, a confirmPassword field accompanies the int dtuId.
     */
    @FormUrlEncoded
    @POST(Urls.DELETE_DTU)
    Observable<NoBodyResponse> deleteDtu(@Field("userId") String userId,
                                         @Field("password") String password,
                                         @Field("dtuId") int dtuId,
                                         @Field("confirmPassword") String confirmPassword);

    /**
     * A new DTU is attached to a station by int stationId; updateDtu sends the same name and
     * dtuTag but targets an existing dtuId instead.
     */
    @FormUrlEncoded
    @POST(Urls.ADD_DTU)
    Observable<NoBodyResponse> addDtu( @Field("userId") String userId,
                                       @Field("password") String password,
                                       @Field("name") String name,
                                       @Field("dtuTag") String dtuTag,
                                       @Field("stationId") int stationId);

    @FormUrlEncoded
    @POST(Urls.UPDATE_DTU)
    Observable<NoBodyResponse> updateDtu( @Field("userId") String userId,
                                          @Field("password") String password,
                                          @Field("name") String name,
                                          @Field("dtuTag") String dtuTag,
                                          @Field("dtuId") int dtuId);

    /**
     * Fields match addDevice except that the target is inverterId rather than the parent dtuId;
     * installCapacity is a float here, so a fractional value such as 5.5 is sent as 5.5.
     */
    @FormUrlEncoded
    @POST(Urls.UPDATE_DEVICE)
    Observable<NoBodyResponse> updateDevice(@Field("userId") String userId,
                                            @Field("password") String password,
                                            @Field("inverterId") int inverterId, // 设备Id
                                            @Field("name") String name, // 设备名称
                                            @Field("installCapacity") float installCapacity, // 装机容量
                                            @Field("deviceClassId") String deviceClassId, // 设备分类Id
                                            @Field("inverterBand") int inverterBand, // 逆变品牌
                                            @Field("inverterType") int inverterType, // 逆变类型
                                            @Field("channelId") int channelId); // 通道Id

    /**
     * Every numeric parameter is a primitive and so always present in the body; among the device
     * fields only name and deviceClassId can be dropped by passing null.
     */
    @FormUrlEncoded
    @POST(Urls.ADD_DEVICE)
    Observable<NoBodyResponse> addDevice(@Field("userId") String userId,
                                         @Field("password") String password,
                                         @Field("dtuId") int dtuId, // DTU Id
                                         @Field("name") String name, // 设备名称
                                         @Field("installCapacity") float installCapacity, // 装机容量
                                         @Field("deviceClassId") String deviceClassId, // 设备分类Id
                                         @Field("inverterBand") int inverterBand, // 逆变品牌
                                         @Field("inverterType") int inverterType, // 逆变类型
                                         @Field("channelId") int channelId); // 通道Id

    /**
     * Like deleteDtu, requires confirmPassword alongside the int deviceId.
     */
    @FormUrlEncoded
    @POST(Urls.DELETE_DEVICE)
    Observable<NoBodyResponse> deleteDevice(@Field("userId") String userId,
                                            @Field("password") String password,
                                            @Field("deviceId") int deviceId,
                                            @Field("confirmPassword") String confirmPassword);

    /**
     * Sends the station to selectedUserId; the confirmation key here is confirmedPassword, not the
     * confirmPassword used by the delete calls.
     */
    @FormUrlEncoded
    @POST(Urls.TRANSFER_STATION)
    Observable<NoBodyResponse> tansferStation(@Field("userId") String userId,
                                              @Field("password") String password,
                                              @Field("selectedUserId") String selectedUserId,
                                              @Field("confirmedPassword") String confirmedPassword,
                                              @Field("stationId") int stationId);
}
