/*
 * Lists monthly operation reports in a RecyclerView, one card per report. onBindViewHolder first
 * sets the station name and the month, then parses the report's JSON data string into nested maps.
 * From those maps it fills energy, income, daily maximum and minimum, average hours and peak
 * power, each formatted to two decimals; any exception in that step blanks those figures. Each
 * card opens the report URL, extended with a fixed path segment and a language suffix, in
 * LoadWebviewActivity. setData replaces the list and redraws, and getItemCount reads the list's
 * size directly, so the list must not be null.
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
import java.util.Locale;
import java.util.Map;

public class PushMonthReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    List<OperationReportBean> list;

    public PushMonthReportListAdapter(Context context, List<OperationReportBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setData(List<OperationReportBean> list) {
        this.list = list;
        notifyDataSetChanged();

    }

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading)
            .showImageForEmptyUri(R.drawable.img_loading)
            .showImageOnFail(R.drawable.img_load_fail)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching; RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_month_report_list, parent, false);
        return new MonthReport(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OperationReportBean reportBean = list.get(position);
        // Only year and month are shown, for example a month written with two digits after the
        // year.
        String reportDate = DateTimeUtil.formatDateToString(reportBean.getReportTime(), "yyyy-MM");
        String stationName = reportBean.getStationName();
        final String url = reportBean.getUrl();
        String data = reportBean.getData();
        Logger.d(data);
        // Any parse failure is logged and the figures are emptied, so a reused holder keeps no
        // values from an earlier report. The click listener below is still attached.
        ((MonthReport) holder).stationName.setText(stationName);
        ((MonthReport) holder).reportDate.setText(reportDate);
        try {
            Gson gson = new Gson();
            // Gson maps an untyped Map onto nested maps, with JSON numbers as Double. Each figure
            // is therefore read through toString and parsed again rather than cast. The expected
            // shape is data, then summary, then the named keys; a missing level or key throws and
            // lands in the catch below.
            Map map = gson.fromJson(data, Map.class);
            Map summary = (Map) ((Map) map.get("data")).get("summary");

            // Peak power above 1e9 is divided by 1e9 with the _gw string, above 1e6 by 1e6 with
            // _mw, and otherwise by 1000 with _kw. The result is formatted as 0.00: 2500000 gives
            // "2.50" with _mw, and 750 gives "0.75" with _kw.
            Float powerMax = Float.valueOf(summary.get("power_max").toString());
            String kw_max = "";
            String kw_unit = "";
            if (powerMax > 1000000000D) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                kw_max = decimalFormat.format(powerMax / 1000000000D);
                kw_unit = context.getString(R.string.PushReportListActivity_kw_unit_gw);
            } else if (powerMax > 1000000D) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                kw_max = decimalFormat.format(powerMax / 1000000D);
                kw_unit = context.getString(R.string.PushReportListActivity_kw_unit_mw);
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                kw_max = decimalFormat.format(powerMax / 1000D);
                kw_unit = context.getString(R.string.PushReportListActivity_kw_unit_kw);
            }

            // The helper's result is used as a pair: element 0 is formatted as the number and
            // element 1 is shown as the unit text.
            Object[] value_unit = HuajieUtil.getKwhValueAndUtil(context, Double.valueOf(summary.get("kwh").toString()));
            DecimalFormat monthKwhFormat = new DecimalFormat("0.00");
            ((MonthReport) holder).reportMonthKwh.setText(monthKwhFormat.format(value_unit[0]));
            ((MonthReport) holder).reportMonthKwhUnit.setText(value_unit[1].toString());
            ((MonthReport) holder).reportMonthIncome.setText((new DecimalFormat("0.00")).format(Double.valueOf(summary.get("income").toString())));

            // value_unit is overwritten for the daily maximum and then the daily minimum, and each
            // result is read before the next call.
            value_unit = HuajieUtil.getKwhValueAndUtil(context, Double.valueOf(summary.get("day_kwh_max").toString()));
            ((MonthReport) holder).reportDayKwhMax.setText((new DecimalFormat("0.00")).format(value_unit[0]));
            ((MonthReport) holder).reportDayKwhMaxUnit.setText(value_unit[1].toString());
            value_unit = HuajieUtil.getKwhValueAndUtil(context, Double.valueOf(summary.get("day_kwh_min").toString()));
            ((MonthReport) holder).reportDayKwhMin.setText((new DecimalFormat("0.00")).format(value_unit[0]));
            ((MonthReport) holder).reportDayKwhMinUnit.setText(value_unit[1].toString());
            ((MonthReport) holder).reportDayAvgHour.setText((new DecimalFormat("0.00")).format(Double.valueOf(summary.get("average_hours_perday").toString())));
            ((MonthReport) holder).reportKwMax.setText(kw_max);
            ((MonthReport) holder).reportKwUnit.setText(kw_unit);
        } catch (Exception e) {
            // The station name and date were set before the try, so they stay visible while the
            // figures are cleared.
            Logger.e(e.getMessage(), e);
            MonthReport h = (MonthReport) holder;
            for (TextView v : new TextView[]{h.reportMonthKwh, h.reportMonthKwhUnit, h.reportMonthIncome, h.reportDayKwhMax,
                    h.reportDayKwhMaxUnit, h.reportDayKwhMin, h.reportDayKwhMinUnit, h.reportDayAvgHour, h.reportKwMax, h.reportKwUnit}) {
                v.setText("");
            }
        }
        ((MonthReport) holder).monthReportItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The language is read when the card is clicked, not when it is bound, so a locale
                // change made in between is honoured.
                String lan = Locale.getDefault().getLanguage();
                String detailUrl;
                // Exactly one slash goes before huajie: URLs ending in "r/" and in "r" both become
                // ".../r/huajie". "/zh" is added only when the language code is zh, and "/en" for
                // every other language.
                if (url.endsWith("/")) {
                    detailUrl = url + "huajie";
                } else {
                    detailUrl = url + "/huajie";
                }
                if ("zh".equals(lan))
                    detailUrl += "/zh";
                else
                    detailUrl += "/en";
                Logger.i("UUU_REPORT_DETAIL", detailUrl);
                // The finished address is passed in the extras bundle under the "url" key.
                bundle.putString("url", detailUrl);
                intent.putExtras(bundle);
                intent.setClass(context, LoadWebviewActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Finds each figure view once by id; onBindViewHolder writes to these public fields directly
     * on every bind.
     */
    public class MonthReport extends RecyclerView.ViewHolder {
        public TextView stationName, reportDate, reportMonthKwh, reportMonthKwhUnit, reportMonthIncome,
                reportDayKwhMax, reportDayKwhMaxUnit, reportDayKwhMin, reportDayKwhMinUnit, reportDayAvgHour,
                reportKwMax, reportKwUnit;
        public LinearLayout monthReportItemLayout;

        public MonthReport(View itemView) {
            super(itemView);
            stationName = (TextView) itemView.findViewById(R.id.stationName);
            reportDate = (TextView) itemView.findViewById(R.id.report_date);
            reportMonthKwh = (TextView) itemView.findViewById(R.id.report_month_kwh);
            reportMonthKwhUnit = (TextView) itemView.findViewById(R.id.report_month_kwh_unit);
            reportMonthIncome = (TextView) itemView.findViewById(R.id.report_month_income);
            reportDayKwhMax = (TextView) itemView.findViewById(R.id.report_day_kwh_max);
            reportDayKwhMaxUnit = (TextView) itemView.findViewById(R.id.report_day_kwh_max_unit);
            reportDayKwhMin = (TextView) itemView.findViewById(R.id.report_day_kwh_min);
            reportDayKwhMinUnit = (TextView) itemView.findViewById(R.id.report_day_kwh_min_unit);
            reportDayAvgHour = (TextView) itemView.findViewById(R.id.report_day_avg_hour);
            reportKwMax = (TextView) itemView.findViewById(R.id.report_kw_max);
            reportKwUnit = (TextView) itemView.findViewById(R.id.report_kw_unit);
            monthReportItemLayout = (LinearLayout) itemView.findViewById(R.id.layout_month_report_list_item);
        }
    }
}
