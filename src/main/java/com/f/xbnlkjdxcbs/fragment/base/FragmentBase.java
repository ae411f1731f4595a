/*
 * Base fragment that reads six payment and coupon switches from boolean resources in onCreate and
 * manages a single progress dialog. onResume sets isActivityShow and onStop clears it.
 * showProgress returns early while that flag is false, so no dialog opens after the fragment has
 * stopped. closeProgress dismisses the dialog and nulls it, so the next showProgress creates a
 * fresh one.
 */
package com.f.xbnlkjdxcbs.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.f.xbnlkjdxcbs.R;

import rmkj.lib.read.view.ProgressHUD;

public class FragmentBase extends Fragment {
    /**
     * Starts true, so showProgress works even before the first onResume.
     */
    protected boolean isActivityShow = true;
    public static final String TAG = "xxy";
    private ProgressHUD dialog;

    public boolean isWxPay, isAliPay, isXnbPay, isAliCPay, isWxCPay, isHaveCoupon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isHaveCoupon = getResources().getBoolean(R.bool.is_have_coupon);
        isWxPay = getResources().getBoolean(R.bool.is_wx_pay);
        isAliPay = getResources().getBoolean(R.bool.is_ali_pay);
        isXnbPay = getResources().getBoolean(R.bool.is_xnb_pay);
        isAliCPay = getResources().getBoolean(R.bool.is_alic_pay);
        isWxCPay = getResources().getBoolean(R.bool.is_wxc_pay);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityShow = true;
    }


    @Override
    public void onStop() {
        super.onStop();
        isActivityShow = false;
    }

    public void showProgress(String text) {
        if (!isActivityShow) {
            return;
        }
        // Reuses the existing dialog and only swaps its message, so repeated calls never stack
        // dialogs.
        if (dialog == null) {
            dialog = ProgressHUD.show(getActivity(), text, true, true, null);
        } else {
            dialog.setMessage(text);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
