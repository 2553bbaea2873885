/*
 * Shows the station owner's name and phone, and shows the transfer button only when the logged-in
 * user's id equals the owner id. initData may run before or after the view exists: it always
 * stores the values, and it updates the widgets only once they have been created.
 */
package com.evdalor.app.fragment.manageStation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.ManageStationActivity;
import com.evdalor.app.fragment.BaseFragment;

public class StationHostFragment extends BaseFragment {

    /**
     * These defaults are shown until initData supplies the owner's details.
     */
    private String ownerId = "";
    private String ownerName = "xxx";
    private String ownerTel = "13xxxxxxxxx";

    private TextView tvHostName;
    private TextView tvHostPhone;
    private Button transBtn;

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_station_host, null);

        tvHostName = rootView.findViewById(R.id.host_name);
        tvHostPhone = rootView.findViewById(R.id.host_phone);
        transBtn = rootView.findViewById(R.id.trans_btn);

        // The comparison is made on HuaJieApplition.uId, so a null logged-in user id would throw
        // here.
        if (HuaJieApplition.uId.equals(ownerId)) {
            transBtn.setVisibility(View.VISIBLE);
        } else {
            transBtn.setVisibility(View.GONE);
        }
        tvHostName.setText(ownerName);
        tvHostPhone.setText(ownerTel);

        transBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ManageStationActivity) getActivity()).goTransferStation();
            }
        });

    }

    public void initData(String ownerId, String ownerName, String ownerTel) {
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.ownerTel = ownerTel;

        // transBtn is set only when the view is created; if it is still null, createViewIsNull
        // will apply the stored values later.
        if (transBtn != null) {
            if (HuaJieApplition.uId.equals(this.ownerId)) {
                transBtn.setVisibility(View.VISIBLE);
            } else {
                transBtn.setVisibility(View.GONE);
            }
            tvHostName.setText(this.ownerName);
            tvHostPhone.setText(this.ownerTel);
        }

    }

}
