/*
 * Shows a station's DTU nodes as a two-level expandable list. initData fetches the station's node
 * tree from StationService, and initRecycleData turns each top-level node and its device children
 * into DataBean rows and pushes them into the ExpandableAdapter. The listener built in
 * initListener expands or collapses rows and forwards edit, add and delete actions to the hosting
 * ManageStationActivity. dtuResponseList keeps the raw nodes so those callbacks can map a parent
 * position back to node ids and names. The fragment must be hosted by a ManageStationActivity,
 * because several steps cast getActivity() to it.
 */
package com.evdalor.app.fragment.manageStation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.ManageStationActivity;
import com.evdalor.app.bean.response.powerstation.DtuListResponse;
import com.evdalor.app.fragment.BaseFragment;
import com.evdalor.app.fragment.manageStation.adapter.DataBean;
import com.evdalor.app.fragment.manageStation.adapter.ExpandableAdapter;
import com.evdalor.app.fragment.manageStation.method.MeOnItemClickListener;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.util.Logger;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.List;

public class CommDeviceFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private MeOnItemClickListener mListener;

    private ExpandableAdapter expandableAdapter;
    private List<DataBean> list = new ArrayList<>();
    /**
     * Number of top-level nodes from the last successful load; it stays 0 until a response with
     * head code 0 arrives.
     */
    private int dtuNum;
    private int stationId;
    /**
     * Raw nodes in the same order as dtuFatherList, so a parent position from the adapter can
     * index straight into this list.
     */
    private List<DtuListResponse.Node> dtuResponseList = new ArrayList<>();
    /**
     * One parent row per top-level node, each carrying its device rows as its own child list.
     */
    private List<DataBean> dtuFatherList = new ArrayList<>();
    /**
     * Child rows of the parent that initRecycleData was asked to show expanded; left empty when no
     * parent is expanded.
     */
    private List<DataBean> showChildList = new ArrayList<>();

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_comm_device, null);

        // initView runs first because it creates expandableAdapter, which the load callback and
        // initListener both use.
        initView();
        // The value -1 matches no loop index in initRecycleData, so the first load shows every
        // parent collapsed.
        initData(-1);
        initListener();

    }

    private void initView() {

        recyclerView = rootView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        boolean deleteAble = ((ManageStationActivity) getActivity()).isDeleteAble();
        expandableAdapter = new ExpandableAdapter(getActivity(), deleteAble);
        recyclerView.setAdapter(expandableAdapter);

    }

    /**
     * The position argument is the index of the parent to show expanded after the reload, or -1
     * for none. A head code other than 0, or a failed request, leaves the current rows unchanged.
     */
    public void initData(int position) {

        // The station id is read again from the activity on every call, so each reload uses the
        // activity's current value.
        stationId = ((ManageStationActivity) getActivity()).getStationId();

        ViseHttp.RETROFIT()
                .create(StationService.class)
                .getStationDtuList(HuaJieApplition.uId, HuaJieApplition.pwd, "" + stationId)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<DtuListResponse>(new ACallback<DtuListResponse>() {
                    @Override
                    public void onSuccess(DtuListResponse data) {
                        if (data.getHead().getCode() == 0) {
                            List<DtuListResponse.Node> nodeList = data.getNodeList();
                            initRecycleData(nodeList, position);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                }));

    }

    /**
     * 获取设备个数
     */
    public int getDtuNum() {
        return dtuNum;
    }

    private void initRecycleData(List<DtuListResponse.Node> list, int position) {
        Logger.i("AAAA", "parentPosition = " + position);
        // The list passed in replaces all earlier state: the raw copy, the parent rows and the
        // expanded children are all cleared before the rebuild.
        dtuNum = list.size();
        dtuResponseList.clear();
        dtuResponseList.addAll(list);
        dtuFatherList.clear();
        showChildList.clear();
        for (int j = 0; j < dtuNum; j++) { //只加载一级和二级

            // Each node's data field is a JSON string, parsed with the shared Gson instance to get
            // the DTU tag for the parent row.
            DtuListResponse.DtuData dtuData = HuaJieApplition.mGson.fromJson(list.get(j).getData(), DtuListResponse.DtuData.class);

            DataBean dataBean =
                    new DataBean(list.get(j).getNodeId(), list.get(j).getNodeName(), dtuData.getDtuTag(), false, true, false);
            List<DtuListResponse.Node> nodes_chidren = list.get(j).getNodeList();
            int deviceNum = nodes_chidren.size();
            List<DataBean> childList = new ArrayList<>();
            for (int k = 0; k < deviceNum; k++) {
                // A child row has id -1 and empty name and tag; its shown fields come from the
                // attached ChildBean.
                DataBean childDataBean = new DataBean(-1, "", "", false, false, false);
                DtuListResponse.DeviceData deviceData = HuaJieApplition.mGson.fromJson(nodes_chidren.get(k).getData(), DtuListResponse.DeviceData.class);
                DataBean.ChildBean childBean = new DataBean.ChildBean(nodes_chidren.get(k).getNodeName(), "" + deviceData.getCommId());
                childBean.setDeviceId(nodes_chidren.get(k).getNodeId());
                childBean.setDeviceType(deviceData.getDeviceClassId());
                childBean.setDeviceBrand("" + deviceData.getDeviceBandId());
                childBean.setDeviceModel("" + deviceData.getDeviceTypeId());
                childBean.setInstallCap("" + deviceData.getInstallCapacity());

                childDataBean.setChildBean(childBean);

                childList.add(childDataBean);
            }
            dataBean.setDataBeanList(childList);


            // Only the requested parent is marked expandable, and only if it has devices. Its
            // children are gathered so they can be inserted under it after the refresh.
            if (position == j) {
                if (childList.size() > 0) {
                    dataBean.setExpandable(true);
                }
                // 记录需要展开的那一项的子项
                showChildList.addAll(childList);
            }

            dtuFatherList.add(dataBean);

        }
        // When a parent was requested but has no devices, the adapter is first given an empty
        // list, then the full parent list on the next line.
        if (position >= 0 && showChildList.size() == 0) {
            expandableAdapter.setRefreshData(new ArrayList<DataBean>());
        }
        expandableAdapter.setRefreshData(dtuFatherList);
        // At this point the adapter holds only parent rows, so the parent index equals its adapter
        // position. Its children go right after it: with position 2 and three devices, they take
        // rows 3 to 5.
        if (position >= 0 && showChildList.size() > 0) {
            dtuFatherList.get(position).setExpandable(true);
            dtuFatherList.get(position).setHavaInsertChild(true);
            expandableAdapter.insertDataByPosition(position + 1, showChildList);
        }

    }

    private void initListener() {
        mListener = new MeOnItemClickListener() {

            @Override
            public void onParentItemClick(View v, int parentPosition, DataBean dataBean,
                                          ImageView iv) {
                // The expandable flag records whether the row counts as open. havaInsertChild
                // records whether its children are currently inserted in the adapter.
                boolean isExpandable = dataBean.getIsExpandable();
                //点击后展开子项，刷新适配器
                int childAdapterPosition = recyclerView.getChildAdapterPosition(v);
                boolean havaInsertChild = dataBean.isHavaInsertChild();
                Logger.i("AAAA", "childAdapterPosition = " + childAdapterPosition);
                List<DataBean> dataBeanList = dataBean.getDataBeanList();
                if (dataBeanList == null || dataBeanList.size() == 0) { //没有子项,不展开
                    return;
                } else if (isExpandable) {

                    dataBean.setExpandable(false);
                    // Children are removed only if they were inserted, which keeps the adapter's
                    // rows matching the flags. The arrow icon is switched in either case.
                    if (havaInsertChild) {
                        dataBean.setHavaInsertChild(false);
                        expandableAdapter.removeDataByPosition(childAdapterPosition + 1, dataBeanList);
                    }
                    iv.setImageDrawable(context.getResources().getDrawable(R.drawable.arr_down));
                } else {
                    if (!havaInsertChild) {
                        dataBean.setExpandable(true);
                        dataBean.setHavaInsertChild(true);
                        expandableAdapter.insertDataByPosition(childAdapterPosition + 1, dataBeanList);
                    }
                    iv.setImageDrawable(context.getResources().getDrawable(R.drawable.arr_up));
                }
            }

            @Override
            public void onChildItemClick(View v, int parentPosition, DataBean dataBean) {
            }

            // parentPosition is used as an index into dtuResponseList, the nodes in the order they
            // were loaded.
            @Override
            public void onParentEdit(int parentPosition, String name) {
                ((ManageStationActivity) getActivity()).doEditDtu(dtuResponseList.get(parentPosition).getNodeId(),
                        dtuResponseList.get(parentPosition).getNodeName(), name);
            }

            @Override
            public void onParentDelete(String nodeId, int parentPosition) {

                ((ManageStationActivity) getActivity()).doDeleteDtu(dtuResponseList.get(parentPosition).getNodeName(),
                        dtuResponseList.get(parentPosition).getNodeId());

            }

            @Override
            public void onParentInnerAdd(int parentPosition, String dtuName) {
                // The new device gets one more than the highest comm id under this DTU. For ids 1,
                // 3 and 2 it gets 4; a DTU with no devices gives 1.
                List<DtuListResponse.Node> nodes_chidren = dtuResponseList.get(parentPosition).getNodeList();
                int maxCommId = 0;
                for (int i = 0; i < nodes_chidren.size(); i++) {

                    DtuListResponse.DeviceData deviceData = HuaJieApplition.mGson.fromJson(nodes_chidren.get(i).getData(), DtuListResponse.DeviceData.class);
                    if (maxCommId < deviceData.getCommId()) {
                        maxCommId = deviceData.getCommId();
                    }
                }
                maxCommId = maxCommId + 1;
                ((ManageStationActivity) getActivity()).doAddDevice(parentPosition, dtuResponseList.get(parentPosition).getNodeId(), maxCommId);
            }

            @Override
            public void onChildEdit(int parentPosition, DataBean.ChildBean childBean) {
                ((ManageStationActivity) getActivity()).doEditDevice(parentPosition, childBean);
            }

            @Override
            public void onChildDelete(int parentPosition, String nodeId, int childPosition) {
                // childPosition indexes this parent's raw child list, which is in the same order
                // as its child rows.
                DtuListResponse.Node device = dtuResponseList.get(parentPosition).getNodeList().get(childPosition);
                ((ManageStationActivity) getActivity()).doDeleteDevice(parentPosition, device.getNodeName(), device.getNodeId());
            }

        };
        // The listener is handed to the adapter, which calls it when parent or child rows are
        // clicked.
        expandableAdapter.setListener(mListener);
    }

}
