/*
 * Shows the about/contact screen with the app's version name and a back control. The version name
 * has ".debug" and ".release" removed, e.g. "1.2.debug" shows as "1.2".
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;

public class ContactActivity extends ActivityBase implements View.OnClickListener {

    private TextView version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactusfragment);
        findViewById(R.id.softaboutback).setOnClickListener(this);

        version = (TextView) this.findViewById(R.id.version);
        try {
            // If the package lookup throws, the exception is only printed and the version text
            // stays as the layout set it.
            version.setText(getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // 获取当前应用的包信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName.replace(".debug","").replace(".release","");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.softaboutback:
                onBackPressed();
                break;
        }
    }
}
