/*
 * Shows a list of device events in a RecyclerView using two row layouts. Rows whose event type is
 * 3 get the video layout, with a picture and live and recorded camera links; every other row gets
 * the plain layout. getItemViewType picks the layout, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it and attaches click handlers that call the event service or
 * start other activities. The confirm button marks an event read on the server and, on success,
 * sets the bean's state to 1 and redraws the list, so that row then shows the confirmed label. The
 * confirm controls follow the application-wide permission list on every bind, while the work-order
 * controls follow a flag read once at construction.
 */
package com.evdalor.app.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.activity.frombase.LoadWebviewActivity;
import com.evdalor.app.activity.frombase.MediaPlayerActivity;
import com.evdalor.app.activity.frombase.StationDetailActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.camera.QueryCameraByIdResponse;
import com.evdalor.app.bean.response.powerstation.pojo.DeviceEventBean;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.HuaJieImageLoader;
import com.evdalor.app.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Row layouts are chosen per event type, and each bind re-attaches the listeners so they act on
 * the event now shown in that holder.
 */
public class UserEventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves as the Context for strings, toasts and every startActivity call made from the click
     * handlers.
     */
    BaseActivity context;
    /**
     * Kept exactly as passed in; getItemCount and getItemViewType read it live, so a caller that
     * changes it must notify the adapter.
     */
    List<DeviceEventBean> list;
    LayoutInflater inflater;
    /**
     * 普通事件展示布局
     */
    private static int NORMAL_EVENT = 1;
    /**
     * 前端包含视频事件展示布局
     */
    private static int VIDEO_EVENT = 2;
    //判断是否有增加工单权限
    private boolean isAddWorkOrderOk = false;

    /**
     * Reads the work-order permission only once, here; holders built later hide the add button and
     * binds skip its listener when the flag is false, so a later permission change shows only in a
     * new adapter.
     */
    public UserEventListAdapter(BaseActivity context, List<DeviceEventBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        if (HuaJieApplition.PERMISSION_LIST.contains(PermissionCode.WORKORDER_ADD.getCode())) {

            isAddWorkOrderOk = true;
        } else {
            isAddWorkOrderOk = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only 1 or 2, and any value other than 1 falls through to the
        // video layout.
        if (viewType == NORMAL_EVENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_event_list, parent, false);
            return new NormalEvent(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_event_list, parent, false);
        return new VideoEvent(view);
    }

    /**
     * A holder may be recycled from any earlier row, so a view keeps the listener, icon or
     * visibility it had before unless this bind replaces it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        /**
         * 得到当前数据
         */
        final DeviceEventBean event = list.get(position);
        /**
         * 时间格式化
         */
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
       
        // The check must test for VideoEvent, because VideoEvent extends NormalEvent and so every
        // holder would pass a NormalEvent check.
        if (holder instanceof VideoEvent) {
            final VideoEvent videoEvent = (VideoEvent) holder;
            //事件类型
            switch (event.getEventClass()) {
                // Event classes 1 to 3 pick their icon; any other class leaves whatever icon the
                // recycled view showed before.
                case 1:
                    videoEvent.eventClass.setImageResource(R.drawable.event_class_1);
                    break;
                case 2:
                    videoEvent.eventClass.setImageResource(R.drawable.event_class_2);
                    break;
                case 3:
                    videoEvent.eventClass.setImageResource(R.drawable.event_class_3);
                    break;
            }
            //判断是否显示确认按钮
            if (!HuaJieApplition.PERMISSION_LIST.contains(PermissionCode.UPDATE_EVENT_STATE.getCode())) {
                // Without the update-state permission both the button and the confirmed label are
                // hidden; INVISIBLE still keeps their space in the row.
                videoEvent.affirm.setVisibility(View.INVISIBLE);
                videoEvent.text.setVisibility(View.INVISIBLE);
            } else {
                // State 1 means already confirmed, so only the label shows; any other state shows
                // the button labelled unconfirmed.
                if (event.getState() == 1) {
                    videoEvent.affirm.setVisibility(View.INVISIBLE);
                    videoEvent.text.setVisibility(View.VISIBLE);
                } else {
                    videoEvent.affirm.setVisibility(View.VISIBLE);
                    videoEvent.text.setVisibility(View.INVISIBLE);
                    videoEvent.affirm.setText(context.getString(R.string.unconfirmed));
                    //确认按钮点击事件
                    videoEvent.affirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The server gets the full year-month-day time here, not the short
                            // month-day format used for the row's own time.
                            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            // The body is a one-element JSON array joined from strings, so eventId
                            // 7 gives [{"eventId":"7","dateTime":"<time>"}]; getDateTime must be
                            // non-null, or format throws.
                            String data = "{\"eventId\":\"" + event.getEventId() + "\"" +
                                    ",\"dateTime\":\"" + dateTimeFormat.format(event.getDateTime()) + "\"" +
                                    "}";
                    //修改事件的状态
                     ViseHttp.RETROFIT().create(EventService.class)
                             .updateEventRead(HuaJieApplition.uId, HuaJieApplition.pwd, "[" + data + "]")
                             .compose(ApiTransformer.<NoBodyResponse>norTransformer())
                             .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                        @Override
                        public void onSuccess(NoBodyResponse response) {
                            // The holder captured here may have been rebound to another row by the
                            // time the response arrives; the redraw then gives that row back its
                            // own button.
                            if (response != null && response.getHead().getCode() == 0) {
                                // Updating the bean is what makes later binds show the confirmed
                                // label; the direct visibility changes only cover the moment
                                // before notifyDataSetChanged redraws.
                                event.setState(1);
                                videoEvent.affirm.setVisibility(View.INVISIBLE);
                                videoEvent.text.setVisibility(View.VISIBLE);
                                notifyDataSetChanged();
                            } else {
                                // A null response or a head code other than 0 counts as a refusal
                                // and leaves the state unchanged; transport errors go to onFail
                                // instead.
                                Toast.makeText(context, context.getString(R.string.confirm_failed), Toast.LENGTH_SHORT).show();
                            }
                        }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                }
                            }));
                        }
                    });
                }
            }
            //添加工单按钮
            if (isAddWorkOrderOk) {
                // The listener is attached only when permitted; otherwise the holder constructor
                // has already set the button to GONE.
                videoEvent.addWorkOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toAddWorkOrder(context, event);
                    }
                });
            }

            // The event description is parsed as JSON on every bind. Plain text or no description
            // reads as an empty map, so the default text and the empty-URI picture show.
            HashMap<String, Object> parsed = null;
            try {
                parsed = new Gson().fromJson(event.getEventDescription(), HashMap.class);
            } catch (JsonParseException e) {
                Logger.e(e.getMessage(), e);
            }
            // Declared final because the image listener reads "pic" from it after this bind has
            // returned.
            final HashMap<String, Object> map = parsed == null ? new HashMap<String, Object>() : parsed;
            //更新时间
            videoEvent.updateTime.setText(event.getDateTime() == null ? "" : format.format(event.getDateTime()));

            //电站名字
            videoEvent.stationName.setText(handleStrLength(event.getStationName(), "name"));
            //额外信息
            if (map.containsKey("eventDesc")) {
                // The "eventDesc" value from the JSON is shown in full after the node name; the
                // normal layout instead shortens its text with handleStrLength.
                videoEvent.eventInfo.setText(event.getNodeName() + ":" + (String) map.get("eventDesc"));
            } else {
                videoEvent.eventInfo.setText(event.getNodeName() + ":" + context.getString(R.string.default_event_info));
            }

            // A null "pic" shows the loading drawable as the empty-URI image and a failed load
            // shows img_load_fail; options caches results both in memory and on disk.
            HuaJieImageLoader.getInstance().displayImage(options, (String) map.get("pic"), videoEvent.imgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Failed and cancelled loads both clear any click listener the recycled
                    // picture view kept from an earlier row.
                    videoEvent.imgUrl.setOnClickListener(null);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    final String picUrl = (String) map.get("pic");
                    videoEvent.imgUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    videoEvent.imgUrl.setOnClickListener(null);
                }
            });

            //实时监控跳转
            videoEvent.nowVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Looks up the camera bound to the event's node; on success it opens the
                    // player with the camera id, serial number, node id and name, and no play
                    // mode.
                    ViseHttp.RETROFIT()
                            .create(EventService.class)
                            .getCameraInfo(HuaJieApplition.uId, HuaJieApplition.pwd, String.valueOf(event.getNodeId()))
                            .compose(ApiTransformer.<QueryCameraByIdResponse>norTransformer())
                            .subscribe(new ApiCallbackSubscriber<QueryCameraByIdResponse>(new ACallback<QueryCameraByIdResponse>() {
                                @Override
                                public void onSuccess(QueryCameraByIdResponse response) {
                                    // Only head code 0 counts as success; a null response or any
                                    // other code is reported as camera not found.
                                    if(response!=null&&response.getHead().getCode()==0){
                                        Intent cameraIntent = new Intent(context, MediaPlayerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("cameraId", response.getCameraId());
                                        bundle.putString("serialId", response.getSn());
                                        bundle.putString("nodeId", String.valueOf(event.getNodeId()));
                                        bundle.putString("cameraName", response.getName());
                                        cameraIntent.putExtras(bundle);
                                        context.startActivity(cameraIntent);
                                    }else{
                                        Toast.makeText(context, context.getString(R.string.not_found_this_camera), Toast.LENGTH_SHORT).show();
                                    }

                                }
                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    // Both camera buttons report a transport failure the same way
                                    // as the confirm button does.
                                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                }
                            }));

                }
            });
            //视频消息跳转
            videoEvent.msgVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same camera lookup as the live button, but the bundle also carries playMode
                    // HISTORY_PLAY and alarmTime, the event time in year-month-day form.
                    ViseHttp.RETROFIT()
                            .create(EventService.class)
                            .getCameraInfo(HuaJieApplition.uId, HuaJieApplition.pwd, String.valueOf(event.getNodeId()))
                            .compose(ApiTransformer.<QueryCameraByIdResponse>norTransformer())
                            .subscribe(new ApiCallbackSubscriber<QueryCameraByIdResponse>(new ACallback<QueryCameraByIdResponse>() {
                                @Override
                                public void onSuccess(QueryCameraByIdResponse response) {
                                    if(response!=null&&response.getHead().getCode()==0){
                                        Intent cameraIntent = new Intent(context, MediaPlayerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("cameraId", response.getCameraId());
                                        bundle.putString("serialId", response.getSn());
                                        bundle.putString("nodeId", String.valueOf(event.getNodeId()));
                                        bundle.putString("cameraName", response.getName());
                                        bundle.putString("playMode", "HISTORY_PLAY");
                                        SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        // getDateTime must be non-null here, or format throws
                                        // inside the response callback.
                                        bundle.putString("alarmTime", sd.format(event.getDateTime()));
                                        cameraIntent.putExtras(bundle);
                                        context.startActivity(cameraIntent);
                                    }else{
                                        Toast.makeText(context, context.getString(R.string.not_found_this_camera), Toast.LENGTH_SHORT).show();
                                    }

                                }
                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                }
                            }));

                }
            });

        } else {

            // Every holder that is not a VideoEvent is bound here; unlike the video branch, this
            // one also sets the confirm button's background.
            NormalEvent normalEvent = (NormalEvent) holder;
            //事件类型
            switch (event.getEventClass()) {
                case 1:
                    normalEvent.eventClass.setImageResource(R.drawable.event_class_1);
                    break;
                case 2:
                    normalEvent.eventClass.setImageResource(R.drawable.event_class_2);
                    break;
                case 3:
                    normalEvent.eventClass.setImageResource(R.drawable.event_class_3);
                    break;
            }
            //判断事件是否可修改（是否有确认按钮）
            if (!HuaJieApplition.PERMISSION_LIST.contains(PermissionCode.UPDATE_EVENT_STATE.getCode())) {
                normalEvent.affirm.setVisibility(View.INVISIBLE);
                normalEvent.text.setVisibility(View.INVISIBLE);
            } else {
                // Same rule as the video row: state 1 shows only the confirmed label, and any
                // other state shows the button.
                if (event.getState() == 1) {
                    normalEvent.affirm.setVisibility(View.INVISIBLE);
                    normalEvent.text.setVisibility(View.VISIBLE);
                } else {
                    normalEvent.affirm.setVisibility(View.VISIBLE);
                    normalEvent.text.setVisibility(View.INVISIBLE);
                    normalEvent.affirm.setText(context.getString(R.string.unconfirmed));
                    normalEvent.affirm.setBackgroundResource(R.drawable.circle_button);
                    //设置事件监听
                    normalEvent.affirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            String data = "{\"eventId\":\"" + event.getEventId() + "\"" +
                                    ",\"dateTime\":\"" + dateTimeFormat.format(event.getDateTime()) + "\"" +
                                    "}";
                            // Sends the same one-element array request as the video row; on
                            // success the bean's state becomes 1, so later binds show the
                            // confirmed label.
                            ViseHttp.RETROFIT().create(EventService.class)
                                     .updateEventRead(HuaJieApplition.uId, HuaJieApplition.pwd, "[" + data + "]")
                                     .compose(ApiTransformer.<NoBodyResponse>norTransformer())
                                     .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                                @Override
                                public void onSuccess(NoBodyResponse response) {
                                    if (response != null && response.getHead().getCode() == 0) {
                                        event.setState(1);
                                        normalEvent.affirm.setVisibility(View.INVISIBLE);
                                        normalEvent.text.setVisibility(View.VISIBLE);
                                        notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.confirm_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                }
                            }));
                        }
                    });

                }
            }
            //添加工单按钮
            if (isAddWorkOrderOk) {
                normalEvent.addWorkOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toAddWorkOrder(context, event);
                    }
                });
            }

            //更新时间
            normalEvent.updateTime.setText(event.getDateTime() == null ? "" : format.format(event.getDateTime()));

            //电站名字
            normalEvent.stationName.setText(handleStrLength(event.getStationName(), "name"));
            //设备节点名字和事件描述
            normalEvent.eventInfo.setText(handleStrLength(event.getNodeName() + ": " + event.getEventDescription(), "info"));

            // Tapping the row opens the station details: event type 2 opens the meter page for the
            // node, type 1 opens the station's device page, and any other type does nothing.
            normalEvent.layoutNormalEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event.getEventType() == 2) {
                        //设备事件跳转
                        Intent intent = new Intent();
                        intent.setClass(context, StationDetailActivity.class);
                        Bundle b = new Bundle();
                        // Example: nodeId 12 gives WEB_SERVER_PREFIX followed by
                        // /#/meterDetail/12/true, with the station id passed alongside the URL.
                        b.putString("url", HuaJieApplition.WEB_SERVER_PREFIX + "/#/meterDetail/" + event.getNodeId() + "/true");
                        b.putInt("stationId", event.getStationId());
                        intent.putExtras(b);
                        context.startActivity(intent);
                    } else if (event.getEventType() == 1) {
                        //电站事件跳转
                        Intent intent = new Intent();
                        intent.setClass(context, StationDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The station page URL carries no node id; the station is known only from
                        // the stationId extra.
                        bundle.putString("url", HuaJieApplition.WEB_SERVER_PREFIX + "/#/stationInfo/device/true");
                        bundle.putInt("stationId", event.getStationId());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 跳转添加工单页面
     */
    private void toAddWorkOrder(BaseActivity context, DeviceEventBean event) {
        // 跳转下一个页面
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String baseUrl = HuaJieApplition.WORK_ORDER_NEW;
        // Builds eventId, then the time in epoch milliseconds, then "android", so eventId 7 at
        // time 1000 gives "7/1000/android" after WORK_ORDER_NEW; getDateTime must be non-null
        // here.
        String path = event.getEventId() + "/" + event.getDateTime().getTime() + "/android";
        bundle.putString("url", baseUrl + path);
        // The whole bean also goes along as JSON under "bean", serialised with the application's
        // shared Gson.
        bundle.putString("bean", HuaJieApplition.mGson.toJson(event));
        intent.putExtras(bundle);
        intent.setClass(context, LoadWebviewActivity.class);
        Logger.d("AAA-addwo-url:", baseUrl + path);

        context.startActivity(intent);
    }

    /**
     * 得到当前数据的类型
     */
    @Override
    public int getItemViewType(int position) {
        // Only event type 3 gets the video layout; every other type uses the normal layout,
        // including types the row click ignores.
        if (list.get(position).getEventType() == 3) {
            return VIDEO_EVENT;
        }
        return NORMAL_EVENT;
    }

    /**
     * 处理超出的文字，添加 “..”省略
     */
    public String handleStrLength(String str, String type) {
        // Text of type "info" over 20 characters keeps 20 plus "..", so 25 characters become 22;
        // any other type over 15 keeps only 13 plus "..", so a 16-character name becomes 15. str
        // must be non-null.
        if (type.equals("info")) {
            if (str.length() > 20) {
                str = str.substring(0, 20) + "..";
            }
        } else {
            if (str.length() > 15) {
                str = str.substring(0, 13) + "..";
            }
        }
        return str;
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so it matches whatever the caller last put there.
        return list.size();
    }

    /**
     * 普通事件的view
     */
    public class NormalEvent extends RecyclerView.ViewHolder {

        /**
         * 事件类型
         */
        public ImageView eventClass;
        /**
         * 电站名字
         */
        public TextView stationName;
        /**
         * 设备节点名字和事件信息
         */
        public TextView eventInfo;
        /**
         * 更新时间
         */
        public TextView updateTime;

        /**
         * 确认按钮
         */
        public Button affirm;

        /**
         * 确认过了
         */
        public TextView text;

        /**
         * 跳转设备节点
         */
        public RelativeLayout layoutNormalEvent;
        //添加工单按钮
        public ImageView addWorkOrder;


        /**
         * Each holder looks up its views once; hiding the work-order button here is enough for its
         * whole life, because the permission flag never changes within one adapter.
         */
        public NormalEvent(View itemView) {
            super(itemView);
            eventClass = (ImageView) itemView.findViewById(R.id.eventClass);
            eventInfo = (TextView) itemView.findViewById(R.id.eventInfo);
            stationName = (TextView) itemView.findViewById(R.id.stationName);
            updateTime = (TextView) itemView.findViewById(R.id.updateTime);
            affirm = (Button) itemView.findViewById(R.id.affirm);
            text = (TextView) itemView.findViewById(R.id.text);
            layoutNormalEvent = (RelativeLayout) itemView.findViewById(R.id.layoutNormalEvent);
            addWorkOrder = (ImageView) itemView.findViewById(R.id.add_workorder);
            if (!isAddWorkOrderOk) {
                addWorkOrder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 视频事件展示
     */
    public class VideoEvent extends NormalEvent {

        /**
         * 平台上传图片解析URL
         */
        public ImageView imgUrl;
        /**
         * 视频消息跳转
         */
        public RelativeLayout msgVideo;
        /**
         * 实时视频监控跳转
         */
        public RelativeLayout nowVideo;


        /**
         * Looks up the views against the video layout, including the picture and the two camera
         * links, and hides the work-order button under the same flag as the base class.
         */
        public VideoEvent(View itemView) {
            super(itemView);
            eventClass = (ImageView) itemView.findViewById(R.id.eventClass);
            eventInfo = (TextView) itemView.findViewById(R.id.eventInfo);
            stationName = (TextView) itemView.findViewById(R.id.stationName);
            updateTime = (TextView) itemView.findViewById(R.id.updateTime);
            affirm = (Button) itemView.findViewById(R.id.affirm);
            text = (TextView) itemView.findViewById(R.id.text);
            imgUrl = (ImageView) itemView.findViewById(R.id.eventPicture);
            msgVideo = (RelativeLayout) itemView.findViewById(R.id.msgVideo);
            nowVideo = (RelativeLayout) itemView.findViewById(R.id.nowVideo);
            addWorkOrder = (ImageView) itemView.findViewById(R.id.add_workorder);
            //添加工单按钮
            if (!isAddWorkOrderOk) {
                addWorkOrder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 图片配置
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading)
            .showImageForEmptyUri(R.drawable.img_loading)
            .showImageOnFail(R.drawable.img_load_fail)
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
}
