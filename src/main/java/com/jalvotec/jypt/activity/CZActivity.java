/*
 * Runs the balance top-up screen: the user picks a preset or custom amount and WeChat Pay or
 * Alipay, must tick the agreement box, and then an order is requested from the server and handed
 * to the chosen payment SDK. The payNum and payType fields are the shared state that the click,
 * text and focus listeners write and the submit path reads. An Alipay result comes back from a
 * worker thread through payHandler. A WeChat result arrives as an EventBus PayResultBean, which is
 * why registration happens in onCreate and removal in onDestroy. On a successful result of either
 * kind the activity finishes.
 */
package com.jalvotec.jypt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.gang.glib.bean.PayResult;
import com.gang.glib.bean.PayResultBean;
import com.gang.glib.utils.SharedUtils;
import com.gang.glib.widget.CircleImageView;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.bean.UserDataBean;
import com.jalvotec.jypt.bean.WxBean;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CZActivity extends BaseActivity implements View.OnClickListener {

    protected CircleImageView ivHead;
    protected TextView tvName;
    protected RadioButton cb10;
    protected RadioButton cb50;
    protected RadioButton cb300;
    protected RadioButton cb1000;
    protected RadioButton cbZdy;
    protected EditText etZdy;
    protected RadioButton rbWx;
    protected RadioButton rbZfb;
    protected TextView tvMoneyNum;
    protected CheckBox cbXieyi;
    protected TextView btnOk;
    protected TextView btnXieyi;
    InputMethodManager imm;

    /**
     * Selects the order path at submit: only the exact value "wx" goes to WeChat Pay, and every
     * other value falls through to Alipay.
     */
    String payType = "ali";
    /**
     * Amount sent as the "money" parameter, kept as text. The default matches the cb_10 preset. A
     * custom amount is copied here trimmed, so an empty custom field gives an empty string.
     */
    String payNum = "10";

    /**
     * Filled by authListener from the platform-info map; stays empty until an authorization
     * completes.
     */
    String openid = "";

    String headimg = "";
    String nickname = "";

    /**
     * Callback for the UMShare platform-info request in wxLogin. The progress dialog shown in
     * onStart is closed in every one of the three outcomes.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showProgressDialog();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            closeProgressDialog();
            Logger.e(data.toString());
            // Keys "openid", "iconurl" and "name" are read from the returned map; any key that is
            // absent leaves the field null rather than empty.
            openid = data.get("openid");
            headimg = data.get("iconurl");
            nickname = data.get("name");
            Logger.e(data.get("openid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            showToast("授权失败-" + t.getMessage());
            closeProgressDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            closeProgressDialog();
            showToast("用户取消");
        }
    };
    UMShareAPI mShareAPI;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_cz);
        actionbar.setCenterText("充值");
        actionbar.setRightText("充值记录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CzHistoryActivity.class);
            }
        });
        // Must pair with the unregister in onDestroy; onPayResult can only receive WeChat pay
        // results while this registration is active.
        EventBus.getDefault().register(this);
        initView();
        getData();
    }

    /**
     * Shared handler for the presets, payment radios, submit and agreement link. Each preset
     * branch sets payNum first and then clears focus from the custom field. Its focus listener
     * only changes payNum on gaining focus, so the preset value survives the focus loss.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cb_10) {
            payNum = "10";
            cbZdy.setChecked(false);
            cb10.setChecked(true);
            cb50.setChecked(false);
            cb300.setChecked(false);
            cb1000.setChecked(false);
            // Dropping focus lets the custom field's focus listener run again the next time the
            // user taps it. Without this, the field would keep focus and that listener would not
            // fire.
            etZdy.clearFocus();
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } else if (view.getId() == R.id.cb_50) {
            payNum = "50";
            cbZdy.setChecked(false);
            cb10.setChecked(false);
            cb50.setChecked(true);
            cb300.setChecked(false);
            cb1000.setChecked(false);
            etZdy.clearFocus();
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } else if (view.getId() == R.id.cb_300) {
            payNum = "300";
            cbZdy.setChecked(false);
            cb10.setChecked(false);
            cb50.setChecked(false);
            cb300.setChecked(true);
            cb1000.setChecked(false);
            etZdy.clearFocus();
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } else if (view.getId() == R.id.cb_1000) {
            payNum = "1000";
            cbZdy.setChecked(false);
            cb10.setChecked(false);
            cb50.setChecked(false);
            cb300.setChecked(false);
            cb1000.setChecked(true);
            etZdy.clearFocus();
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } else if (view.getId() == R.id.et_zdy) {

        } else if (view.getId() == R.id.rb_wx) {
            payType = "wx";
        } else if (view.getId() == R.id.rb_zfb) {
            payType = "ali";
        } else if (view.getId() == R.id.btn_ok) {
            // Submit is blocked until the agreement checkbox is ticked; otherwise only a toast is
            // shown and no request is made.
            if (cbXieyi.isChecked()) {
                if (payType.equals("wx"))
                    getWxPay();
                else
                    getAliPay();
            } else
                showToast("请先同意协议");
        } else if (view.getId() == R.id.btn_xieyi) {
            Intent intent = new Intent(this, FWBDetailActivity.class);
            intent.putExtra("title", "充值服务协议");
            startActivity(intent);
        }
        // Runs after every branch, including the payment-type and agreement clicks, so the
        // displayed amount is refreshed from payNum each time.
        tvMoneyNum.setText(payNum);
    }

    /**
     * Asks UMShare for the user's profile on the given platform with authorization forced on.
     * Results go to authListener, and completion relies on onActivityResult forwarding to
     * UMShareAPI.
     */
    private void wxLogin(SHARE_MEDIA platform) {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        mShareAPI = UMShareAPI.get(this);
        mShareAPI.setShareConfig(config);
        mShareAPI.getPlatformInfo(this, platform, authListener);
    }

    private void initView() {
        // Kept for hiding the soft keyboard when a preset amount is tapped.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        cb10 = findViewById(R.id.cb_10);
        cb10.setOnClickListener(this);
        cb50 = findViewById(R.id.cb_50);
        cb50.setOnClickListener(this);
        cb300 = findViewById(R.id.cb_300);
        cb300.setOnClickListener(this);
        cb1000 = findViewById(R.id.cb_1000);
        cb1000.setOnClickListener(this);
        cbZdy = findViewById(R.id.cb_zdy);
        etZdy = findViewById(R.id.et_zdy);
        etZdy.setOnClickListener(this);
        rbWx = findViewById(R.id.rb_wx);
        rbWx.setOnClickListener(this);
        rbZfb = findViewById(R.id.rb_zfb);
        rbZfb.setOnClickListener(this);
        tvMoneyNum = findViewById(R.id.tv_money_num);
        cbXieyi = findViewById(R.id.cb_xieyi);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnXieyi = findViewById(R.id.btn_xieyi);
        btnXieyi.setOnClickListener(this);

        // Keeps payNum and the displayed amount in step with every edit of the custom field. For
        // example, typing "25" sets payNum to "2" and then to "25".
        etZdy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!payNum.equals(etZdy.getText().toString().trim())) {
                    payNum = etZdy.getText().toString().trim();
                }
                tvMoneyNum.setText(payNum);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnXieyi.setText(Html.fromHtml("已阅读并同意<font color='#FF0000'>《充值服务协议》</font>,充值成功后，到账可能有一定延迟，请耐心等待。"));

        // Gaining focus switches the selection to the custom amount: payNum takes the field's
        // current text, the custom radio is checked and the four presets are cleared. Losing focus
        // only changes the hint colour and keeps whatever payNum was set by the preset click.
        etZdy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    payNum = etZdy.getText().toString().trim();
                    tvMoneyNum.setText(payNum);
                    etZdy.setHintTextColor(Color.WHITE);
                    cbZdy.setChecked(true);
                    cb10.setChecked(false);
                    cb50.setChecked(false);
                    cb300.setChecked(false);
                    cb1000.setChecked(false);
                }else
                    etZdy.setHintTextColor(Color.LTGRAY);
            }
        });
    }

    /**
     * Loads the user's profile with an empty parameter map, shows the avatar and name, and stores
     * both for later use.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        new InternetRequestUtils(this).post(map, "http://api.example/api/v1.user/personal", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                // The response is parsed as UserDataBean and only its data part is used.
                UserDataBean.DataBean bean = new Gson().fromJson(data, UserDataBean.class).getData();
                Glide.with(CZActivity.this).load(bean.getHeadimg())
                        .apply(options.error(R.mipmap.head)).into(ivHead);
                tvName.setText(bean.getNickname());
                // Saved under the keys "nickname" and "head" so the values remain available after
                // this screen closes.
                SharedUtils.saveData(CZActivity.this, "nickname", bean.getNickname());
                SharedUtils.saveData(CZActivity.this, "head", bean.getHeadimg());
            }
        });
    }

    /**
     * Asks the server to create a WeChat order for payNum; on success the returned signing fields
     * are passed on to openWXPay.
     */
    private void getWxPay() {
        Map<String, String> map = new HashMap<>();
        map.put("money", payNum);
        new InternetRequestUtils(this).post(map, "https://api.example/api/v1.recharge/wechatpay", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                WxBean.DataBean bean = new Gson().fromJson(data, WxBean.class).getData();
                // The argument order differs from the field order in the response: openWXPay takes
                // prepay id, partner id, nonce, timestamp, sign and then package.
                openWXPay(bean.getPrepayid(), bean.getPartnerid(), bean.getNoncestr(), bean.getTimestamp(),
                        bean.getSign(), bean.getPackageX());
            }
        });
    }

    /**
     * Asks the server to create an Alipay order for payNum. The "data" string in the response is
     * the order info handed to the Alipay SDK.
     */
    private void getAliPay() {
        Map<String, String> map = new HashMap<>();
        map.put("money", payNum);
        new InternetRequestUtils(this).post(map, "https://api.example/api/v1.recharge/alipay", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // orderInfo must be set before aliPay() runs, because the worker thread reads
                    // the field rather than receiving a parameter.
                    orderInfo = jsonObject.getString("data");
                    aliPay();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without a string "data" key ends up here and is reported as a
                    // failed payment.
                    showToast("支付失败");
                }
            }
        });
    }

    /**
     * Signed order string shared between getAliPay, which writes it, and the pay thread in aliPay,
     * which reads it.
     */
    String orderInfo = "";

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is posted to payHandler so that the toast and finish() happen on the main thread.
     */
    private void aliPay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(CZActivity.this);
                Map<String, String> payMap = aliPay.payV2(orderInfo, true);
                Message message = new Message();
                message.what = SDK_PAY_FLAG;
                message.obj = payMap;
                payHandler.sendMessage(message);
            }
        };
        new Thread(payRunnable).start();
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread. It handles only SDK_PAY_FLAG messages, whose obj is the map returned by payV2.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    result.getResult();
                    // Only result status "9000" is treated as success and closes the screen. Every
                    // other status, including a user cancel, shows the failure toast and logs the
                    // result.
                    if (TextUtils.equals(result.getResultStatus(), "9000")) {
                        showToast("支付成功");
                        CZActivity.this.finish();
                    } else {
                        showToast("支付失败");
                        Logger.e("支付失败" + result.toString());
                    }
                    break;
            }
        }
    };

    IWXAPI mWXApi;

    /**
     * Sends a pay request to the WeChat app. The same app id string is used to create the API
     * object, to register it and to stamp the request, and the remaining fields are copied
     * unchanged from the server's order. The outcome does not come back here but through
     * onPayResult.
     */
    public void openWXPay(String prepayId, String partnerId, String nonceStr, String timeStamp, String sign, String packageValue) {
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = packageValue;
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;
        mWXApi.sendReq(payReq);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the EventBus stops delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives WeChat pay outcomes from the EventBus. The message is always shown, and only code
     * "0" closes the screen.
     */
    @Subscribe
    public void onPayResult(PayResultBean bean) {
        showToast(bean.getMessage());
        if (bean.getCode().equals("0")) {
            CZActivity.this.finish();
        }
    }

    /**
     * Forwarding to UMShareAPI is what lets the authorization started in wxLogin reach
     * authListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
