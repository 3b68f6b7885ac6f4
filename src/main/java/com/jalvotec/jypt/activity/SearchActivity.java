/*
 * Search entry screen: it shows hot keywords fetched from the server and the local search history,
 * and starts a search from typed text or a tapped tag. History lives in shared preferences as one
 * string under "history", with each entry followed by '|'; save appends to it and getHistory
 * splits it into the split field. Every way of searching opens SearchResultActivity with the query
 * in the "title" extra, records it through save, then finishes this screen. onCreate must call
 * initView before getData, because getData binds adapters and visibility on the views that
 * initView looks up.
 */
package com.jalvotec.jypt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gang.glib.utils.SharedUtils;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.bean.HotBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    protected ImageView btnClear;
    protected TagFlowLayout desc1;
    protected TextView btnOk;
    protected TagFlowLayout desc2;
    protected TextView tvHistory;
    protected TextView tvHot;
    /**
     * Backs the hot-tag flow layout desc2; tag click positions index into it.
     */
    List<String> hotWords;//热门搜索
    /**
     * Backs the history flow layout desc1, newest entry first and at most 8 entries.
     */
    List<String> historyWords;//历史搜索
    /**
     * Raw '|'-separated history tokens; getHistory fills this and getData reads it right after.
     */
    String[] split;
    protected EditText etContent;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setNoTitle();
        initView();
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v == btnClear) {
            etContent.setText("");
        } else if (v == btnOk) {
            if (etContent.getText().toString().equals("")) {
                finish();
            } else {
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("title",etContent.getText().toString().trim());
                startActivity(intent);
                // The query is saved after the result screen is started but before finish, while
                // this activity's context is still valid for SharedUtils.
                save(etContent.getText().toString().trim());
                finish();
            }
        }
    }


    private void initView() {
        desc1 = findViewById(R.id.desc1);
        desc2 = findViewById(R.id.desc2);
        etContent = findViewById(R.id.et_content);
        btnClear = findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(this);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        tvHistory = findViewById(R.id.tv_history);
        tvHot = findViewById(R.id.tv_hot);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button label in step with the empty check in onClick, so the user sees
                // cancel exactly when a tap would only close the screen.
                if (etContent.getText().toString().equals("")) {
                    btnOk.setText("取消");
                } else {
                    btnOk.setText("搜索");
                }
            }
        });

    }

    private void getData() {
        // The request is asynchronous, so the history section below is built right away without
        // waiting for the hot keywords.
        new InternetRequestUtils(this).post(null, "http://shop.example/api/v1.goods/hotsearch", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String err) {
                showToast(err);
            }

            @Override
            public void onSuccess(String result) {
                HotBean bean = new Gson().fromJson(result, HotBean.class);
                List<HotBean.DataBean> spec = bean.getData();
                hotWords = new ArrayList<>();
                // Each pass adds one keyword and rebinds desc2 to a new adapter and listener over
                // the growing list; after the last pass the adapter covers every keyword. An empty
                // data list leaves desc2 unbound.
                for (int i = 0; i < spec.size(); i++) {
                    hotWords.add(spec.get(i).getKeywords());
                    TagAdapter hotAdapter = new TagAdapter<String>(hotWords) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            RoundTextView tv = (RoundTextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_flow, desc2, false);
                            tv.setText(s);
                            return tv;
                        }

                    };
                    desc2.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
                            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                            intent.putExtra("title",hotWords.get(i));
                            startActivity(intent);
                            save(hotWords.get(i));
                            finish();
                            // Returning false leaves click handling to the layout; the activity is
                            // already finishing.
                            return false;
                        }
                    });
                    desc2.setAdapter(hotAdapter);
                }
            }
        });
        // Must run before the loop, which reads the split field that getHistory sets.
        getHistory();
        historyWords = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            // Skips blank tokens, such as the single empty token produced when nothing has been
            // stored yet.
            if (split[i].equals("")) {
                continue;
            }
            // Keeps only the 8 most recent entries by dropping the oldest from the front. For
            // example, stored tokens a..j (10 entries) leave c..j, and the reverse below gives j,
            // i, ..., c.
            if (historyWords.size() >= 8) {
                historyWords.remove(0);
            }
            historyWords.add(split[i]);
        }
        // Stored order is oldest first, so reversing shows the most recent search first.
        Collections.reverse(historyWords);
        TagAdapter historyAdapter = new TagAdapter<String>(historyWords) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                RoundTextView tv = (RoundTextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_flow, desc1, false);
                tv.setText(s);
                return tv;
            }

        };
        // Hides the history heading when no usable entries remain.
        if (historyWords == null || historyWords.size() < 1) {
            tvHistory.setVisibility(View.GONE);
        } else {
            tvHistory.setVisibility(View.VISIBLE);
        }
        desc1.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("title",historyWords.get(i));
                startActivity(intent);
                save(historyWords.get(i));
                finish();
                return false;
            }
        });
        desc1.setAdapter(historyAdapter);
    }

    private void save(String msg) {
        String data = SharedUtils.getData(this, "history");
        // The pipe is escaped because String.split takes a regex, where a bare '|' would match the
        // empty string.
        String[] split = data.split("\\|");
        for (int i = 0; i < split.length; i++) {
            // A query already in history is neither added again nor moved, so history keeps the
            // order of each term's first use.
            if (split[i].equals(msg)) {
                return;
            }
        }
        // Appends with a trailing separator, e.g. "a|b|" plus "c" becomes "a|b|c|"; split drops
        // the trailing empty token when read back.
        SharedUtils.saveData(this, "history", data + msg + "|");
    }

    private void getHistory() {
        String data = SharedUtils.getData(this, "history");
        this.split = data.split("\\|");
    }
}
