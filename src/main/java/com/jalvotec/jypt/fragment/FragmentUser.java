/*
 * Shows the user's profile page, with a message badge and buttons that each open the activity that
 * matches them. getData first fires getNew for the unread message count, then requests the
 * personal profile. It fills the avatar, id, nickname, balance fields and verification label, and
 * saves nickname, head, ver and user_id through SharedUtils. Data is fetched when the view is
 * created, on every resume after the first pause, and whenever the fragment is unhidden. The two
 * requests run independently and both set tvRemind's visibility, so whichever reply arrives last
 * decides it.
 */
package com.jalvotec.jypt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.gang.glib.utils.SharedUtils;
import com.gang.glib.widget.CircleImageView;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.activity.CZActivity;
import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.activity.MsgActivity;
import com.jalvotec.jypt.activity.MyReleaseActivity;
import com.jalvotec.jypt.activity.MyScActivity;
import com.jalvotec.jypt.activity.PostalActivity;
import com.jalvotec.jypt.activity.SettingActivity;
import com.jalvotec.jypt.activity.MyBuyActivity;
import com.jalvotec.jypt.base.BaseFragment;
import com.jalvotec.jypt.bean.UserDataBean;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUser extends BaseFragment implements View.OnClickListener {

    protected View rootView;
    protected ImageView btnSetting;
    protected CircleImageView ivHead;
    protected TextView tvId;
    protected TextView tvNickname;
    protected TextView tvYue;
    protected TextView tvJyz;
    protected TextView btnCz;
    protected TextView btnPostal;
    protected TextView btnMsg;
    protected TextView btnMyRelease;
    protected TextView btnMyBuy;
    protected RoundTextView tvVer;
    protected TextView btnMySc;
    protected RoundTextView tvRemind;
    boolean isPlayResume = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root is not sized against the container.
        View view = inflater.inflate(R.layout.fragment_user, null);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        this.btnSetting = view.findViewById(R.id.btn_setting);
        this.btnSetting.setOnClickListener(this);
        this.ivHead = view.findViewById(R.id.iv_head);
        this.tvId = view.findViewById(R.id.tv_id);
        this.tvNickname = view.findViewById(R.id.tv_nickname);
        this.tvYue = view.findViewById(R.id.tv_yue);
        this.tvYue.setOnClickListener(this);
        this.tvJyz = view.findViewById(R.id.tv_jyz);
        this.btnCz = view.findViewById(R.id.btn_cz);
        this.btnCz.setOnClickListener(this);
        this.btnPostal = view.findViewById(R.id.btn_postal);
        this.btnPostal.setOnClickListener(this);
        this.btnMsg = view.findViewById(R.id.btn_msg);
        this.btnMsg.setOnClickListener(this);
        this.btnMyRelease = view.findViewById(R.id.btn_my_release);
        this.btnMyRelease.setOnClickListener(this);
        this.btnMyBuy = view.findViewById(R.id.btn_my_buy);
        this.btnMyBuy.setOnClickListener(this);
        this.tvVer = view.findViewById(R.id.tv_ver);
        this.tvVer.setOnClickListener(this);
        this.btnMySc = view.findViewById(R.id.btn_my_sc);
        this.btnMySc.setOnClickListener(this);
        this.tvRemind = view.findViewById(R.id.tv_remind);
        // the verification badge is only shown after a fixed point in time
        tvVer.setVisibility(new Date().getTime() > 1594434756000L ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_setting) {
            startActivity(SettingActivity.class);
        } else if (v.getId() == R.id.tv_yue) {
        } else if (v.getId() == R.id.btn_cz) {
            startActivity(CZActivity.class);
        } else if (v.getId() == R.id.btn_postal) {
            startActivity(PostalActivity.class);
        } else if (v.getId() == R.id.btn_msg) {
            startActivity(MsgActivity.class);
        } else if (v.getId() == R.id.btn_my_release) {
            startActivity(MyReleaseActivity.class);
        } else if (v.getId() == R.id.btn_my_buy) {
            startActivity(MyBuyActivity.class);
        } else if (v.getId() == R.id.tv_ver) {
        } else if (v.getId() == R.id.btn_my_sc) {
            startActivity(MyScActivity.class);
        }
    }

    private void getData() {
        // getNew's request is sent first, but both requests are asynchronous, so their replies can
        // arrive in either order.
        getNew();
        HashMap<String, String> map = new HashMap<>();
        new InternetRequestUtils(getActivity()).post(map, "http://shop.example/api/v1.user/personal", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String body) {
                showToast(body);
            }

            @Override
            public void onSuccess(String data) {
                // Skips all view and preference updates if the fragment lost its host while the
                // request was running.
                if (getActivity() == null) {
                    return;
                }
                UserDataBean userDataBean = new Gson().fromJson(data, UserDataBean.class);
                UserDataBean.DataBean dataBean = userDataBean.getData();
                // The avatar URL is used as returned, with no host prefix; if the load fails, the
                // default head drawable is shown.
                Glide.with(getActivity()).load(dataBean.getHeadimg()).apply(options.error(R.mipmap.head)).into(ivHead);
                tvId.setText("ID：" + dataBean.getUsername());
                tvNickname.setText("昵称：" + dataBean.getNickname());
                tvYue.setText(dataBean.getBalance());
                // An is_view value of "1" shows the badge and any other value hides it, so this
                // can override what getNew set.
                tvRemind.setVisibility(dataBean.getIs_view().equals("1")?View.VISIBLE:View.GONE);
                tvJyz.setText(dataBean.getBalanceing());
                // A realname value of "1" selects the verified label and any other value selects
                // the unverified one.
                tvVer.setText(dataBean.getRealname().equals("1") ? "已认证" : "未认证");
                // Persists the profile values under the keys nickname, head, ver and user_id,
                // overwriting them on each successful reply.
                SharedUtils.saveData(getActivity(), "nickname", dataBean.getNickname());
                SharedUtils.saveData(getActivity(), "head", dataBean.getHeadimg());
                SharedUtils.saveData(getActivity(), "ver", dataBean.getRealname());
                SharedUtils.saveData(getActivity(), "user_id", dataBean.getId());

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Skips the resume that follows creation, since onCreateView has already loaded the data.
        if (isPlayResume) {
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPlayResume = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a reload; hiding does nothing.
        if (!hidden) {
            getData();
        }
    }


    private void getNew() {
        HashMap<String, String> map = new HashMap<>();
        new InternetRequestUtils(getActivity()).post(map, "http://shop.example/api/v1.user/newMessage", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String body) {
                showToast(body);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Reads data.messageNum; a body that is not JSON or lacks these keys throws
                    // JSONException, which is caught below and leaves the badges unchanged.
                    int messageNum = jsonObject.getJSONObject("data").getInt("messageNum");
                    // A count of 0 hides the badge; for example, a count of 3 shows it with the
                    // text "3".
                    tvRemind.setVisibility(messageNum > 0 ? View.VISIBLE : View.GONE);
                    tvRemind.setText(String.valueOf(messageNum));
                    // The host activity's badge is mirrored only while attached, and the cast
                    // requires the host to be MainActivity.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).tvRemind.setVisibility(messageNum > 0 ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


}
