/*
 * Shows a searchable, filterable, pageable list of power stations inside StationSearchActivity.
 * The list is backed by the static stationList, which the adapter renders directly. Two dropdowns
 * choose a run-status filter and a sort column with a direction. Each choice, pull-to-refresh,
 * load-more or restore goes through refreshRequest, which builds query parameters from the
 * activity's keyword, the paging window, the order and the status, then calls
 * queryStationWithParams. The response callback clears or appends stationList depending on
 * isAction and mode, and switches the empty, no-result and network-error views. createViewIsNull
 * must run before any handler fires, because it finds the views and builds the adapter and the
 * dropdown controller.
 */
package com.evdalor.app.fragment.stationsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.StationDetailActivity;
import com.evdalor.app.activity.frombase.StationSearchActivity;
import com.evdalor.app.adapter.StationListAdapter;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.BaseFragment;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.util.Logger;
import com.evdalor.app.view.filterdropdown.DropdownButton;
import com.evdalor.app.view.filterdropdown.DropdownItemObject;
import com.evdalor.app.view.filterdropdown.DropdownListView;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchStationFragment extends BaseFragment implements DropdownListView.OnDropItemClicked {
    /**
     * These ids are the same numbers given to the DropdownItemObjects in
     * DropdownButtonsController.init: type items use 0–5 and order items use 6–9. sendClickedId
     * switches on them.
     */
    private static final int ID_ORDER_DEFAU = 6;
    private static final int ID_ORDER_INSCA = 8;
    private static final int ID_ORDER_INSDA = 9;
    private static final int ID_ORDER_TODAY = 7;
    private static final int ID_TYPE_ALL = 0;
    private static final int ID_TYPE_BREAK = 2;
    private static final int ID_TYPE_COOMB = 3;
    private static final int ID_TYPE_NORMA = 1;
    private static final int ID_TYPE_STAND = 4;
    private static final int ID_TYPE_UNKNO = 5;
    /**
     * Request code passed to startActivityForResult when a list item opens StationDetailActivity.
     */
    public static final int RED_FROM_SEARCH = 4;
    /**
     * A single static list shared by every instance of this fragment. The adapter is built around
     * this same list, so clearing or adding to it and then calling notifyDataSetChanged is how the
     * display changes. Map-icon clicks index into it by position.
     */
    public static List<PowerStationBean> stationList = new ArrayList<>();
    private StationListAdapter adapterDisplay;
    DropdownButton chooseOrder;
    DropdownButton chooseType;
    DropdownListView dropdownOrder;
    DropdownListView dropdownType;
    Animation dropdown_in;
    Animation dropdown_mask_out;
    Animation dropdown_out;
    private LinearLayout empty;
    private RelativeLayout emptyStatusResult;
    View mask;
    private LinearLayout netError;
    private Button restoreToDefault;
    private XRecyclerView rvDisplay;
    /**
     * Tracks which dropdown list is open, so that at most one is shown at a time.
     */
    private DropdownButtonsController dropdownButtonsController = new DropdownButtonsController();
    private List<DropdownItemObject> datasetType = new ArrayList(6);
    private List<DropdownItemObject> datasetOrder = new ArrayList(4);
    /**
     * Per-column direction toggles for ids 7, 8 and 9. A click reads the flag to choose ASC or
     * DESC, then flips it, so repeated clicks alternate. Example: upOrDown7 starts false, so the
     * first "today" click gives EN_DESC with a down arrow and the second gives EN_ASC with an up
     * arrow.
     */
    boolean upOrDown7 = false;
    boolean upOrDown8 = false;
    boolean upOrDown9 = false;
    /**
     * Holds the direction last passed to refleshRank and is returned by getUpOrDown. It starts
     * true.
     */
    private boolean currentOrderUpOrDown = true;
    private CurrentOrderType currentOrderType = CurrentOrderType.DEFAULT;
    private CurrentStatus currentStatus = CurrentStatus.ALL;
    /**
     * Paging window for pull and load-more requests. start is 0 on refresh and stationList.size()
     * on load-more, and size is the page length.
     */
    int start = 0;
    int size = 10;
    /**
     * Tells the response callback whether a non-action result replaces the list (FRESH) or is
     * appended to it (LOAD_MORE).
     */
    Mode mode = Mode.FRESH;
    /**
     * Page size used by dropdown-triggered requests, which always start at 0. After each
     * successful response it becomes start + size. Example: after a load-more with start 10 and
     * size 10 it is 20, so the next filter change fetches rows 0–19 in one request.
     */
    private int lastListSize = 10;
    /**
     * Reused for every request and cleared at the start of refreshRequest, so keys from an earlier
     * filter or order do not carry over.
     */
    private Map<String, String> params = new HashMap();
    private boolean backFromStationDetail = false;

    enum Mode {
        FRESH,
        LOAD_MORE
    }

    /**
     * Each non-DEFAULT value is turned into an orderCol and orderType pair by addOrderParams.
     */
    private enum CurrentOrderType {
        DEFAULT(0),
        EN_ASC(1),
        EN_DESC(2),
        CA_ASC(3),
        CA_DESC(4),
        DA_ASC(5),
        DA_DESC(6);
        
        int type;

        private CurrentOrderType(int type) {
            this.type = type;
        }
    }

    /**
     * For every value except ALL, addStatusFilterParams sends a runstatus string equal to this
     * status number, for example STANDBY as "1" and UNKNOW as "-1".
     */
    private enum CurrentStatus {
        ALL(0),
        STANDBY(1),
        NORMAL(2),
        ERROR(3),
        COMM_ERROR(4),
        UNKNOW(-1);
        
        int status;

        private CurrentStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Container handed to both dropdown lists in bind. show and hide keep currentDropdownList
     * pointing at the open list, or at null when none is open.
     */
    private class DropdownButtonsController implements DropdownListView.Container {
        private DropdownListView currentDropdownList;

        private DropdownButtonsController() {
        }

        @Override
        public void show(DropdownListView dropdownListView) {
            // When switching straight from one dropdown to the other, the previous list is
            // animated out, hidden and has its button unchecked before the new one opens.
            if (this.currentDropdownList != null) {
                this.currentDropdownList.clearAnimation();
                this.currentDropdownList.startAnimation(dropdown_out);
                this.currentDropdownList.setVisibility(View.GONE);
                this.currentDropdownList.button.setChecked(false);
            }
            this.currentDropdownList = dropdownListView;
            // The mask is made visible under the open list. Tapping it calls hide, as wired in
            // initDropdown.
            mask.clearAnimation();
            mask.setVisibility(View.VISIBLE);
            this.currentDropdownList.clearAnimation();
            this.currentDropdownList.startAnimation(dropdown_in);
            this.currentDropdownList.setVisibility(View.VISIBLE);
            this.currentDropdownList.button.setChecked(true);
        }

        @Override
        public void hide() {
            // hide only plays the out animations and unchecks the button. The views become GONE
            // later, through reset in the dropdown_mask_out listener.
            if (this.currentDropdownList != null) {
                this.currentDropdownList.clearAnimation();
                this.currentDropdownList.startAnimation(dropdown_out);
                this.currentDropdownList.button.setChecked(false);
                mask.clearAnimation();
                mask.startAnimation(dropdown_mask_out);
            }
            this.currentDropdownList = null;
        }

        @Override
        public void onSelectionChanged(DropdownListView dropdownListView) {
        }

        /**
         * Forces both lists and the mask to GONE, unchecks both buttons and drops any running
         * animation. It is used at init and after the mask fade-out ends.
         */
        void reset() {
            chooseType.setChecked(false);
            chooseOrder.setChecked(false);
            dropdownType.setVisibility(View.GONE);
            dropdownOrder.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            dropdownType.clearAnimation();
            dropdownOrder.clearAnimation();
            mask.clearAnimation();
        }

        /**
         * Needs the views and animations that initDropdown loads first. The last argument to each
         * bind equals the id of that list's first item, which is 0 for the type list and 6 for the
         * order list.
         */
        void init() {
            reset();
            datasetType.add(new DropdownItemObject(getResources().getString(R.string.all_type), 0, "all"));
            datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_ok), 1, "normal"));
            datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_error), 2, "breakdown"));
            datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_comm_error), 3, "commbreakdown"));
            datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_standby), 4, "standby"));
            datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_unknown), 5, "unknow"));
            dropdownType.bind(datasetType, chooseType, this, 0);
            datasetOrder.add(new DropdownItemObject(getResources().getString(R.string.general_order), 6, "default"));
            datasetOrder.add(new DropdownItemObject(getResources().getString(R.string.today_kwh), 7, "todayEn"));
            datasetOrder.add(new DropdownItemObject(getResources().getString(R.string.install_capacity), 8, "totalCa"));
            datasetOrder.add(new DropdownItemObject(getResources().getString(R.string.install_date), 9, "installDA"));
            dropdownOrder.bind(datasetOrder, chooseOrder, this, 6);
            dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The reset runs only if nothing was reopened while the mask faded. A show
                    // during the fade sets currentDropdownList again, so the newly opened list is
                    // not hidden.
                    if (currentDropdownList == null) {
                        reset();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        /**
         * Delegates only to dropdownType.flush. The order list is not flushed here.
         */
        public void flushCounts() {
            dropdownType.flush();
        }
    }

    @Override
    protected void createViewIsNull(LayoutInflater layoutInflater) {
        // Inflates the layout, finds the list and its three status views, and builds the adapter
        // around the shared stationList. The dropdowns and the list events are then wired.
        rootView = layoutInflater.inflate(R.layout.fragment_station_search, null);
        rvDisplay = (XRecyclerView) rootView.findViewById(R.id.recycler_view_s);
        emptyStatusResult = (RelativeLayout) rootView.findViewById(R.id.layout_no_result);
        empty = (LinearLayout) rootView.findViewById(R.id.list_result_empty);
        netError = (LinearLayout) rootView.findViewById(R.id.net_error);
        adapterDisplay = new StationListAdapter(rootView.getContext(), stationList);
        rvDisplay.setAdapter(adapterDisplay);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext().getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDisplay.setLayoutManager(linearLayoutManager);
        initDropdown();
        initEvent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment becomes visible and was entered for search, or with no entry type, it
        // redisplays what stationList already holds. The empty view appears only if the list is
        // empty and the no-result view is not already shown. Any other entry type puts the list
        // into its refreshing state instead.
        if (!hidden) {
            StationSearchActivity.EnterType type = ((StationSearchActivity) getActivity()).getType();
            if (type == null || type == StationSearchActivity.EnterType.SEARCH) {
                if (stationList.size() == 0) {
                    adapterDisplay.notifyDataSetChanged();
                    if (emptyStatusResult.getVisibility() == View.GONE) {
                        empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    empty.setVisibility(View.GONE);
                    refreshRvDisplay();
                }
            } else {
                rvDisplay.setRefreshing(true);
            }
        }
        super.onHiddenChanged(hidden);
        ((StationSearchActivity) getActivity()).setLoadingGone();
    }

    /**
     * Notifies the adapter, pauses the calling thread for 300 ms, then ends both the refresh and
     * the load-more indicators.
     */
    public void refreshRvDisplay() {
        adapterDisplay.notifyDataSetChanged();
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        rvDisplay.refreshComplete();
        rvDisplay.loadMoreComplete();
    }

    /**
     * Hides the soft keyboard using the decor view's window token. Every request calls this first.
     */
    private void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Views and animations must be assigned before dropdownButtonsController.init, because init
     * and show/hide use chooseType, dropdownType, mask and the three animations.
     */
    private void initDropdown() {
        mask = rootView.findViewById(R.id.mask);
        chooseType = (DropdownButton) rootView.findViewById(R.id.chooseType);
        chooseOrder = (DropdownButton) rootView.findViewById(R.id.chooseOrder);
        dropdownType = (DropdownListView) rootView.findViewById(R.id.dropdownType);
        dropdownOrder = (DropdownListView) rootView.findViewById(R.id.dropdownOrder);
        dropdown_in = AnimationUtils.loadAnimation(getActivity(), R.anim.dropdown_in);
        dropdown_out = AnimationUtils.loadAnimation(getActivity(), R.anim.dropdown_out);
        dropdown_mask_out = AnimationUtils.loadAnimation(getActivity(), R.anim.dropdown_mask_out);
        dropdownButtonsController.init();
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropdownButtonsController.hide();
            }
        });
        dropdownButtonsController.flushCounts();
        dropdownOrder.setItemClickedListener(this);
        dropdownType.setItemClickedListener(this);
    }

    @Override
    public void sendClickedId(int id, boolean shouldFlushAdapter) {
        switch (id) {
            case ID_TYPE_ALL:
                currentStatus = CurrentStatus.ALL;
                break;
            case ID_TYPE_NORMA:
                currentStatus = CurrentStatus.NORMAL;
                break;
            case ID_TYPE_BREAK:
                currentStatus = CurrentStatus.ERROR;
                break;
            case ID_TYPE_COOMB:
                currentStatus = CurrentStatus.COMM_ERROR;
                break;
            case ID_TYPE_STAND:
                currentStatus = CurrentStatus.STANDBY;
                break;
            case ID_TYPE_UNKNO:
                currentStatus = CurrentStatus.UNKNOW;
                break;
            case ID_ORDER_DEFAU:
                dropdownOrder.button.setUpOrDown(0);
                currentOrderType = CurrentOrderType.DEFAULT;
                break;
            case ID_ORDER_TODAY:
                refleshRank(upOrDown7);
                currentOrderType = upOrDown7 ? CurrentOrderType.EN_ASC : CurrentOrderType.EN_DESC;
                upOrDown7 = !upOrDown7;
                break;
            case ID_ORDER_INSCA:
                refleshRank(upOrDown8);
                currentOrderType = upOrDown8 ? CurrentOrderType.CA_ASC : CurrentOrderType.CA_DESC;
                upOrDown8 = !upOrDown8;
                break;
            case ID_ORDER_INSDA:
                refleshRank(upOrDown9);
                currentOrderType = upOrDown9 ? CurrentOrderType.DA_ASC : CurrentOrderType.DA_DESC;
                upOrDown9 = !upOrDown9;
                break;
        }
        if (shouldFlushAdapter) {
            recyclerViewRefresh(true);
        }
    }

    @Override
    public boolean getUpOrDown() {
        return currentOrderUpOrDown;
    }

    private void refleshRank(boolean upOrDown) {
        // upOrDown is kept in currentOrderUpOrDown, which the dropdown reads back through
        // getUpOrDown.
        if (upOrDown) {
            dropdownOrder.button.setUpOrDown(R.drawable.up);
        } else {
            dropdownOrder.button.setUpOrDown(R.drawable.down);
        }
        currentOrderUpOrDown = upOrDown;
    }

    /**
     * Both loading callbacks wait 200 ms, then set mode and start before the request, because the
     * response callback reads mode to choose between replacing and appending. Example: with 20
     * rows loaded, load-more requests start 20 with size 10.
     */
    private void initEvent() {
        rvDisplay.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mode = Mode.FRESH;
                        start = 0;
                        recyclerViewRefresh(false);
                    }
                }, 200L);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mode = Mode.LOAD_MORE;
                        start = stationList.size();
                        recyclerViewRefresh(false);
                    }
                }, 200L);
            }
        });
        // The view is registered for a context menu only while it is being opened. The station
        // bean is put on the view's tag before the menu opens. Null beans are ignored, but the
        // long click is still consumed by returning true.
        adapterDisplay.setOnItemLongClickListener(new StationListAdapter.RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClickListener(View view, PowerStationBean powerStationBean) {
                if (powerStationBean != null) {
                    registerForContextMenu(view);
                    view.setTag(powerStationBean);
                    getActivity().openContextMenu(view);
                    unregisterForContextMenu(view);
                }
                return true;
            }
        });
        adapterDisplay.setOnItemClickListener(new StationListAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClickListener(View view, PowerStationBean powerStationBean) {
                // Opens the detail screen with the station id and from set to "search", under
                // request code RED_FROM_SEARCH.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("stationId", powerStationBean.getId());
                bundle.putString("from", "search");
                intent.putExtras(bundle);
                intent.setClass(context, StationDetailActivity.class);
                context.startActivityForResult(intent, RED_FROM_SEARCH);
                new DatabaseHelper(context, HuaJieApplition.DB_NAME);
            }

            @Override
            public void onMapIconClickListener(int position) {
                // position indexes the shared stationList, which the activity's displayItemToMap
                // receives as the same position.
                Logger.d("nnnn: SearchStationFragment position = " + position + " bean = " + stationList.get(position).toString());
                ((StationSearchActivity) getActivity()).displayItemToMap(position);
            }
        });
        // The restore button on the no-result layout resets both dropdowns through setDefaut, with
        // no toast message.
        restoreToDefault = (Button) rootView.findViewById(R.id.btn_noresult_restore);
        restoreToDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaut(null);
            }
        });
        adapterDisplay.notifyDataSetChanged();
    }

    /**
     * Restores both dropdowns to their first items, "all" for type and "default" for order, then
     * sends an action request. If msg equals the confirm or cancel string, a matching success
     * toast is shown after a good response.
     */
    public void setDefaut(String msg) {
        dropdownType.restore(dropdownButtonsController, datasetType.get(0));
        dropdownOrder.restore(dropdownButtonsController, datasetOrder.get(0));
        refreshRequest(true, msg);
    }

    /**
     * isAction is true for dropdown choices and false for pull-to-refresh and load-more.
     */
    private void recyclerViewRefresh(boolean isAction) {
        refreshRequest(isAction, null);
    }

    /**
     * Builds params from the activity's current keyword and the paging window: action requests use
     * start 0 and lastListSize, others use the start and size fields. Order and status keys are
     * added only when they are not DEFAULT or ALL. Absent keys read back as null from params.get
     * and are passed as such.
     */
    private void refreshRequest(final boolean isAction, final String msg) {
        params.clear();
        closeKeyboard();
        String currentKeyword = ((StationSearchActivity) getActivity()).getCurrentKeyword();
        params.put("keyword", currentKeyword);
        if (isAction) {
            params.put("start", String.valueOf(0));
            params.put("size", String.valueOf(lastListSize));
        } else {
            params.put("start", String.valueOf(start));
            params.put("size", String.valueOf(size));
        }
        addOrderParams(params);
        addStatusFilterParams(params);
        // Sends the user id and password held by the application class along with the params. The
        // response is delivered to the ACallback below.
        ViseHttp.RETROFIT().create(StationService.class).queryStationWithParams(HuaJieApplition.uId, HuaJieApplition.pwd, params.get("start"), params.get("size"), params.get("keyword"), params.get("runstatus"), params.get("orderCol"), params.get("orderType")).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<QueryPowerStationResponse>() {
            @Override
            public void onSuccess(QueryPowerStationResponse queryPowerStationResponse) {
                netError.setVisibility(View.GONE);
                // Only a response whose head code is 0 changes the list. Any other code just stops
                // the refresh or load-more indicator.
                if (queryPowerStationResponse != null && queryPowerStationResponse.getHead().getCode().intValue() == 0) {
                    List<PowerStationBean> powerStations = queryPowerStationResponse.getPowerStations();
                    int total = queryPowerStationResponse.getTotal();
                    lastListSize = start + size;
                    // An action request under a status filter clears the list. The no-result view
                    // is shown only when this page came back empty while total is non-zero. With
                    // total 0 it stays hidden.
                    if (isAction && currentStatus != CurrentStatus.ALL) {
                        rvDisplay.setIsnomore(false);
                        rvDisplay.refreshComplete();
                        stationList.clear();
                        if (powerStations.isEmpty()) {
                            if (total == 0) {
                                emptyStatusResult.setVisibility(View.GONE);
                            } else {
                                emptyStatusResult.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyStatusResult.setVisibility(View.GONE);
                        }
                    } else if (isAction && currentStatus == CurrentStatus.ALL) {
                        rvDisplay.setIsnomore(false);
                        rvDisplay.refreshComplete();
                        stationList.clear();
                        emptyStatusResult.setVisibility(View.GONE);
                    } else if (mode == Mode.FRESH) {
                        if (total == 0) {
                            empty.setVisibility(View.VISIBLE);
                        } else {
                            empty.setVisibility(View.GONE);
                        }
                        stationList.clear();
                        rvDisplay.setIsnomore(false);
                        rvDisplay.refreshComplete();
                    } else if (powerStations.size() < size) {
                        rvDisplay.noMoreLoading();
                    } else {
                        rvDisplay.loadMoreComplete();
                    }
                    // Rows are added after any clear above, so refreshes and action requests
                    // replace the list and load-more appends to it.
                    stationList.addAll(powerStations);
                    adapterDisplay.notifyDataSetChanged();
                    if (msg != null) {
                        if (msg.equals(getString(R.string.confirm))) {
                            Toast.makeText(getActivity(), getString(R.string.station_top) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                        } else if (msg.equals(getString(R.string.cancel))) {
                            Toast.makeText(getActivity(), getString(R.string.station_cancel_top) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (mode == Mode.FRESH) {
                    rvDisplay.refreshComplete();
                    rvDisplay.setIsnomore(false);
                } else {
                    rvDisplay.loadMoreComplete();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (mode == Mode.FRESH) {
                    rvDisplay.refreshComplete();
                } else {
                    rvDisplay.loadMoreComplete();
                }
                stationList.clear();
                adapterDisplay.notifyDataSetChanged();
                empty.setVisibility(View.GONE);
                emptyStatusResult.setVisibility(View.GONE);
                netError.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * DEFAULT adds no order keys. Every other value sends a column, day_kwh, install_capacity or
     * install_date, together with ASC or DESC.
     */
    private void addOrderParams(Map<String, String> map) {
        switch (currentOrderType) {
            case EN_ASC:
                map.put("orderCol", "day_kwh");
                map.put("orderType", "ASC");
                return;
            case EN_DESC:
                map.put("orderCol", "day_kwh");
                map.put("orderType", "DESC");
                return;
            case CA_ASC:
                map.put("orderCol", "install_capacity");
                map.put("orderType", "ASC");
                return;
            case CA_DESC:
                map.put("orderCol", "install_capacity");
                map.put("orderType", "DESC");
                return;
            case DA_ASC:
                map.put("orderCol", "install_date");
                map.put("orderType", "ASC");
                return;
            case DA_DESC:
                map.put("orderCol", "install_date");
                map.put("orderType", "DESC");
                return;
            default:
                return;
        }
    }

    private void addStatusFilterParams(Map<String, String> map) {
        // ALL adds no runstatus key, so that request carries no status filter.
        switch (currentStatus) {
            case NORMAL:
                map.put("runstatus", "2");
                return;
            case ERROR:
                map.put("runstatus", "3");
                return;
            case COMM_ERROR:
                map.put("runstatus", "4");
                return;
            case STANDBY:
                map.put("runstatus", "1");
                return;
            case UNKNOW:
                map.put("runstatus", "-1");
                return;
            default:
                return;
        }
    }

    public void setBackFromStationDetail(boolean backFromStationDetail) {
        this.backFromStationDetail = backFromStationDetail;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (netError.getVisibility() == View.VISIBLE) {
            rvDisplay.setRefreshing(true);
        }
    }
}
