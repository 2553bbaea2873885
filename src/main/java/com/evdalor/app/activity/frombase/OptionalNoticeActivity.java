/*
 * Lists work-order notices kept as JSON text in per-user shared preferences, lets the user delete
 * one with a long press, and keeps the stored text in step with the list. initView builds the
 * adapter over mDatas and then calls initData, which reads the stored string, fills the parallel
 * lists mJsonList and mDatas, and records when the list was opened. Each deletion removes the same
 * index from both lists, rebuilds the stored string from mJsonList and updates the stored newest
 * title. When the screen was opened from a push, back goes to the main screen.
 */
package com.evdalor.app.activity.frombase;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.WorkOrderNoticeAdapter;
import com.evdalor.app.receiver.JpushExtraBean;
import com.evdalor.app.util.SPUtil;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OptionalNoticeActivity extends BaseActivity {
    RelativeLayout mHeaderLeftLayout;

    TextView mHeaderTv2;
    XRecyclerView mWoRecyclerView;
    LinearLayout mWoEmpty;

    private LinearLayoutManager linearLayoutManager;

    private WorkOrderNoticeAdapter mWorkOrderListAdapter;
    /**
     * Handed to the adapter in its constructor, so initData fills it in place and then notifies
     * the adapter instead of passing it a new list.
     */
    private List<JpushExtraBean> mDatas = new ArrayList<>();
    private boolean fromJpush = false;
    private SharedPreferences mSp;
    /**
     * Raw JSON of each notice, index-aligned with mDatas; deletion relies on both lists holding
     * the same entry at each position so the stored string can be rebuilt from this one.
     */
    private List<String> mJsonList = new ArrayList<>();
    /**
     * Mirrors mDatas.size(); it is set after loading and decremented on each deletion.
     */
    private int noticeCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optional_notice;
    }

    @Override
    protected void initHeader() {
        mHeaderLeftLayout = (RelativeLayout) findViewById(R.id.header_left_layout);
        mHeaderTv2 = (TextView) findViewById(R.id.header_tv2);
        mWoRecyclerView = (XRecyclerView) findViewById(R.id.wo_recyclerview);
        mWoEmpty = (LinearLayout) findViewById(R.id.wo_empty);
        mHeaderLeftLayout.setVisibility(View.VISIBLE);
        setBackEvent(mHeaderLeftLayout);
        mHeaderTv2.setText(getString(R.string.operational_notice));

    }

    @Override
    protected void initView() {
        // An absent extra reads as false, so back then behaves normally.
        fromJpush = getIntent().getBooleanExtra("fromJpush", false);
        mWorkOrderListAdapter = new WorkOrderNoticeAdapter(mDatas, this, new WorkOrderNoticeAdapter.OnWOLongClickListener() {
            @Override
            public boolean onLongClick(final int position) {

                new AlertDialog.Builder(OptionalNoticeActivity.this).setMessage(getString(R.string.sure_to_delete_notice))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                // Both removals use the same index, which keeps the two lists
                                // aligned for the rebuild below.
                                mDatas.remove(position);
                                mJsonList.remove(position);
                                noticeCount--;
                                mWorkOrderListAdapter.setData(mDatas);
                                String orderJson = "";
                                // Rebuilds the format initData parses, with each entry prefixed by
                                // "##", so two notices {a} and {b} become "##{a}##{b}". With none
                                // left the result is the empty string, which initData treats as
                                // having no notices.
                                for (int j = 0; j < mJsonList.size(); j++) {
                                    orderJson += "##" + mJsonList.get(j);
                                }
                                SPUtil.putString(mSp, "work_order_json", orderJson);
                                // When the deleted item was the last in the list (position equals
                                // the new size), the item before it becomes the newest, so its
                                // message title is stored as "work_order_last", as JPushReceiver does.
                                if (position > 0) {
                                    if (position == noticeCount) {
                                        SPUtil.putString(mSp, "work_order_last", mDatas.get(position - 1)
                                                .getMessageTitle());
                                    }
                                }
                                // Deleting the only notice (position 0) skips the block above, so
                                // the stored title is cleared here instead.
                                if (noticeCount == 0) {
                                    SPUtil.putString(mSp, "work_order_last", "");
                                }
                                Toast.makeText(mContext, getString(R.string.delete_already), Toast.LENGTH_SHORT).show();
                                di.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                }).create().show();

                return false;
            }
        });
        mWoRecyclerView.setAdapter(mWorkOrderListAdapter);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mWoRecyclerView.setLayoutManager(linearLayoutManager);
        mWoRecyclerView.setPullRefreshEnabled(false);
        mWoRecyclerView.setLoadingMoreEnabled(false);
        // Runs last because it needs the adapter and layout manager created above.
        initData();
    }

    private void initData() {
        // The name also carries the user id, so each user keeps separate notices.
        String sp_name = HuaJieApplition.IS_TEST_SERVER ? "workorder_sp_" + HuaJieApplition.uId : "workorder_sp_work_" + HuaJieApplition
                .uId;//正式服和测试服用不同的sp
        mSp = SPUtil.getSp(this, sp_name);
        long nowTime = System.currentTimeMillis();
        SPUtil.putString(mSp, "work_read_time", String.valueOf(nowTime));//用户进入工单提醒列表时，记下时间
        String jsonString = SPUtil.getString(mSp, "work_order_json", "");
        if (TextUtils.isEmpty(jsonString)) {
            mWoRecyclerView.setVisibility(View.GONE);
            mWoEmpty.setVisibility(View.VISIBLE);
        } else {
            mWoEmpty.setVisibility(View.GONE);
            mWoRecyclerView.setVisibility(View.VISIBLE);
            // Every entry starts with "##", so split yields an empty first element and the loop
            // starts at index 1; "##{a}##{b}" gives ["", "{a}", "{b}"], which is two notices.
            String[] jsonStrings = jsonString.split("##");
            // Clearing first keeps a repeat call from duplicating entries.
            mJsonList.clear();
            mDatas.clear();
            for (int i = 1; i < jsonStrings.length; i++) {
                mJsonList.add(jsonStrings[i]);
                JpushExtraBean bean = HuaJieApplition.mGson.fromJson(jsonStrings[i], JpushExtraBean.class);
                mDatas.add(bean);
            }
            mWorkOrderListAdapter.notifyDataSetChanged();
            noticeCount = mDatas.size();
            // Scrolls toward the end of the list, where the last stored notice sits.
            linearLayoutManager.scrollToPosition(noticeCount + 1);
        }

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void setBackEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When opened from a push notification there may be no screen underneath, so back opens
        // the main screen on tab index 2 as well as closing this one.
        if (fromJpush) {//从推送进入时，返回直接跳转到主界面
            Intent intent = new Intent(OptionalNoticeActivity.this, MainActivity.class);
            intent.putExtra("showIndex", 2);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
