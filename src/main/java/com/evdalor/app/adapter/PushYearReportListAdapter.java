/*
 * Binds a list of yearly station reports to RecyclerView rows. Each row shows the station name and
 * the report year, then parses the bean's JSON data string and fills the summary figures as
 * two-decimal numbers with unit labels. Tapping a row opens LoadWebviewActivity on the report URL.
 * The list is held by reference, and setData swaps it and redraws every row, so getItemCount and
 * onBindViewHolder always read the current list.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.LoadWebviewActivity;
import com.evdalor.app.bean.response.report.pojo.OperationReportBean;
import com.evdalor.app.util.HuajieUtil;
import com.evdalor.app.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.videogo.util.DateTimeUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 站点年报列表适配器
 */
public class PushYearReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** 上下文 */
    Context context;
    /** layout 服务 */
    LayoutInflater inflater;
    /** 年报数据列表 */
    List<OperationReportBean> list;
    /** Image loader 参数配置 */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading)             // 默认的加载图片
            .showImageForEmptyUri(R.drawable.img_loading)           // URI为空图片
            .showImageOnFail(R.drawable.img_load_fail)              // 加载出错图片
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show only after a
     * notify call; a null list fails in getItemCount.
     */
    public PushYearReportListAdapter(Context mContext, List<OperationReportBean> data) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.list = data;
    }

    /**
     * 刷新数据
     * @param data
     */
    public void setData(List<OperationReportBean> data) {
        // Replaces the reference and redraws all rows, since no per-item change is known.
        this.list = data;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context for inflation and attachToRoot false, so RecyclerView adds the
        // row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_year_report_list, parent, false);
        return new YearReport(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position must be within the current list; the station name and year below are set before
        // the try block, so they still show when the JSON fails to parse.
        OperationReportBean bean = list.get(position);
        // bean 中刨去 data 数据，其他的初始化
        String reportDate = DateTimeUtil.formatDateToString(bean.getReportTime(), "yyyy");
        String staionName = bean.getStationName();
        // Final so the click listener created below can capture it; the listener reads the URL of
        // the bean bound at this time.
        final String url = bean.getUrl();
        // data 年报数据
        String data = bean.getData();
        ((YearReport)holder).stationName.setText(staionName);
        ((YearReport)holder).reportDate.setText(reportDate);
        try {
            // 使用Gson解析json
            Gson gson = new Gson();
            // With a raw Map target Gson builds nested maps and reads JSON numbers as Double,
            // which is why each figure is turned back into text and parsed again below; a missing
            // "data" or "summary" key gives null and lands in the catch.
            Map<String, Map<String, Map<String, Object>>> map = gson.fromJson(data, Map.class);
            // 获取data字段数据
            Map<String, Map<String, Object>> dataMap = map.get("data");
            // 获取summary字段中的内容
            Map<String, Object> summary = dataMap.get("summary");
            // 最大功率
            // 转化成“****kw" ”****mw" ”****gw“
            String reportKwMax;
            String reportKwUnit;
            // Gson gives numbers such as 2500000.0, whose text Float.valueOf accepts; a missing
            // key throws and the catch empties the figures.
            Float power_max = Float.valueOf(summary.get("power_max").toString());
            // 1000*1000*1000 is 1e9 and still fits in an int, so the int comparison does not
            // overflow.
            if ( power_max > (1000*1000*1000)) {
                reportKwMax = new DecimalFormat("0.00").format(power_max / 1E09);
                reportKwUnit = context.getString(R.string.PushReportListActivity_kw_unit_gw);
            } else if (power_max > (1000*1000) ){
                // Example: power_max 2,500,000 is above 1e6 but not above 1e9, so it becomes
                // 2500000 / 1E06 = "2.50" with the mw label.
                reportKwMax = new DecimalFormat("0.00").format(power_max / 1E06);
                reportKwUnit = context.getString(R.string.PushReportListActivity_kw_unit_mw);
            } else {
                // Values up to 1e6 are divided by 1000, so 850,000 shows as "850.00" with the kw
                // label.
                reportKwMax = new DecimalFormat("0.00").format(power_max / 1000.0);
                reportKwUnit = context.getString(R.string.PushReportListActivity_kw_unit_kw);
            }

            // 年发电量
            Object[] objs = HuajieUtil.getKwhValueAndUtil(context, Double.valueOf(summary.get("kwh").toString()));
            ((YearReport)holder).reportYearKwh.setText(new DecimalFormat("0.00").format(objs[0]));
            ((YearReport)holder).reportYearKwhUnit.setText(objs[1].toString());
            // 年收益
            ((YearReport)holder).reportYearIncome.setText(new DecimalFormat("0.00").format(Double.valueOf(summary.get("income").toString())));
            // 单月最高发电量
            objs = HuajieUtil.getKwhValueAndUtil(context, Double.valueOf(summary.get("month_kwh_max").toString()));
            ((YearReport)holder).reportMonthKwhMax.setText(new DecimalFormat("0.00").format(objs[0]));
            ((YearReport)holder).reportMonthKwhMaxUnit.setText(objs[1].toString());
            // 单月最低发电量
            objs = HuajieUtil.getKwhValueAndUtil(context, Double.valueOf(summary.get("month_kwh_min").toString()));
            ((YearReport)holder).reportMonthKwhMin.setText(new DecimalFormat("0.00").format(objs[0]));
            ((YearReport)holder).reportMonthKwhMinUnit.setText(objs[1].toString());
            // 单天最高发电量
            objs = HuajieUtil.getKwhValueAndUtil(context, Double.valueOf(summary.get("day_kwh_max").toString()));
            ((YearReport)holder).reportDayKwhMax.setText(new DecimalFormat("0.00").format(objs[0]));
            ((YearReport)holder).reportDayKwhMaxUnit.setText(objs[1].toString());
            // 单天最低发电量
            objs = HuajieUtil.getKwhValueAndUtil(context, Double.valueOf(summary.get("day_kwh_min").toString()));
            ((YearReport)holder).reportDayKwhMin.setText(new DecimalFormat("0.00").format(objs[0]));
            ((YearReport)holder).reportDayKwhMinUnit.setText(objs[1].toString());
            // 日平均发电时长 (单位小时)
            ((YearReport)holder).reportDayAvgHour.setText(new DecimalFormat("0.00").format(Double.valueOf(summary.get("average_hours_perday").toString())));
            // 最大功率
            ((YearReport)holder).reportKwMax.setText(reportKwMax);
            ((YearReport)holder).reportKwUnit.setText(reportKwUnit);
        } catch (Exception e) {
            // Any parse or format failure logs and empties the figures, so a recycled holder
            // shows none of the report it showed before.
            Logger.e(e.getMessage(), e);
            // The cast is safe because onCreateViewHolder only ever creates YearReport holders.
            YearReport h = (YearReport) holder;
            // Lists every figure field except station name and date, which were already set from
            // the bean.
            for (TextView v : new TextView[]{h.reportYearKwh, h.reportYearKwhUnit, h.reportYearIncome, h.reportMonthKwhMax,
                    h.reportMonthKwhMaxUnit, h.reportMonthKwhMin, h.reportMonthKwhMinUnit, h.reportDayKwhMax, h.reportDayKwhMaxUnit,
                    h.reportDayKwhMin, h.reportDayKwhMinUnit, h.reportDayAvgHour, h.reportKwMax, h.reportKwUnit}) {
                v.setText("");
            }
        }
        // 设置点击事件，跳转到H5
        ((YearReport)holder).yearReportItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL travels in a Bundle under the key "url", which LoadWebviewActivity reads
                // to load the page.
                Intent intent = new Intent();
                Bundle bd = new Bundle();
                // Adds the "huajie" segment with exactly one slash: "abc/" and "abc" both become
                // "abc/huajie".
                if (url.endsWith("/")) {
                    bd.putString("url", url + "huajie");
                } else {
                    bd.putString("url", url + "/huajie");
                }
                intent.putExtras(bd);
                // Starts from the adapter's context; if that context is not an Activity, starting
                // without a new-task flag is rejected by Android.
                intent.setClass(context, LoadWebviewActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the list size directly, so the list set in the constructor or setData
        // must not be null.
        return list.size();
    }

    /**
     * 内部类 holder
     */
    public class YearReport extends RecyclerView.ViewHolder {
        /**
         * Looked up once in the constructor and reused on each bind, so every bind must overwrite
         * all of these to avoid showing a recycled row's old values.
         */
        public TextView stationName;
        public TextView reportDate;
        public TextView reportYearKwh;
        public TextView reportYearKwhUnit;
        public TextView reportYearIncome;
        public TextView reportMonthKwhMax;
        public TextView reportMonthKwhMaxUnit;
        public TextView reportMonthKwhMin;
        public TextView reportMonthKwhMinUnit;
        public TextView reportDayKwhMax;
        public TextView reportDayKwhMaxUnit;
        public TextView reportDayKwhMin;
        public TextView reportDayKwhMinUnit;
        public TextView reportDayAvgHour;
        public TextView reportKwMax;
        public TextView reportKwUnit;

        public LinearLayout yearReportItemLayout;

        public YearReport(View itemView) {
            super(itemView);
            stationName = (TextView) itemView.findViewById(R.id.stationName);
            reportDate = (TextView) itemView.findViewById(R.id.report_date);
            // 子项
            reportYearKwh = (TextView) itemView.findViewById(R.id.report_year_kwh);
            reportYearKwhUnit = (TextView) itemView.findViewById(R.id.report_year_kwh_unit);
            reportYearIncome = (TextView) itemView.findViewById(R.id.report_year_income);
            reportMonthKwhMax = (TextView) itemView.findViewById(R.id.report_month_kwh_max);
            reportMonthKwhMaxUnit = (TextView) itemView.findViewById(R.id.report_month_kwh_max_unit);
            reportMonthKwhMin = (TextView) itemView.findViewById(R.id.report_month_kwh_min);
            reportMonthKwhMinUnit = (TextView) itemView.findViewById(R.id.report_month_kwh_min_unit);
            reportDayKwhMax = (TextView) itemView.findViewById(R.id.report_day_kwh_max);
            reportDayKwhMaxUnit = (TextView) itemView.findViewById(R.id.report_day_kwh_max_unit);
            reportDayKwhMin = (TextView) itemView.findViewById(R.id.report_day_kwh_min);
            reportDayKwhMinUnit = (TextView) itemView.findViewById(R.id.report_day_kwh_min_unit);
            reportDayAvgHour = (TextView) itemView.findViewById(R.id.report_day_avg_hour);
            reportKwMax = (TextView) itemView.findViewById(R.id.report_kw_max);
            reportKwUnit = (TextView) itemView.findViewById(R.id.report_kw_unit);

            // The whole row's layout takes the click listener set in onBindViewHolder.
            yearReportItemLayout = (LinearLayout) itemView.findViewById(R.id.layout_year_report_list_item);
        }
    }
}
