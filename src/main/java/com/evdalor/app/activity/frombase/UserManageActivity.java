/*
 * Lists the users returned by AuthService.getAllUsers in pages of 30, with pull-to-refresh and
 * load-more, plus a search mode that fetches the whole list at once and shows matches in a second
 * list. The loading listener sets the shared fields mode and start just before calling
 * refreshData, and the response handler reads mode to decide whether to replace or extend dataList
 * and which loading indicator to finish. Tapping a row in either list opens the edit screen for a
 * result. A return with RESULT_OK from the edit screen, or from the add screen when it reports
 * success, triggers a new refresh. The net error panel marks a failed load, and onResume uses it
 * to retry.
 */
package com.evdalor.app.activity.frombase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.UserManageRvAdapter;
import com.evdalor.app.bean.common.UserInfo;
import com.evdalor.app.bean.response.user.GetAllViewableUserResponse;
import com.evdalor.app.netapi.AuthService;
import com.evdalor.app.util.Logger;
import com.evdalor.app.view.TitleWithEditText;
import com.evdalor.app.view.popwin.UserSearchPopwin;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.List;

public class UserManageActivity extends BaseActivity {


    private TitleWithEditText userManageTitle;
    private XRecyclerView xRecyclerView;
    /**
     * Backs mAdapter in place, so it must be changed with clear and addAll rather than reassigned;
     * refreshData empties it on refresh or failure and appends each page.
     */
    private List<UserInfo> dataList = new ArrayList<>();
    private UserManageRvAdapter mAdapter;
    private UserManageRvAdapter mResultAdapter;
    /**
     * Names the request in flight; the callbacks read it to choose between refreshComplete and
     * loadMoreComplete and to decide whether to clear the list first.
     */
    private Mode mode = Mode.REFRESH;
    /**
     * Offset sent to the server: 0 for a refresh, the current list size for load-more, e.g. 60
     * after two full pages.
     */
    private int start = 0;
    /**
     * Page size sent with each request and also the threshold for detecting the last page.
     */
    private int size = 30;

    private Context mContext;
    /**
     * Request codes that let onActivityResult tell an add return from an edit return.
     */
    private static final int RQD_ADDUSER = 1001;
    private static final int RQD_EDITUSER = 101;

    /**
     * Holds the latest search matches and backs mResultAdapter; every non-empty search replaces
     * its contents.
     */
    private List<UserInfo> listResult = new ArrayList<>();
    private TextView searchBack;
    private LinearLayout searchLayout;
    private LinearLayout netError;
    private RecyclerView rvResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_manage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // retry loading when the last request failed
        if (netError.getVisibility() == View.VISIBLE) {
            xRecyclerView.setRefreshing(true);
        }
    }

    @Override
    protected void initHeader() {
        userManageTitle = (TitleWithEditText) findViewById(R.id.user_manage_title);
        userManageTitle.setTitleSearchHintMode();
        userManageTitle.setHintText(getString(R.string.user_manage));
        userManageTitle.setIconsGone();
        userManageTitle.setBackFuncVisiable(true);
    }

    @Override
    protected void initView() {
        xRecyclerView = (XRecyclerView) findViewById(R.id.x_recycler);
        mAdapter = new UserManageRvAdapter(dataList);
        xRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);

        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchBack = (TextView) findViewById(R.id.search_back2list);
        rvResult = (RecyclerView) findViewById(R.id.rv_result);
        mResultAdapter = new UserManageRvAdapter(listResult);
        rvResult.setAdapter(mResultAdapter);
        LinearLayoutManager resultLayoutManager = new LinearLayoutManager(this);
        rvResult.setLayoutManager(resultLayoutManager);
        netError = (LinearLayout) findViewById(R.id.net_error);


        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After the 300 ms delay, mode and start are set inside the runnable, right before
                // the request that reads them.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mode = Mode.REFRESH;
                        start = 0;
                        refreshData();
                    }
                }, 300);
            }
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mode = Mode.LOAD_MORE;
                        // Using the loaded count as the offset continues where the list ends, e.g.
                        // 30 rows loaded requests rows from offset 30.
                        start = dataList.size();
                        refreshData();

                    }
                }, 300);
            }
        });
        // Starts the first load as soon as the screen is built.
        xRecyclerView.setRefreshing(true);


    }


    /**
     * Requests one page at offset start with the stored credentials. On success with head code 0,
     * a refresh empties dataList and clears the no-more flag before the page is appended, while a
     * load-more only appends. Any other code ends the loading indicator and leaves the list as it
     * was.
     */
    private void refreshData() {
        ViseHttp
                .RETROFIT()
                .create(AuthService.class)
                .getAllUsers(HuaJieApplition.uId,HuaJieApplition.pwd,String.valueOf(start),String.valueOf(size))
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<GetAllViewableUserResponse>() {
                    @Override
                    public void onSuccess(GetAllViewableUserResponse data) {

                        netError.setVisibility(View.GONE);
                        // The head is read without a null check, so a non-null response must carry
                        // a head.
                        if (data != null && data.getHead().getCode()==0) {
                            List<UserInfo> listData = data.getListData();
                            if (mode == Mode.REFRESH) {
                                dataList.clear();
                                xRecyclerView.setIsnomore(false);
                                xRecyclerView.refreshComplete();

                            } else {
                                // Only load-more checks for the end. A page of 12 rows, fewer than
                                // 30, calls noMoreLoading; a full page of 30 lets loading
                                // continue.
                                if (listData.size() < size) {
                                    xRecyclerView.noMoreLoading();

                                } else {
                                    xRecyclerView.loadMoreComplete();
                                }
                            }
                            dataList.addAll(listData);
                            mAdapter.notifyDataSetChanged();

                        } else {
                            if (mode == Mode.REFRESH) {
                                xRecyclerView.refreshComplete();
                            } else {
                                xRecyclerView.loadMoreComplete();
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (mode == Mode.REFRESH) {
                            xRecyclerView.refreshComplete();
                        } else {
                            xRecyclerView.loadMoreComplete();
                        }
                        // A failure empties the whole list even during load-more, so earlier pages
                        // disappear and the error panel takes their place.
                        dataList.clear();
                        mAdapter.notifyDataSetChanged();
                        netError.setVisibility(View.VISIBLE);
                    }
                }));
    }

    @Override
    protected void initEvent() {



        mAdapter.setItemClickListener(new UserManageRvAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(mContext, EditUserInfoActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes dataList, and the selected user's id is passed under the
                // key "id".
                bundle.putString("id", dataList.get(position).getId());
                intent.putExtras(bundle);
                startActivityForResult(intent, RQD_EDITUSER);
            }
        });
        mResultAdapter.setItemClickListener(new UserManageRvAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(mContext, EditUserInfoActivity.class);
                Bundle bundle = new Bundle();
                // Rows in the search list are looked up in listResult, not dataList, so the ids
                // match what is shown.
                bundle.putString("id", listResult.get(position).getId());
                intent.putExtras(bundle);
                startActivityForResult(intent, RQD_EDITUSER);
            }
        });


        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from search only swaps visibility; the old matches stay in listResult
                // until the next search.
                searchLayout.setVisibility(View.GONE);
                xRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        userManageTitle.setTitleClicksListener(new TitleWithEditText.OnTitleClickedListener() {
            @Override
            public void leftViewClick() {
                onBackPressed();
            }
            @Override
            public void rightViewClick() {
                // Opened for a result so that a successful add can refresh the list in
                // onActivityResult.
                Intent intent = new Intent(mContext, AddUserInfoActivity.class);
                startActivityForResult(intent, RQD_ADDUSER);
            }
            @Override
            public void searchReminderClick() {

                showUserSearchPopwin();

            }
        });
    }

    /**
     * Shows a progress dialog that cannot be cancelled, fetches every user by passing null for
     * start and size, and then opens the search popup over that full list. Matches picked in the
     * popup replace the main list with the result list, and an empty search switches back to the
     * main list. The dialog is dismissed on every path, after a 500 ms pause on success and on
     * failure.
     */
    private void showUserSearchPopwin() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        netError.setVisibility(View.GONE);
        progressDialog.show();

        // Built fresh for each popup, so every search works on a list fetched when the popup was
        // opened.
        final List<UserInfo> fullData = new ArrayList<>();

        ViseHttp.RETROFIT().create(AuthService.class)
                .getAllUsers(HuaJieApplition.uId,HuaJieApplition.pwd,null,null)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<GetAllViewableUserResponse>() {
                    @Override
                    public void onSuccess(GetAllViewableUserResponse data) {
                        if (data != null && data.getHead().getCode()==0) {
                            List<UserInfo> listData = data.getListData();

                            fullData.addAll(listData);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();

                            UserSearchPopwin userSearchPopwin = new UserSearchPopwin(UserManageActivity.this, fullData,
                                    new UserSearchPopwin.OnUserSearchPopListener() {
                                        @Override
                                        public void onSearchClicked(List<UserInfo> searchResult) {
                                            // A null or empty result shows the main list again and
                                            // drops the previous matches.
                                            if (searchResult == null || searchResult.size() == 0) {
                                                searchLayout.setVisibility(View.GONE);
                                                xRecyclerView.setVisibility(View.VISIBLE);
                                                listResult.clear();
                                            } else {
                                                listResult.clear();
                                                listResult.addAll(searchResult);
                                                mResultAdapter.notifyDataSetChanged();
                                                xRecyclerView.setVisibility(View.GONE);
                                                searchLayout.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    });
                            // The popup is anchored at the bottom of the window, and the keyboard
                            // is then opened for typing.
                            userSearchPopwin.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                            openKeyboard();
                        }else {
                            // A non-zero code only closes the dialog; no popup opens and no error
                            // panel is shown.
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                        // Showing the panel here also makes onResume start a refresh of the main
                        // list.
                        netError.setVisibility(View.VISIBLE);
                    }
                }));



    }

    private void openKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so it opens the keyboard only if it was
        // hidden.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns without RESULT_OK leave the list unchanged.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case RQD_ADDUSER:
                    Logger.d("OnActivityResult in UserManageActivity");
                    // The intent is read without a null check, so the add screen must return one;
                    // only "result" set to true shows the toast and refreshes.
                    boolean result = data.getBooleanExtra("result", false);
                    if(result){
                        Toast.makeText(mContext, getString(R.string.add_successful), Toast.LENGTH_SHORT).show();
                        xRecyclerView.setRefreshing(true);
                    }
                    break;
                case RQD_EDITUSER:
                    // Any OK return from the edit screen reloads from the first page.
                    xRecyclerView.setRefreshing(true);
                    break;

            }
        }
    }

    /**
     * Only the constant itself is compared; the int passed to each constant is not read in this
     * class.
     */
    private enum Mode {
        REFRESH(0),
        LOAD_MORE(1);
        private int value;

        Mode(int value) {
            this.value = value;
        }
    }

}
