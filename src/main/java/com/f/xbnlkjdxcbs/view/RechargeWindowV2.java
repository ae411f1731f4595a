/*
 * Shows a full-screen popup with the current user's balance and a back button that dismisses it.
 */
package com.f.xbnlkjdxcbs.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.UserManager;

public class RechargeWindowV2 extends PopupWindow {
    private View mView;
    private ListView listView;
    private TextView accountb;
    private ImageButton back;

    public RechargeWindowV2(final Activity context, AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.recharge_view, null);
        accountb = (TextView) mView.findViewById(R.id.tv_balance);
        // The balance is read from UserManager.currentUserInfo once, at construction. A user must
        // be set before this popup is built, and the text does not change while the popup stays
        // open.
        accountb.setText(UserManager.currentUserInfo.getBalance()+"虚拟币");
        back = (ImageButton) mView.findViewById(R.id.charge_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeWindowV2.this.dismiss();
            }
        });

        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both width and height match the parent, so this popup covers the whole window, unlike
        // the bottom sheets that wrap their content.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置可触
        this.setFocusable(true);
        //设置退出动画
        this.setAnimationStyle(R.style.AnimBottom);

    }
}
