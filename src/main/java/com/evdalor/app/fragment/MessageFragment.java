/*
 * Builds the home message page, which shows the latest device event, the latest monthly or yearly
 * report and the latest work order. Each appears as one line of text with a red-dot marker and a
 * tap target that opens the matching screen. The text comes from three sources: a per-user
 * preference file, MainActivity's last event and report, or a pull-to-refresh query of the event
 * service for the past three months. Event and report updates pass through the handler, which
 * formats the text, sets it on the views and writes it back to the preference file for later
 * restoring. The work-order row is shown only when the stored permission codes include the
 * work-order view code.
 */
package com.evdalor.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.EventMessageActivity;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.activity.frombase.OptionalNoticeActivity;
import com.evdalor.app.activity.frombase.StationReportActivity;
import com.evdalor.app.bean.response.event.QueryDeviceEventResponse;
import com.evdalor.app.bean.response.powerstation.pojo.DeviceEventBean;
import com.evdalor.app.bean.response.report.pojo.OperationReportBean;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.SPUtil;
import com.videogo.util.DateTimeUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 首页 推送消息、月报、事件
 */
public class MessageFragment extends BaseFragment {
    private TextView lastMsgTime;
    private TextView lastMsgContent;
    private TextView lastMsgContentMonthReport;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * The three red-dot images are toggled only through the public setters below; nothing else in
     * this class changes them.
     */
    private ImageView mRedMsg;
    private ImageView mRedReport;
    private ImageView mRedWordOrder;
    private TextView lastNotice;
    /**
     * Used only to read the stored permission codes while the view is being built.
     */
    private DatabaseHelper dbhelper;
    private final String TAG = MessageFragment.class.getSimpleName();

    /**
     * Inflates the layout, wires the three tap targets and applies the permission check. initEvent
     * runs last, so it can find the refresh frame inside the rootView that has just been inflated.
     */
    @Override
    protected void createViewIsNull(LayoutInflater mInflater) {
        dbhelper = new DatabaseHelper(getActivity(), HuaJieApplition.DB_NAME);
        rootView = mInflater.inflate(R.layout.fragment_message, null);

        lastMsgTime = (TextView) rootView.findViewById(R.id.tv_last_msg_time);
        lastMsgContent = (TextView) rootView.findViewById(R.id.tv_last_msg_content);
        lastMsgContentMonthReport = (TextView) rootView.findViewById(R.id.tv_last_month_report);
        LinearLayout layoutPush = (LinearLayout) rootView.findViewById(R.id.layout_event);
        mRedMsg = (ImageView) rootView.findViewById(R.id.msg_red_point2);
        mRedReport = (ImageView) rootView.findViewById(R.id.msg_red_point3);
        mRedWordOrder = (ImageView) rootView.findViewById(R.id.wo_red_point);
        lastNotice = (TextView) rootView.findViewById(R.id.tv_last_notice);
        layoutPush.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, EventMessageActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layoutReport = (LinearLayout) rootView.findViewById(R.id.layout_month_report);
        layoutReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, StationReportActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layoutMyNotice = (LinearLayout) rootView.findViewById(R.id.layout_work_list);
        layoutMyNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, OptionalNoticeActivity.class);
                startActivity(intent);
            }
        });

        // The work-order row stays hidden unless the work-order view code is among the stored
        // codes; an empty permission table therefore hides it.
        Set<String> set = dbhelper.permission_query();
        if(set.contains(PermissionCode.WORKORDER_VIEW.getCode())){
            layoutMyNotice.setVisibility(View.VISIBLE);
        }else{
            layoutMyNotice.setVisibility(View.GONE);
        }
        initEvent(rootView);
    }

    /**
     * true shows the marker and false removes it from the layout with GONE. These setters use
     * views created in createViewIsNull, so the view must be built before they are called.
     */
    public void setMsgRed(boolean isCheck) {
        if (isCheck) {
            mRedMsg.setVisibility(View.VISIBLE);
        } else {
            mRedMsg.setVisibility(View.GONE);
        }
    }

    public void setReportRed(boolean isCheck) {
        if (isCheck) {
            mRedReport.setVisibility(View.VISIBLE);
        } else {
            mRedReport.setVisibility(View.GONE);
        }
    }

    public void setWorkOrderRed(boolean isCheck) {
        if (isCheck) {
            mRedWordOrder.setVisibility(View.VISIBLE);
        } else {
            mRedWordOrder.setVisibility(View.GONE);
        }
    }

    /**
     * 设置最新一条事件
     */
    public void setEventContent(){
        // The cast assumes the host is MainActivity. A non-null event is posted with what=2, so
        // the view update and preference write happen in handleMessage. With no event, the current
        // text stays.
        MainActivity mainActivity = (MainActivity) getActivity();
        DeviceEventBean event = mainActivity.getLastMsg();
        if(event != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = event;
            handler.sendMessage(msg);
        }
    }


    /**
     * 设置最新一条月报、年报
     * 通知ui线程更新
     */
    public void setReportContent(){
        // Same path as setEventContent, but posts with what=1 so the handler formats it as a
        // report line.
        MainActivity mainActivity = (MainActivity) getActivity();
        OperationReportBean report = mainActivity.getLastMonthReportMsg();
        if(report != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = report;
            handler.sendMessage(msg);
        }
    }

    /**
     * 从本地存储恢复上次的事件和报表
     */
    public void setLastEventAndReport(){
        // The file name and keys match those written in handleMessage. A missing key falls back to
        // the default passed in, and the time is restored as the stored hour:minute text.
        SharedPreferences sp = SPUtil.getSp(getActivity(),"display_sp_uid" + HuaJieApplition.uId);
        final String event = SPUtil.getString(sp,"msg_event","");
        final String time = SPUtil.getString(sp,"msg_time","");
        final String report = SPUtil.getString(sp,"msg_report","");
        lastMsgContent.setText(event);
        lastMsgTime.setText(time);
        lastMsgContentMonthReport.setText(report);

    }

    /**
     * 从本地存储读取最新工单
     */
    public void setLastNotice(){
        // The file name depends on the application's test-server flag, which keeps test and
        // production work orders apart for each user. This class only reads the last work order;
        // nothing here writes it.
        String spName;
        if (HuaJieApplition.IS_TEST_SERVER) {
            spName ="workorder_sp_" + HuaJieApplition.uId;
        } else {
            spName = "workorder_sp_work_" + HuaJieApplition.uId;
        }
        SharedPreferences wSp =  SPUtil.getSp(getActivity(), spName);
        String lastWorkOrder = SPUtil.getString(wSp,"work_order_last","");

        lastNotice.setText(lastWorkOrder);
    }


    private void initEvent(View view){
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        // The loading header stays up for at least 500 ms. Because checkCanDoRefresh always
        // returns true, a pull can start whatever the content's scroll position.
        ptrFrame.setLoadingMinTime(500);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View headerView) {
                return true;
            }
        });
    }

    /**
     * 刷新最新事件
     */
    private void refreshData() {
        //实时更新监测 事件刷新
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime = sdf.format(calendar.getTime());
        // Calendar.add on MONTH clamps the day when the earlier month is shorter, so the 31st
        // becomes the last day of that month. The start and end bounds are both formatted with the
        // same pattern.
        calendar.add(Calendar.MONTH, -3);
        String startTime = sdf.format(calendar.getTime());
        //查询最近三个月的事件
        ViseHttp.RETROFIT().create(EventService.class)
                .queryEvent(HuaJieApplition.uId, HuaJieApplition.pwd, "0", "1", startTime, endTime, "event_time", "DESC", null, null, null)
                .compose(ApiTransformer.<QueryDeviceEventResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<QueryDeviceEventResponse>() {
                    // The query is ordered by event_time with DESC, so only the first list item is
                    // used, as the newest event in the window. Every branch in both callbacks ends
                    // with refreshComplete, so the header closes on null data, an empty list and
                    // failure alike.
                    @Override
                    public void onSuccess(QueryDeviceEventResponse data) {
                        if(data==null){
                            ptrFrame.refreshComplete();
                            return;
                        }
                        List<DeviceEventBean> list = data.getEventList();
                        // An empty list leaves the shown and stored event text unchanged.
                        if(!list.isEmpty()){
                            DeviceEventBean bean = list.get(0);
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = bean;
                            handler.sendMessage(msg);

                        }
                        ptrFrame.refreshComplete();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // A failure only closes the header; no error is shown.
                        ptrFrame.refreshComplete();

                    }
                }));
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Messages from setEventContent, setReportContent and the refresh callback are all handled
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Uses the same per-user preference file that setLastEventAndReport reads, so text
            // written here is what gets restored next time. A reply can come after the page left
            // its activity, so the activity kept at attach is used, not getActivity().
            SharedPreferences sp = SPUtil.getSp(context,"display_sp_uid" + HuaJieApplition.uId);
            // what=1 carries an OperationReportBean and what=2 a DeviceEventBean; any other value
            // is only logged.
            switch (msg.what) {
            //月报 or 年报
            case 1:
                OperationReportBean monthReport = (OperationReportBean) msg.obj;
                if (monthReport != null) {
                    // The language decides the format: "zh" gets Chinese date patterns, and any
                    // other language gets an English label with the year and month, or the year
                    // alone. Report types other than "month" and "year" change neither the view
                    // nor the file.
                    String curLan = Locale.getDefault().getLanguage();//获取当前语言
                    if ("month".equals(monthReport.getReportType())) {
                        StringBuilder monthbuilder = new StringBuilder();
                        if ("zh".equals(curLan)) {
                            monthbuilder.append(monthReport.getStationName() + ":" + DateTimeUtil.formatDateToString(monthReport.getReportTime(), "yyyy年MM月报表"));
                        } else {
                            monthbuilder.append(monthReport.getStationName() + ":" + "Month Report of " + DateTimeUtil.formatDateToString(monthReport.getReportTime(), "yyyy-MM"));
                        }

                        lastMsgContentMonthReport.setText(monthbuilder.toString());
                        SPUtil.putString(sp,"msg_report",monthbuilder.toString());
                    } else if ("year".equals(monthReport.getReportType())) {
                        StringBuilder monthbuilder = new StringBuilder();
                        if ("zh".equals(curLan)) {
                            monthbuilder.append(monthReport.getStationName() + ":" + DateTimeUtil.formatDateToString(monthReport.getReportTime(), "yyyy年报"));
                        } else {
                            monthbuilder.append(monthReport.getStationName() + ":" + "Year Report of " + DateTimeUtil.formatDateToString(monthReport.getReportTime(), "yyyy"));
                        }
                        lastMsgContentMonthReport.setText(monthbuilder.toString());
                        SPUtil.putString(sp,"msg_report",monthbuilder.toString());
                    }
                }
                break;
            //event
            case 2:
                DeviceEventBean eventBean = (DeviceEventBean) msg.obj;
                int nodeType = eventBean.getNodeType();
                // Only hour and minute are kept, so the shown and stored time carries no date.
                DateFormat df = new SimpleDateFormat("HH:mm");
                String time = df.format(eventBean.getDateTime());
                lastMsgTime.setText(time);

                String desContent;
                // This one node type value shows a fixed localized description instead of the
                // event's own text; all other values use getEventDescription.
                if (nodeType == 269553936) {
                    desContent = eventBean.getStationName() + ":" + context.getString(R.string.default_event_info);
                } else {
                    desContent = eventBean.getStationName() + ":" + eventBean.getEventDescription();
                }

                lastMsgContent.setText(desContent);
                // Stored under the keys that setLastEventAndReport reads back.
                SPUtil.putString(sp,"msg_time",time);
                SPUtil.putString(sp,"msg_event",desContent);

                break;

            default:
                Logger.d(TAG,"what=" + msg.what);
                break;
            }
        }
    };

}
