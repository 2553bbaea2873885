/*
 * Declares Retrofit endpoints for event lists and read marks, pushed reports, camera lookups,
 * quick station creation, equipment type lists and app update checks. Each method maps one
 * form-encoded POST to a Urls path and returns an Observable; with an RxJava call adapter the
 * request runs when the Observable is subscribed. All eight methods send userId and password as
 * form fields. The @Field values, not the Java parameter names, set the form keys, so renaming a
 * parameter is harmless but editing an annotation string changes what the server receives.
 */
package com.evdalor.app.netapi;

import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.base.QueryApkUpgradeResponse;
import com.evdalor.app.bean.response.base.QueryEquipInfoResponse;
import com.evdalor.app.bean.response.camera.QueryCameraByIdResponse;
import com.evdalor.app.bean.response.camera.QueryYingShiAccessTokenResponse;
import com.evdalor.app.bean.response.event.QueryDeviceEventResponse;
import com.evdalor.app.bean.response.powerstation.AddPowerStationResponse;
import com.evdalor.app.bean.response.report.QueryPushReportListResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EventService {

    @FormUrlEncoded
    @POST(Urls.QUERY_REPORT_LIST)
    Observable<QueryPushReportListResponse> queryReportList(@Field("userId") String userId,
                                                            @Field("password") String password,
                                                            @Field("type") String type, // 报表类型（1：日报 2：月报 3：年报）
                                                            @Field("start") String start,
                                                            @Field("size") String size,
                                                            @Field("stationId") String stationId,
                                                            @Field("keyword") String keyword,
                                                            @Field("startTime") String startTime, // 开始时间
                                                            @Field("endTime") String endTime);

    /**
     * Filters combine freely: passing null for eventClass drops that key from the body, and the
     * same omission applies to every other String filter such as eventType, nodeId or orderType.
     */
    @FormUrlEncoded
    @POST(Urls.QUERY_EVENT)
    Observable<QueryDeviceEventResponse> queryEvent(@Field("userId") String userId,
                                                    @Field("password") String password,
                                                    @Field("start") String start,
                                                    @Field("size") String size,
                                                    @Field("beginTime") String beginTime,
                                                    @Field("endTime") String endTime,
                                                    @Field("orderField") String orderField,
                                                    @Field("orderType") String orderType,
                                                    @Field("eventClass") String eventClass, // 事件分类,1:硬件事件，2:视频事件，不传表示所有事件
                                                    @Field("eventType") String eventType, //事件性质，1：重要事件，2：一般事件
                                                    @Field("nodeId") String nodeId); // 节点Id

    /**
     * eventIdAndTime is a single string covering many events, so a whole batch of read marks goes
     * out in one request; the caller must assemble the comma-separated text before the call.
     */
    @FormUrlEncoded
    @POST(Urls.UPDATE_EVENT_REEDED)
    Observable<NoBodyResponse> updateEventRead(@Field("userId") String userId,
                                               @Field("password") String password,
                                               @Field("eventIdAndTime") String eventIdAndTime); // 事件Id和服务器时间组成的josnArray1,2",时间戳(每条eventIdAndTime以逗号分隔)

    /**
     * Needs only the caller's credentials; the token comes back inside
     * QueryYingShiAccessTokenResponse.
     */
    @FormUrlEncoded
    @POST(Urls.GET_YS_TOKEN)
    Observable<QueryYingShiAccessTokenResponse> getYSToken(@Field("userId") String userId,
                                                           @Field("password") String password);

    /**
     * The camera is chosen by the id field alone.
     */
    @FormUrlEncoded
    @POST(Urls.GET_CAMERA_INFO)
    Observable<QueryCameraByIdResponse> getCameraInfo(@Field("userId") String userId,
                                                      @Field("password") String password,
                                                      @Field("id") String id);

    /**
     * Creates a station in one call. The primitive parameters (lat, lng, areaId, installCapacity,
     * the type codes, channelId and both prices) can never be null, so each is always sent and
     * callers must supply a real value such as 0. The address parts use dotted keys like
     * address.city, and each element of stationPicture becomes its own stationPicture field, so an
     * array of three UUIDs yields three entries while a null array sends none.
     */
    @FormUrlEncoded
    @POST(Urls.SAVE_FAST_STATION)
    Observable<AddPowerStationResponse> saveFastStation(@Field("userId") String userId,
                                                        @Field("password") String password,
                                                        @Field("stationName") String stationName,
                                                        @Field("dtuNo") String dtuNo,
                                                        @Field("lat") double latitude,
                                                        @Field("lng") double longitude,
                                                        @Field("address.country") String country,
                                                        @Field("address.province") String province,
                                                        @Field("address.city") String city,
                                                        @Field("address.county") String county,
                                                        @Field("address.town") String town,
                                                        @Field("address.remark") String remark,
                                                        @Field("areaId") long areaId,
                                                        @Field("installCapacity") int installCapacity,
                                                        @Field("stationType") int stationType,
                                                        @Field("gridType") int gridType, // 接网方式 ：0低压，1高压
                                                        @Field("installation") int installation, // 安装方式：0地面式，1山地式
                                                        @Field("inverterBand") int inverterBand,
                                                        @Field("inverterType") int inverterType, // 逆变器类型 单相(0)  或 三相(1)
                                                        @Field("channelId") int channelId,
                                                        @Field("name") String name, // 设备名称,如果为空，那么生成电站的时候不会自动生成设备
                                                        @Field("deviceClassId") String deviceClassId, // 设备器件分类Id
                                                        @Field("stationPicture") String[] stationPicture, // 电站图片UUID
                                                        @Field("priceOnline") float priceOnline, // 上网电价
                                                        @Field("priceSubsidy") float priceSubsidy, // 补贴电价
                                                        @Field("priceUnit") String priceUnit); // 电价单位

    /**
     * The Java name classId and the form key typeId differ, so match server fields against the
     * annotation rather than the parameter.
     */
    @FormUrlEncoded
    @POST(Urls.EQUIP_INFO)
    Observable<QueryEquipInfoResponse> getEquipInfo(@Field("userId") String userId,
                                                    @Field("password") String password,
                                                    @Field("typeId") String classId, // 分类Id , 获取第一级列表，输入的classid是0，其余为分类Id（设备id才是其他id）
                                                    @Field("parentId") String parentId); // 父节点（目前没有使用）

    /**
     * groupCompanyCode and platformType are free strings; nothing here constrains them, so the
     * caller must supply the values the server expects.
     */
    @FormUrlEncoded
    @POST(Urls.CHECK_VERSION)
    Observable<QueryApkUpgradeResponse> checkVersion(@Field("userId") String userId,
                                                     @Field("password") String password,
                                                     @Field("groupCompanyCode") String groupCompanyCode, // 集团企业代码
                                                     @Field("platformType") String platformType);  // 平台类型

}
