/*
 * Binds a camera's alarm events to RecyclerView rows. Each row shows the description and picture
 * taken from the event's JSON description, the event time, and a confirm label. With the
 * event-update permission, tapping an unconfirmed label posts a read receipt through EventService
 * and marks the bean confirmed. Tapping the record area searches, on BaseActivity's thread pool,
 * for a recording near the alarm time: first in cloud storage, then on the device. It hands the
 * recording or a not-found code to the Handler given to the constructor.
 */
package com.evdalor.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.activity.frombase.MediaPlayerActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.powerstation.pojo.DeviceEventBean;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.HuaJieImageLoader;
import com.evdalor.app.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频中心的告警信息的适配器
 */
public class VedioAlarmInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Activity used to inflate rows and read string resources; the receipt callback also reads
     * strings from it after the request returns.
     */
    private Activity context;
    /**
     * Rows are read from this list by position; the adapter keeps the caller's list and only
     * changes a bean's state after a successful receipt.
     */
    private List<DeviceEventBean> mListItems;
    private LayoutInflater inflater;
    /**
     * One Gson instance is reused to parse the event description of every bound row.
     */
    private Gson gson = new Gson();
    private String cameraId;
    /**
     * seriesId and cameraNo are passed unchanged to both record searches to pick the camera.
     */
    private String seriesId;
    private int cameraNo;
    /**
     * Layout resource inflated for every row; it must contain all five view ids looked up by
     * VedioAlarmViewHolder, or binding fails on a null view.
     */
    private int resourceId;
    /**
     * Both record searches go through this SDK singleton, fetched once when the adapter is
     * created.
     */
    private EZOpenSDK mEZOpenSDK = EZOpenSDK.getInstance();
    /**
     * Receives the play or not-found message from a pool thread; sendMessage queues it on the
     * looper the Handler was created with, so the result is handled off the pool thread.
     */
    private Handler mediaPlayerHandler;

    /**
     * Shared display settings for every alarm picture: the loading placeholder also stands for a
     * null or empty URI, a separate image marks failure, results are cached in memory and on disk,
     * and RGB_565 stores two bytes per pixel instead of four for ARGB_8888, with no alpha.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading) // resource or drawable
            .showImageForEmptyUri(R.drawable.img_loading) // resource or drawable
            .showImageOnFail(R.drawable.img_load_fail) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Stores its arguments as given and builds the inflater once from the Activity, so every
     * onCreateViewHolder call reuses it.
     */
    public VedioAlarmInfoAdapter(Activity context, List<DeviceEventBean> mListItems,
                                 Handler playBackHandler,String cameraId,int resourceId,String seriesId, int cameraNo) {
        this.mListItems = mListItems;
        this.context = context;
        this.mediaPlayerHandler = playBackHandler;
        this.cameraId = cameraId;
        this.resourceId = resourceId;
        this.seriesId = seriesId;
        this.cameraNo = cameraNo;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted; attachToRoot false leaves
        // adding the view to RecyclerView.
        View view = inflater.inflate(this.resourceId, parent, false);
        return new VedioAlarmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only returns VedioAlarmViewHolder, so holders created here always
        // pass this check.
        if(holder instanceof VedioAlarmViewHolder){
            final DeviceEventBean bean = mListItems.get(position);
            final VedioAlarmViewHolder viewHolder = (VedioAlarmViewHolder)holder;
            String eventJson = bean.getEventDescription();
            // The event description is a JSON object, parsed into a map, which supplies
            // "eventDesc" and "pic". A missing key leaves the default text or the empty-URI
            // picture; plain text or no description reads as an empty map.
            Map<String,String> eventMap = null;
            try {
                eventMap = gson.fromJson(eventJson, Map.class);
            } catch (JsonParseException e) {
                Logger.e(e.getMessage(), e);
            }
            if (eventMap == null) {
                eventMap = new HashMap<>();
            }
            // Both branches set the text, which overwrites what a recycled holder showed for an
            // earlier row.
            if(eventMap.containsKey("eventDesc")){
                viewHolder.alarmDesc.setText(eventMap.get("eventDesc"));
            }else{
                viewHolder.alarmDesc.setText(context.getString(R.string.default_event_info));
            }

            String picUrl = eventMap.get("pic");
            if(picUrl != null){
                // The picture is fetched by URI with the shared options; the loader fills
                // alarmPicture itself, so the listener only observes the load.
                HuaJieImageLoader.getInstance().displayImage(options,picUrl, viewHolder.alarmPicture, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                viewHolder.alarmPicture.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                    }
                                                });
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // A null URI makes the loader show the empty-URI placeholder, which also replaces
                // a picture left in a recycled holder by another row.
                HuaJieImageLoader.getInstance().displayImage(options, null, viewHolder.alarmPicture);
            }
            // Pattern gives month-day and 24-hour time with seconds but no year; a null date time
            // leaves the field empty.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
            viewHolder.alarmTime.setText(bean.getDateTime() == null ? "" : format.format(bean.getDateTime()));

            //实现告警事件确认回执功能
            if(!HuaJieApplition.PERMISSION_LIST.contains(PermissionCode.UPDATE_EVENT_STATE.getCode())){
                viewHolder.confirmView.setVisibility(View.INVISIBLE);
            }else{
                // State 0 means unconfirmed, and only then is a click handler attached. The
                // confirmed branch clears the listener a recycled holder may keep from another row.
                if(bean.getState() == 0){
                    viewHolder.confirmView.setText(context.getString(R.string.unconfirmed));
                    viewHolder.confirmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String,String> paramMap = new HashMap<>();
                            // The body is a one-element JSON array built by hand, shaped as
                            // [{"eventId":"<id>","dateTime":"<time>"}], with the time in
                            // yyyy-MM-dd HH:mm:ss, so the year is included, unlike the row
                            // display.
                            String eventContent = "{\"eventId\":\""+bean.getEventId()+"\",\"dateTime\":\"" +
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bean.getDateTime())+ "\"}";
                            // The request carries the uId and pwd held statically in
                            // HuaJieApplition, and its result arrives in the ACallback below.
                            ViseHttp.RETROFIT().create(EventService.class)
                                    .updateEventRead(HuaJieApplition.uId,HuaJieApplition.pwd,"["+eventContent+"]")
                                    .compose(ApiTransformer.norTransformer())
                                    .subscribe(new ApiCallbackSubscriber(
                                            new ACallback<NoBodyResponse>() {
                                                @Override
                                                public void onSuccess(NoBodyResponse data) { //成功回调方法
                                                    // Only head code 0 counts as success. The bean is
                                                    // then marked as state 1 so that a later rebind
                                                    // shows "confirmed" without a new request; the
                                                    // redraw puts back a holder rebound meanwhile.
                                                    if (data.getHead().getCode() == 0) { //直接通过这一个参数判断处理逻辑
                                                        viewHolder.confirmView.setText(context.getString(R.string.confirmed));
                                                        bean.setState(1);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                                @Override
                                                public void onFail(int errCode, String errMsg) { //失败回调方法

                                                }
                                            }
                                    ));
                        }
                    });
                }else{
                    viewHolder.confirmView.setText(context.getString(R.string.confirmed));
                    viewHolder.confirmView.setOnClickListener(null);
                }
            }
            // This listener is set again on every bind, so a tap searches for the bean of the row
            // currently bound.
            viewHolder.layoutRecordImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both SDK searches return their file list directly, so the call waits for it;
                    // running them on the shared pool keeps that wait off the thread that handles
                    // the tap.
                    BaseActivity.THREAD_POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A new Message starts with what 0, and keeps it unless a branch below
                            // sets a code.
                            Message msg = new Message();
                            Date alarmTime = bean.getDateTime();
                            // Without an alarm time there is nothing to search, so the task ends
                            // and no message is sent.
                            if(alarmTime == null)
                                return;
                            List<EZCloudRecordFile> cloudRecordFiles = null;
                            try{
                                // The cloud window runs from one second before to five seconds
                                // after the alarm, so an alarm at 10:00:00 searches 09:59:59 to
                                // 10:00:05.
                                final Calendar start = Calendar.getInstance();
                                start.setTime(alarmTime);
                                start.add(Calendar.SECOND, -1);
                                final Calendar end = Calendar.getInstance();
                                end.setTime(alarmTime);
                                end.add(Calendar.SECOND, 5);
                                // An SDK exception is logged and leaves the list null, which moves
                                // the search on to device storage.
                                cloudRecordFiles = mEZOpenSDK.searchRecordFileFromCloud(seriesId,cameraNo,start,end);
                            }catch (Exception e){
                                Logger.e(e.getMessage(),e);
                            }
                            if (cloudRecordFiles != null && !cloudRecordFiles.isEmpty()) {
                                // MSG_START_PLAY_HISTORY carries the record file in obj: an
                                // EZCloudRecordFile here, an EZDeviceRecordFile in the device
                                // branch. The handler has to accept both types.
                                msg.what = MediaPlayerActivity.MSG_START_PLAY_HISTORY;
                                // Only the first file returned is played.
                                msg.obj = cloudRecordFiles.get(0);
                            } else {
                                // 云存储无录像时再搜索设备存储录像
                                List<EZDeviceRecordFile> recordFiles = null;
                                try{
                                    // The device window is wider, sixty seconds on each side: an
                                    // alarm at 10:00:00 searches 09:59:00 to 10:01:00.
                                    final Calendar start = Calendar.getInstance();
                                    start.setTime(alarmTime);
                                    start.add(Calendar.SECOND, -60);
                                    final Calendar end = Calendar.getInstance();
                                    end.setTime(alarmTime);
                                    end.add(Calendar.SECOND, 60);
                                    recordFiles = mEZOpenSDK.searchRecordFileFromDevice(seriesId,cameraNo,start,end);
                                }catch (Exception e){
                                    Logger.e(e.getMessage(),e);
                                }
                                if(recordFiles != null && !recordFiles.isEmpty()){
                                    msg.what = MediaPlayerActivity.MSG_START_PLAY_HISTORY;
                                    msg.obj = recordFiles.get(0);
                                }else{
                                    // MSG_ERROR_HISTORY_RECORD_NOT_FOUND reports that neither cloud nor
                                    // device storage had a recording.
                                    msg.what = MediaPlayerActivity.MSG_ERROR_HISTORY_RECORD_NOT_FOUND;
                                }
                            }
                            // A message is only sent once a branch has set its code.
                            if(msg.what != 0){
                                mediaPlayerHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows.
        return mListItems == null ? 0 : mListItems.size();
    }
    /**
     * Inner holder that finds the five row views once per inflated layout, so binding does not
     * search the view tree again.
     */
    class VedioAlarmViewHolder extends RecyclerView.ViewHolder{

        private ImageView alarmPicture;
        private TextView alarmDesc;
        private TextView alarmTime;
        private LinearLayout layoutRecordImageView;
        /**
         * Shows the confirmed or unconfirmed text and takes the receipt click.
         */
        private TextView confirmView; //确认view

        public VedioAlarmViewHolder(View itemView) {
            super(itemView);
            this.alarmPicture = (ImageView)itemView.findViewById(R.id.alarm_pic_preview);
            this.alarmDesc = (TextView) itemView.findViewById(R.id.vedio_alarm_desc);
            this.alarmTime = (TextView) itemView.findViewById(R.id.vedio_alarm_time);
            this.confirmView = (TextView)itemView.findViewById(R.id.tv_vedio_record_confirmed);
            this.layoutRecordImageView = (LinearLayout)itemView.findViewById(R.id.layout_vedio_alarm_record);
        }
    }
}
