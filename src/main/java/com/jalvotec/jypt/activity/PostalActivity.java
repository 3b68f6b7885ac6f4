/*
 * Withdrawal form that first loads the user's profile to show the balance and prefill the payout
 * account and method. On submit it posts the amount, the account and the method code to the income
 * endpoint. The radio buttons set type to 0, 1 or 2, the profile load may also set it, and postal
 * reads it at submit time. A successful submit closes the screen, and the action-bar right text
 * opens the withdrawal history.
 */
package com.jalvotec.jypt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gang.glib.utils.SharedUtils;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.bean.UserDataBean;

import java.util.HashMap;
import java.util.Map;

public class PostalActivity extends BaseActivity implements View.OnClickListener{


    protected TextView tvMoney;
    protected EditText etMoney;
    protected RadioButton rbWx;
    protected RadioButton rbZfb;
    protected RadioButton rbBank;
    protected EditText etAccount;
    protected TextView btnOk;
    /**
     * Payout method code sent as type: 0 for rb_wx, 1 for rb_zfb, 2 for rb_bank. The default of 0
     * matches rb_wx.
     */
    String type = "0";

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionbar.setCenterText("提现");
        actionbar.setRightText("提现记录", new View.OnClickListener() {
            @Override public void onClick(View view) {
                startActivity(PostalHistoryActivity.class);
            }
        });
        // The layout is set after the action-bar calls and before initView looks up its views.
        super.setContentView(R.layout.activity_postal);
        initView();
        getData();
    }

    /**
     * Only taps on the radio buttons change type here; setChecked in the profile callback does not
     * reach this listener.
     */
    @Override public void onClick(View view) {
        if(view.getId() == R.id.rb_wx){
            type = "0";
        }else if(view.getId() == R.id.rb_zfb){
            type = "1";
        }else if(view.getId() == R.id.rb_bank){
            type = "2";
        }else if(view.getId() == R.id.btn_ok){
            postal();
        }
    }
    private void initView() {
        tvMoney = findViewById(R.id.tv_money);
        etMoney = findViewById(R.id.et_money);
        rbWx = findViewById(R.id.rb_wx);
        rbWx.setOnClickListener(this);
        rbZfb = findViewById(R.id.rb_zfb);
        rbZfb.setOnClickListener(this);
        rbBank = findViewById(R.id.rb_bank);
        rbBank.setOnClickListener(this);
        etAccount = findViewById(R.id.et_account);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }

    private void postal() {
        // Both fields must be non-blank after trimming. The amount is sent as the typed text, with
        // no numeric check in this method.
        if(etMoney.getText().toString().trim().equals("")){
            showToast("请输入提现金额");
            return;
        }
        if(etAccount.getText().toString().trim().equals("")){
            showToast("请输入提现账号");
            return;
        }
        Map<String,String> par = new HashMap<>();
        par.put("type",type);
        par.put("amount",etMoney.getText().toString().trim());
        par.put("account",etAccount.getText().toString().trim());
        new InternetRequestUtils(this).post(par, "http://backend.example/api/v1.user/income", new InternetRequestUtils.ApiResult() {
            @Override public void onErrors(int status, String msg) {
                showToast(msg);
            }
            @Override public void onSuccess(String content) {
                showToast("提交成功");
                PostalActivity.this.finish();
            }
        });
    }
    private void getData() {
        HashMap<String, String> par = new HashMap<>();
        new InternetRequestUtils(this).post(par, "http://backend.example/api/v1.user/personal", new InternetRequestUtils.ApiResult() {
            @Override public void onErrors(int status, String msg) {
                showToast(msg);
            }

            @Override public void onSuccess(String content) {
                UserDataBean.DataBean data = new Gson().fromJson(content, UserDataBean.class).getData();
                tvMoney.setText(data.getBalance());


                // Loading the balance also caches nickname, avatar and real name in shared storage
                // under the keys nickname, head and ver.
                SharedUtils.saveData(PostalActivity.this, "nickname", data.getNickname());
                SharedUtils.saveData(PostalActivity.this, "head", data.getHeadimg());
                SharedUtils.saveData(PostalActivity.this, "ver", data.getRealname());
                etAccount.setText(data.getIncome_account());
                // An income type of -1 also checks rb_wx. In that case type keeps its default 0,
                // matching the checked button.
                rbWx.setChecked(data.getIncome_type().equals("0") ||data.getIncome_type().equals("-1"));
                rbZfb.setChecked(data.getIncome_type().equals("1"));
                rbBank.setChecked(data.getIncome_type().equals("2"));
                // keep the submitted type in line with the preselected option
                if(data.getIncome_type().equals("1") || data.getIncome_type().equals("2")){
                    type = data.getIncome_type();
                }
            }
        });
    }
}
