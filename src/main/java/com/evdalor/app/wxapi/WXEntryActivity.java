/*
 * Receives the SDK's callback intent and tells the user how the request ended. Both onCreate and
 * onNewIntent pass the intent to the static api in StationDetailActivity, which dispatches to
 * onReq or onResp. That field must already be set, because it is dereferenced directly.
 */
package com.evdalor.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.StationDetailActivity;
import com.evdalor.app.util.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StationDetailActivity.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Maps the SDK error code to a string resource id, and any code other than the three
        // listed shows the unknown message. The log line prints the numeric id, not its text.
        int result = 0;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Logger.d("AAAA WeChatShare Result：" + result);
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        // The activity closes as soon as the result is shown.
        finish();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        StationDetailActivity.api.handleIntent(intent, this);
    }
}
