package com.f.xbnlkjdxcbs.activity;

import android.os.Bundle;

/** Hosts LoginFragment, as KindsFragmentActivity hosts the fragments it is given. */
public class LoginActivity extends KindsFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fgname", "LoginFragment");
        super.onCreate(savedInstanceState);
    }
}
