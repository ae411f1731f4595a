/*
 * Builds a bottom popup that offers up to three payment rows and a cancel label, inflated from
 * popupwindow_paymentmode. The caller passes one click listener that all four views share, plus
 * three flags that decide which rows appear. Nothing in this class calls dismiss, so the caller's
 * listener has to close the popup.
 */
package com.f.xbnlkjdxcbs.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;

public class PaymentModeWindow extends PopupWindow {
  private View mView;
  private RelativeLayout weixin;
  private RelativeLayout alipay;
  private RelativeLayout xnbpay;
  private TextView cancle;


  /**
   * The flags arrive in the order alipay, weixin, xnb, which differs from the field order. A false
   * flag hides its row with GONE, so the remaining rows close up with no gap.
   */
  public PaymentModeWindow(Context context, View.OnClickListener clickListener, boolean alipay1,
                           boolean weixin1, boolean xnbpay1) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mView = LayoutInflater.from(context).inflate(R.layout.popupwindow_paymentmode, null);
    cancle = (TextView) mView.findViewById(R.id.tv_cancle_payment);
    weixin = (RelativeLayout) mView.findViewById(R.id.rl_weixin);
    alipay = (RelativeLayout) mView.findViewById(R.id.rl_alipay);
    xnbpay = (RelativeLayout) mView.findViewById(R.id.rl_xnb);

    // One listener serves every view, so it has to tell them apart from the clicked view, for
    // example by its id.
    cancle.setOnClickListener(clickListener);
    weixin.setOnClickListener(clickListener);
    alipay.setOnClickListener(clickListener);
    xnbpay.setOnClickListener(clickListener);

    if (alipay1) {
      alipay.setVisibility(View.VISIBLE);
    } else {
      alipay.setVisibility(View.GONE);
    }
    if (weixin1) {
      weixin.setVisibility(View.VISIBLE);
    } else {
      weixin.setVisibility(View.GONE);
    }
    if (xnbpay1) {
      xnbpay.setVisibility(View.VISIBLE);
    } else {
      xnbpay.setVisibility(View.GONE);
    }

    this.setContentView(mView);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    //设置可触
    this.setFocusable(true);
    //设置退出动画
    this.setAnimationStyle(R.style.AnimBottom);
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    this.setBackgroundDrawable(dw);
  }


}
