/*
 * Receives WeChat payment results. The launching intent and each later intent are handed to the
 * WeChat API, which calls back onResp. onResp turns the response into a PayResultBean, posts it on
 * the default EventBus and finishes the activity. The activity is registered on the EventBus from
 * onCreate until onDestroy.
 */
package com.jalvotec.jypt.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gang.glib.bean.PayResultBean;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
		Logger.e("12312132151--onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent means a later getIntent returns this one, not the launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
		Logger.e("12312132151--onNewIntent");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.e("12312132151--" +resp.getType()+resp.errStr+resp.transaction+resp.openId+resp.checkArgs()+"");
		resp.getType();
		// On success the bean is ("0", "success", success text).
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			EventBus.getDefault().post(new PayResultBean("0","success","支付成功"));
			finish();
		} else {
			Logger.e(resp.transaction+"errCode = "+resp.errCode);
			// For ERR_USER_CANCEL (-2) the bean is ("-2", "error", cancel text). For another code,
			// such as -1, the text is the failure message followed by -1.
			EventBus.getDefault().post(new PayResultBean(resp.errCode+"","error",resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL?"支付取消":"支付失败"+resp.errCode));
			finish();
		}


	}

	@Subscribe
	public void onPayResult(PayResultBean event) {

	}
}
