/*
 * Shows the app's version name with the build-type suffix removed, and offers a back button plus a
 * link that swaps the host to UserPrivacyFragment.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;

public class SoftAboutFragment extends Fragment implements OnClickListener {

    private TextView version;
    private KindsFragmentActivity kf;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException unless the fragment is attached to
        // KindsFragmentActivity.
        kf = (KindsFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.softaboutfragment, container, false);
        rootView.findViewById(R.id.softaboutback).setOnClickListener(this);
        version = (TextView) rootView.findViewById(R.id.version);
        // If the version lookup throws, the stack trace is printed and the TextView keeps its
        // layout text.
        try {
            version.setText(getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView.findViewById(R.id.userlis).setOnClickListener(this);
        return rootView;
    }

    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        String version = packInfo.versionName;
        // Strips ".debug" and ".release" wherever they appear; for example, "1.2.debug" becomes
        // "1.2".
        version = version.replace(".debug", "").replace(".release", "");
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.softaboutback:
                kf.onBackPressed();
                break;
            case R.id.userlis:
                // A new privacy fragment is created on each tap and passed to the host's
                // switchContent.
                kf.switchContent(new UserPrivacyFragment());
                break;
        }
    }
}
