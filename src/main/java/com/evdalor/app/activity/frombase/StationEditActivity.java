/*
 * Reuses the station-add page for editing: it reads stationId from the extras before
 * super.onCreate, and getWebViewURL fills that id into the edit URL template.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Bundle;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.util.Logger;

public class StationEditActivity extends StationAddActivity {
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            stationId = bundle.getInt("stationId", 0);
            Logger.d("......get id = "+stationId);
        }
        super.onCreate(savedInstanceState);
    
    }

    @Override
    protected String getWebViewURL() {
        // A missing "stationId" extra gives 0, so the template receives "0".
        return String.format(HuaJieApplition.WEB_VIEW_URL_STATION_EDIT, stationId.toString());
    }
}
