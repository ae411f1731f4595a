package com.f.xbnlkjdxcbs.activity;

import android.os.Bundle;

/** Hosts SoftAboutFragment, as KindsFragmentActivity hosts the fragments it is given. */
public class SoftAboutActivity extends KindsFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fgname", "SoftAboutFragment");
        super.onCreate(savedInstanceState);
    }
}
