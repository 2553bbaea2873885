/*
 * Shows the signed-in user's power stations as a paged list, with two dropdowns that filter by run
 * status and pick a sort column and direction. Pull-to-refresh and load-more set mode and start,
 * then refreshRequest builds query parameters from currentStatus and currentOrderType and calls
 * StationService. The success callback rewrites stationList, which the adapter shares, switches
 * the empty-state and error layouts, and ends XRecyclerView's loading state. Result code 11002
 * wipes the key-value store and sends the user to login. onResume uses flags set from outside to
 * decide whether to reload.
 */
package com.evdalor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.LoginActivity;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.activity.frombase.StationAddActivity;
import com.evdalor.app.activity.frombase.StationDetailActivity;
import com.evdalor.app.adapter.StationListAdapter;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.StationService;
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

/**
 * Implements OnDropItemClicked, so both dropdown lists report taps to sendClickedId and read the
 * current sort direction from getUpOrDown.
 */
public class StationFragment extends BaseFragment implements DropdownListView.OnDropItemClicked {
	private XRecyclerView recyclerView;
    private StationListAdapter stationListAdapter;
    /**
     * Static, so every instance shares it; this class only reads it, in notifyWhenSearchBack.
     */
    public static List<PowerStationBean> mDatas = new ArrayList<>();
    /**
     * The adapter gets this same list instance, so clear or addAll followed by
     * notifyDataSetChanged is how rows change on screen.
     */
    public List<PowerStationBean> stationList = new ArrayList<PowerStationBean>();
    private ImageView btnAddStation;
    private RelativeLayout layoutAddStation;
    private RelativeLayout layoutNoResult;
    
	DropdownButton chooseType;
	DropdownButton chooseOrder;
	DropdownListView dropdownType;
	DropdownListView dropdownOrder;
	View mask;
	Animation dropdown_in;
	Animation dropdown_out;
	Animation dropdown_mask_out;
	private DropdownButtonsController dropdownButtonsController = new DropdownButtonsController();
	/**
	 * The initial capacities match the six status items and four order items that init adds.
	 */
	private List<DropdownItemObject> datasetType = new ArrayList<>(6);
	private List<DropdownItemObject> datasetOrder = new ArrayList<>(4);
	
	/**
	 * One direction toggle per sortable order item, flipped after each tap on that item, so
	 * repeated taps alternate; the first tap sees false and sorts descending.
	 */
	boolean upOrDown7 = false;
	boolean upOrDown8 = false;
	boolean upOrDown9 = false;
	
	//记录当前点击的按钮
	private boolean currentOrderUpOrDown = true; //true up false down
	/**
	 * Read by addOrderParams and addStatusFilterParams on every request, so a change takes effect
	 * on the next refresh.
	 */
	private CurrentOrderType currentOrderType = CurrentOrderType.DEFAULT;
	private CurrentStatus currentStatus = CurrentStatus.ALL;
	
	enum Mode {
		FRESH,LOAD_MORE;
	}
	
	/**
	 * start is the offset of the next page and size is the page size; both are sent unless
	 * deleteAction overrides them.
	 */
	int start = 0;
	int size = 5;
	Mode mode = Mode.FRESH;
	/**
	 * Row count to re-request from offset 0 after a filter change; it becomes start + size after
	 * each successful response, e.g. start 5 and size 5 give 10.
	 */
	private int lastListSize = 5;
	private boolean listEmpty = false;
	private boolean onActivityResult = false;
	/**
	 * Reused for every request and cleared first, so filters from an earlier request do not carry
	 * over.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * While true, the next onResume skips its automatic reload once and clears the flag.
	 */
	private boolean backFromStationDetail = false; //是不是从电站详情页回退过来的，此标识改变首页刷新机制
	
	/**
	 * Set by setUpInSearch so that the next onResume reloads even when the list is not empty.
	 */
	private boolean isUpInSearch = false;
	private LinearLayout netError;
	private Button noResultRestore;
	
	@Override
    protected void createViewIsNull(LayoutInflater inflater) {
        // Inflated with a null parent, so layout parameters from the fragment_station_temp root
        // are not applied against a container.
        rootView = inflater.inflate(R.layout.fragment_station_temp, null);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recycler_view);
        btnAddStation = (ImageView) rootView.findViewById(R.id.btn_add_station);
        layoutAddStation = (RelativeLayout) rootView.findViewById(R.id.layout_add_new_station);
        layoutNoResult = (RelativeLayout) rootView.findViewById(R.id.layout_no_result);
        noResultRestore = (Button) rootView.findViewById(R.id.btn_noresult_restore);
        // The adapter is built on stationList, not a copy, so later changes to the list are what
        // the adapter shows.
        stationListAdapter = new StationListAdapter(rootView.getContext(), stationList);
        netError = (LinearLayout) rootView.findViewById(R.id.net_error);
        recyclerView.setAdapter(stationListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initDropdown();
        initEvent();
    }
	
	/**
	 * The mask and the animations must be loaded before controller.init, because reset touches the
	 * mask and init attaches a listener to dropdown_mask_out.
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
		// Tapping the dimmed mask behind an open list closes it.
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
	
	/**
	 * Tracks the one open dropdown list in currentDropdownList, so opening one list closes the
	 * other.
	 */
	private class DropdownButtonsController implements DropdownListView.Container {
		private DropdownListView currentDropdownList;
		@Override
		public void show(DropdownListView dropdownList) {
			if (currentDropdownList != null) {
				currentDropdownList.clearAnimation();
				currentDropdownList.startAnimation(dropdown_out);
				currentDropdownList.setVisibility(View.GONE);
				currentDropdownList.button.setChecked(false);
			}
			currentDropdownList = dropdownList;
			mask.clearAnimation();
			mask.setVisibility(View.VISIBLE);
			currentDropdownList.clearAnimation();
			currentDropdownList.startAnimation(dropdown_in);
			currentDropdownList.setVisibility(View.VISIBLE);
			currentDropdownList.button.setChecked(true);
		}

		@Override
		public void hide() {
			if (currentDropdownList != null) {
				currentDropdownList.clearAnimation();
				currentDropdownList.startAnimation(dropdown_out);
				currentDropdownList.button.setChecked(false);
				mask.clearAnimation();
				mask.startAnimation(dropdown_mask_out);
			}
			currentDropdownList = null;
		}

		/**
		 * Returns both buttons, both lists and the mask to their closed, hidden, unanimated state.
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
		 * Type items get ids 0 to 5 and order items ids 6 to 9; bind receives the default id for
		 * each list, ID_TYPE_ALL and ID_ORDER_DEFAU.
		 */
		void init() {
			reset();
			datasetType.add(new DropdownItemObject(getResources().getString(R.string.all_type), ID_TYPE_ALL,"all"));
			datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_ok), ID_TYPE_NORMA,"normal")); //2
			datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_error), ID_TYPE_BREAK,"breakdown")); //3
			datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_comm_error), ID_TYPE_COOMB,"commbreakdown")); //4
			datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_standby), ID_TYPE_STAND, "standby"));  //1
			datasetType.add(new DropdownItemObject(getResources().getString(R.string.state_unknown), ID_TYPE_UNKNO, "unknow")); //-1
			dropdownType.bind(datasetType, chooseType, this, ID_TYPE_ALL);
			
			datasetOrder.add(new DropdownItemObject(getResources().getString(R.string.general_order), ID_ORDER_DEFAU,"default"));
			datasetOrder.add(new DropdownItemObject(getResources().getString(R.string.today_kwh), ID_ORDER_TODAY,"todayEn"));
			datasetOrder.add(new DropdownItemObject(getResources().getString(R.string.install_capacity), ID_ORDER_INSCA,"totalCa"));
			datasetOrder.add(new DropdownItemObject(getResources().getString(R.string.install_date), ID_ORDER_INSDA,"installDA"));
			dropdownOrder.bind(datasetOrder, chooseOrder, this, ID_ORDER_DEFAU);
			dropdown_mask_out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (currentDropdownList == null)
						reset();
				}
			});

		}

		@Override
		public void onSelectionChanged(DropdownListView dropdownList) {	
		}
		public void flushCounts() {
			dropdownType.flush();
		}

	}
	
	/**
	 * Both lists report into a single switch in sendClickedId, so type ids and order ids must not
	 * overlap.
	 */
	private static final int ID_TYPE_ALL = 0;
	private static final int ID_TYPE_NORMA = 1;
	private static final int ID_TYPE_BREAK = 2;
	private static final int ID_TYPE_COOMB = 3;
	private static final int ID_TYPE_STAND = 4;
	private static final int ID_TYPE_UNKNO = 5;
	private static final int ID_ORDER_DEFAU = 6;
	private static final int ID_ORDER_TODAY = 7;
	private static final int ID_ORDER_INSCA = 8;
	private static final int ID_ORDER_INSDA = 9;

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
			// Default order has no direction, so 0 is passed instead of the up or down drawable.
			dropdownOrder.button.setUpOrDown(0);
			currentOrderType = CurrentOrderType.DEFAULT;
			break;
		case ID_ORDER_TODAY:
			// The flag is read before it is flipped: false shows the down arrow and gives EN_DESC,
			// then it becomes true, so the next tap gives the up arrow and EN_ASC.
			refleshRank(upOrDown7);
			if (upOrDown7) {
				currentOrderType = CurrentOrderType.EN_ASC;
			}else {
				currentOrderType = CurrentOrderType.EN_DESC;
			}
			upOrDown7 = !upOrDown7;
			break;
		case ID_ORDER_INSCA:
			refleshRank(upOrDown8);
			if (upOrDown8) {
				currentOrderType = CurrentOrderType.CA_ASC;
			}else {
				currentOrderType = CurrentOrderType.CA_DESC;
			}
			upOrDown8 = !upOrDown8;
			break;
		case ID_ORDER_INSDA:
			refleshRank(upOrDown9);
			if (upOrDown9) {
				currentOrderType = CurrentOrderType.DA_ASC;
			}else {
				currentOrderType = CurrentOrderType.DA_DESC;
			}
			upOrDown9 = !upOrDown9;
			break;
		default:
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
	
	/**
	 * Sets the order button's arrow and stores the direction that getUpOrDown reports.
	 */
	private void refleshRank(boolean upOrDown) {
		
		if (upOrDown) {
			dropdownOrder.button.setUpOrDown(R.drawable.up);
		}else {
			dropdownOrder.button.setUpOrDown(R.drawable.down);
		}
		currentOrderUpOrDown = upOrDown;
	}
	
	private void initEvent() {
		//下拉刷新与加载更多
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {

                // The Handler is created on the main thread, so the reset and the request run
                // there 200 ms after the pull; FRESH with start 0 makes the response replace the
                // list.
                new Handler().postDelayed(new Runnable() {
					public void run() {
						mode = Mode.FRESH;
	                    start = 0;
	                    recyclerViewRefresh(false);
					}
				}, 200);
            }

            @Override
            public void onLoadMore() {
            	new Handler().postDelayed(new Runnable() {
					public void run() {
						mode = Mode.LOAD_MORE;
	                    // The next page starts after the rows already shown; with 10 rows loaded
	                    // the request asks for start 10 and size 5.
	                    start = stationList.size();
	                    recyclerViewRefresh(false);
					}
				}, 200);
            }
        });
        //长按事件
        stationListAdapter.setOnItemLongClickListener(new StationListAdapter.RecyclerViewOnItemLongClickListener() {
			@Override
			public boolean onItemLongClickListener(View view, PowerStationBean powerStationBean) {
				// The menu is registered only for this call and the bean is stored as the view
				// tag, so whatever handles the context menu can find which station was
				// long-pressed.
				if (powerStationBean != null) {
					registerForContextMenu(view); //注册长按监听事件
					view.setTag(powerStationBean);
					getActivity().openContextMenu(view);
					unregisterForContextMenu(view);
				}
				return true;
			}
		});
        //点击事件
        stationListAdapter.setOnItemClickListener(new StationListAdapter.RecyclerViewOnItemClickListener() {
			@Override
			public void onItemClickListener(View view, PowerStationBean powerStationBean) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only the station id is passed; StationDetailActivity gets the rest from that id.
				bundle.putInt("stationId", powerStationBean.getId());
				intent.putExtras(bundle);
				intent.setClass(context, StationDetailActivity.class);
				context.startActivity(intent);
			}

			// position is an index into stationList, the list the adapter was built on.
			@Override
			public void onMapIconClickListener(int position) {
				((MainActivity)getActivity()).stationListToMapDisplay(stationList.get(position));			 
			}
		});
		btnAddStation.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {		
					// Uses the host activity's own intent, so its existing extras go along with
					// refererClassName to StationAddActivity.
					Intent intent = getActivity().getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("refererClassName", getActivity().getClass().getName().toString());
					intent.putExtras(bundle);
					intent.setClass(context, StationAddActivity.class);
					context.startActivity(intent);
			}
		});
		noResultRestore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Passing null resets both dropdowns and reloads without showing a toast.
				setDefaut(null);
			}
		});
		 
		//初始化之后就开始搜索
		recyclerView.setRefreshing(true);
	}
    
	/**
	 * Returns both dropdowns to their first items and reloads from offset 0; when
	 * someActionFinshed equals the confirm or cancel string, a pin or unpin success toast follows.
	 */
	public void setDefaut(String someActionFinshed) {
    	 dropdownType.restore(dropdownButtonsController, datasetType.get(0));
    	 dropdownOrder.restore(dropdownButtonsController, datasetOrder.get(0));
    	 refreshRequest(true, someActionFinshed);
	}
	
	/**
	 * With deleteAction false it uses the start and size fields; with true it restarts at 0 using
	 * lastListSize.
	 */
	private void recyclerViewRefresh( boolean deleteAction){
		refreshRequest(deleteAction, null);
	}
	
	/**
	 * Each call builds params, sends one query and handles the result in the callback, which also
	 * reads mode, start and size, so those must be set before the call.
	 */
	private void refreshRequest(boolean deleteAction, String someActionFinshed){
		params.clear();
		String uid = HuaJieApplition.uId; 
		String pwd = HuaJieApplition.pwd;
		// Without a stored user id and password no request is sent and no callback runs.
		if(TextUtils.isEmpty(uid)||TextUtils.isEmpty(pwd)){
			return;
		}
		// For example, after two pages lastListSize is 10, so the list reloads with start 0 and
		// size 10 under the new filter or order.
		if(deleteAction){
			params.put("start", String.valueOf(0));
			params.put("size", String.valueOf(lastListSize));
		}else{
			params.put("start", String.valueOf(start));
			params.put("size", String.valueOf(size));
		}
		addOrderParams(params);
		addStatusFilterParams(params);
		// These locals hide the start and size fields; the callback reaches the fields through
		// StationFragment.this.
		String start = params.get("start");
		String size = params.get("size");
		String viewPoint = null;
		// runstatus, orderCol and orderType stay null when the status is ALL or the order is
		// DEFAULT, because nothing was put for them.
		String runstatus = params.get("runstatus");
		String orderCol = params.get("orderCol");
		String orderType = params.get("orderType");
		ViseHttp.RETROFIT().create(StationService.class).queryStationWithParams(uid, pwd, start, size, viewPoint, runstatus, orderCol, orderType)
			.compose(ApiTransformer.norTransformer())
			.subscribe(new ApiCallbackSubscriber<QueryPowerStationResponse>(new ACallback<QueryPowerStationResponse>() {
				@Override
	            public void onSuccess(QueryPowerStationResponse response) {
					netError.setVisibility(View.GONE);
					// Code 0 means the query succeeded and carries a page of stations and a total.
					if(response.getHead().getCode() == 0){
	            	List<PowerStationBean> stationListTmp = response.getPowerStations();
	            	int totalTmp = response.getTotal();
	            	// Built from the fields, not from the values sent: a load-more with start 5
	            	// makes it 10, while a deleteAction reload leaves the fields, and so the
	            	// result, unchanged.
	            	lastListSize = StationFragment.this.start + StationFragment.this.size;
	            	// With a status filter and an empty page, total 0 means the user has no
	            	// stations, so the add button shows; a nonzero total means only the filter
	            	// matched nothing.
	            	if(deleteAction && currentStatus != CurrentStatus.ALL){
	            		recyclerView.setIsnomore(false);
                    	recyclerView.refreshComplete();
                    	stationList.clear();
                    	if(stationListTmp.isEmpty()){
            				if(totalTmp == 0){
            					layoutNoResult.setVisibility(View.GONE);
            					layoutAddStation.setVisibility(View.VISIBLE); //totalTmp = 0 代表根本没有电站，需要显示添加电站按钮
            				}else{
            					layoutAddStation.setVisibility(View.GONE);
            					layoutNoResult.setVisibility(View.VISIBLE);
            				}
            			}else{
            				layoutAddStation.setVisibility(View.GONE);
            				layoutNoResult.setVisibility(View.GONE);
            			}
	            	}else if(deleteAction && currentStatus == CurrentStatus.ALL){
	            		recyclerView.setIsnomore(false);
                    	recyclerView.refreshComplete();
                    	stationList.clear();
                    	if(totalTmp == 0){
        					layoutNoResult.setVisibility(View.GONE);
        					layoutAddStation.setVisibility(View.VISIBLE); //totalTmp = 0 代表根本没有电站，需要显示添加电站按钮
        				}else{
        					layoutNoResult.setVisibility(View.GONE);
        					layoutAddStation.setVisibility(View.GONE);
        				}
	            	}else{          		
	            		// For paging, the field start tells a first page (offset 0) from a later
	            		// page.
	            		if(totalTmp == 0 && StationFragment.this.start == 0){ //接口走完成功，但是没有任何电站
	            			layoutNoResult.setVisibility(View.GONE);
		            		layoutAddStation.setVisibility(View.VISIBLE);
	            		}else if(totalTmp == 0 && StationFragment.this.start > 0){
	            			layoutNoResult.setVisibility(View.GONE);
	            			layoutAddStation.setVisibility(View.GONE);
	            		}else if(totalTmp > 0 && stationListTmp.size()==0){ //查询条件中走完成功，但是查询结果为0
	            			layoutAddStation.setVisibility(View.GONE);
	            			layoutNoResult.setVisibility(View.VISIBLE);
	            		}else{
	            			layoutNoResult.setVisibility(View.GONE);
	            			layoutAddStation.setVisibility(View.GONE);
	            		}
	            		// FRESH clears the list before the append below; LOAD_MORE keeps it, and a
	            		// page shorter than size, e.g. 3 rows of 5, tells the view there is
	            		// nothing more to load.
	            		if(mode == Mode.FRESH){
	        				//刷新成功
	            			recyclerView.setIsnomore(false);
	            			recyclerView.refreshComplete();
	            			stationList.clear();
	        			}else{ //请求更多
	        				if(stationListTmp.size() < StationFragment.this.size){
	        					recyclerView.noMoreLoading();
	        				}else{
	        					recyclerView.loadMoreComplete();
	        				}
	        			}
	            	}
					// Every success path appends the page here, after any clear above.
					stationList.addAll(stationListTmp);
					stationListAdapter.notifyDataSetChanged();
			    	
	            	// The toast is shown only after the reload has finished.
	            	if(someActionFinshed != null) {
	            		if(someActionFinshed.equals(getString(R.string.confirm))){
	            			Toast.makeText(getActivity(), getString(R.string.station_top)+getString(R.string.success), Toast.LENGTH_SHORT).show();
	            		}else if(someActionFinshed.equals(getString(R.string.cancel))){
	            			Toast.makeText(getActivity(), getString(R.string.station_cancel_top)+getString(R.string.success), Toast.LENGTH_SHORT).show();
	            		}
					}
            	}else if(response.getHead().getCode() == 11002){
        			// Clears all key-value entries, then starts LoginActivity with CLEAR_TASK and
        			// NEW_TASK so the existing back stack is removed.
        			DatabaseHelper db  = new DatabaseHelper(context, HuaJieApplition.DB_NAME);
            		db.kv_deleteAll();
            		try {
            			Thread.sleep(20);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		} 
            		Intent intent = new Intent(getActivity(),LoginActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            		startActivity(intent);
            	}else{
            		// Any other code ends the loading state, empties the list and shows the
            		// network error layout in place of both empty-state layouts.
            		if(mode == Mode.FRESH){
            			recyclerView.setIsnomore(false);
            			recyclerView.refreshComplete();
        			}else{
        				recyclerView.loadMoreComplete();
        			}
            		stationList.clear();
					stationListAdapter.notifyDataSetChanged();
					layoutAddStation.setVisibility(View.GONE);
					layoutNoResult.setVisibility(View.GONE);
					netError.setVisibility(View.VISIBLE);
            	}
	    	}
            
            @Override
            public void onFail(int errCode, String errMsg) {
		    	// Handles a failed request the same way as an unknown result code, after a 50 ms
		    	// pause on the calling thread.
		    	try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
        		if(mode == Mode.FRESH){
        			recyclerView.setIsnomore(false);
        			recyclerView.refreshComplete();
    			}else{
    				recyclerView.loadMoreComplete();
    			}
        		stationList.clear();
				stationListAdapter.notifyDataSetChanged();
				layoutAddStation.setVisibility(View.GONE);
				layoutNoResult.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
            }}));
	}

	//设置页面数据，position 非负时只显示该位置的电站
	public void notifyWhenSearchBack( int position) {
		// position must be below mDatas.size(), or get throws IndexOutOfBoundsException; a
		// negative value hands the adapter all of mDatas.
		if(position >= 0){
			List<PowerStationBean> oneItemData = new ArrayList<>();
			oneItemData.add(mDatas.get(position));
			stationListAdapter.setData(oneItemData);
		}else{
			stationListAdapter.setData(mDatas);
		}
	}
	
	/**
	 * DEFAULT puts nothing, so orderCol and orderType go to the server as null; every other value
	 * puts a column name and ASC or DESC.
	 */
	private void addOrderParams(Map<String,String> params){
		switch (currentOrderType) {
		case DEFAULT:
			
			break;
		case EN_ASC:
			params.put("orderCol", "day_kwh");
			params.put("orderType", "ASC");
			break;
		case EN_DESC:
			params.put("orderCol", "day_kwh");
			params.put("orderType", "DESC");
			break;
		case CA_ASC:
			params.put("orderCol", "install_capacity");
			params.put("orderType", "ASC");
			break;
		case CA_DESC:
			params.put("orderCol", "install_capacity");
			params.put("orderType", "DESC");
			break;
		case DA_ASC:
			params.put("orderCol", "install_date");
			params.put("orderType", "ASC");
			break;
		case DA_DESC:
			params.put("orderCol", "install_date");
			params.put("orderType", "DESC");
			break;

		default:
			break;
		}
	}
	
	/**
	 * ALL puts nothing; the other values write the run status codes as string literals, which
	 * match the numbers in CurrentStatus.
	 */
	private void addStatusFilterParams(Map<String,String> params){
		switch (currentStatus) {
		case ALL:
			break;
		case NORMAL:
			params.put("runstatus", 2 + "");
			break;
		case ERROR:
			params.put("runstatus", 3 + "");
			break;
		case COMM_ERROR:
			params.put("runstatus", 4 + "");
			break;
		case STANDBY:
			params.put("runstatus", 1 + "");
			break;
		case UNKNOW:
			params.put("runstatus", -1 + "");
			break;
		default:
			break;
		}
	}
	
	//排序条件
	private enum CurrentOrderType{
		/**
		 * Each sortable column has an ASC and a DESC constant, chosen in sendClickedId from that
		 * column's toggle flag.
		 */
		DEFAULT(0),EN_ASC(1),EN_DESC(2),CA_ASC(3),CA_DESC(4),DA_ASC(5),DA_DESC(6);
		
		CurrentOrderType(int type){
			this.type = type;
		}
		int type;
	}
	
	//状态条件
	private enum CurrentStatus{
		/**
		 * The numbers equal the runstatus codes sent by addStatusFilterParams, which writes
		 * literals rather than reading status.
		 */
		ALL(0),STANDBY(1),NORMAL(2),ERROR(3),COMM_ERROR(4),UNKNOW(-1);
		
		CurrentStatus(int status){
			this.status = status;
		}
		int status;
	}
	
	/**
	 * Forces a reload on the next onResume and clears backFromStationDetail so that flag cannot
	 * skip it.
	 */
	public void setUpInSearch(){
		isUpInSearch = true;
		backFromStationDetail = false;
	}
	
	/**
	 * Setting true makes the next onResume skip its automatic reload once.
	 */
	public void setBackFromStationDetail(boolean backFromStationDetail) {
		this.backFromStationDetail = backFromStationDetail;
	}

	@Override
	public void onResume() {
		// The detail flag is used up on one resume; otherwise an empty list or a pending search
		// triggers a pull-to-refresh.
		if(backFromStationDetail){
			backFromStationDetail = false;
		}else if(stationList.size() == 0 || isUpInSearch)
	    {
	    	isUpInSearch = false;
			recyclerView.setRefreshing(true);
	    }
		// While the network error is showing, the list is retried; if the map fragment at index 1
		// also reports a network error, its flag is cleared and doNetAgain runs on a new thread.
		if (netError.getVisibility() == View.VISIBLE) {
			recyclerView.setRefreshing(true);
			MainActivity activity = (MainActivity)getActivity();
			if(((MapFragment)activity.fragmentController.getFragment(1)).getIsMapNetError()){
				activity = (MainActivity)getActivity();
				((MapFragment)activity.fragmentController.getFragment(1)).setIsMapNetError();
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						MainActivity activity = (MainActivity)getActivity();
						((MapFragment)activity.fragmentController.getFragment(1)).doNetAgain();
					}
				});
				thread.start();
			}
		}
		// super.onResume runs after the reload decisions above.
		super.onResume();
	}

	/**
	 * Exposes the list view so callers outside can drive its refresh or loading state.
	 */
	public XRecyclerView getRecyclerView() {
		return recyclerView;
	}
}
