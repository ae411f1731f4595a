/*
 * Shows a contact screen with the app's version name, stripped of build-type suffixes. The back
 * control calls the host's onBackPressed; onAttach casts the host to KindsFragmentActivity, so any
 * other host throws ClassCastException.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;

public class ContactFragment extends Fragment implements View.OnClickListener {
    private TextView version;
    private KindsFragmentActivity kindsActivity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        kindsActivity = (KindsFragmentActivity) activity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contactusfragment,container,false);
        view.findViewById(R.id.softaboutback).setOnClickListener(this);

        version = (TextView) view.findViewById(R.id.version);
        try {
            // A failed version lookup is caught, so the view is still returned with the layout's
            // own text.
            version.setText(getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        // 按当前应用的包名获取包信息，flags 为 0
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),
                0);
        // Each replace removes every occurrence of its suffix: a name ending in ".debug" or
        // ".release" loses it, and a name with neither comes back unchanged.
        return packInfo.versionName.replace(".debug", "").replace(".release", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.softaboutback:
                kindsActivity.onBackPressed();
                break;
        }
    }
}
