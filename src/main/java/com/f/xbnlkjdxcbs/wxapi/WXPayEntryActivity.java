/*
 * Receives WeChat's answer to a payment request. onCreate hands the launching intent to the WeChat
 * API with this screen as handler, then finishes at once. Only pay responses become an EventBus
 * event, carrying the response and "Success" when errCode is ERR_OK, otherwise "Fail"; requests
 * from WeChat are ignored.
 */
package com.f.xbnlkjdxcbs.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.f.xbnlkjdxcbs.entities.EventMessageEntity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：WeChat opens this screen with its answer to a PayReq; the paying screens get it as
 * EventMessageEntity "Success" (paid) or "Fail".
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
        // The screen shows nothing, so it closes at once; the result leaves only through the
        // posted event.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any non-zero errCode, a user cancel included, is reported as "Fail".
            EventBus.getDefault().post(new EventMessageEntity(resp, resp.errCode == BaseResp.ErrCode.ERR_OK ? "Success" : "Fail"));
        }
    }
}
