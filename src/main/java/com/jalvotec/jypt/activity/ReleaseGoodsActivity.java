/*
 * Runs a screen for publishing either a goods listing or a stall listing. The user picks the
 * listing kind in a bottom dialog, then picks a category or stall from grids filled by a server
 * request. The user then enters a title and description and picks and reorders up to nine images.
 * Publishing validates the form, uploads the images, joins the returned file ids with commas and
 * posts the listing with draft set to "0". Leaving a filled form offers to save it as a draft
 * through the same upload-then-post path with draft set to "1".
 */
package com.jalvotec.jypt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.gang.glib.utils.CheckImageUtils;
import com.gang.glib.utils.KeyboardUtils;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.base.RBaseTouchAdapter;
import com.jalvotec.jypt.bean.FilesBean;
import com.jalvotec.jypt.bean.FlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseGoodsActivity extends BaseActivity implements View.OnClickListener {

    protected RecyclerView imageList;
    protected TextView btnGoodsType;
    protected RecyclerView twList;
    protected TextView btnRelease;
    /**
     * Adapter for the picked images; setAdapter builds a new one each time mediaList is replaced.
     */
    RBaseTouchAdapter<LocalMedia> adapter;
    /**
     * Kept so that the previous helper can be detached from imageList before setAdapter attaches a
     * new one.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Picked images; empty at start and replaced whole by each picker result.
     */
    List<LocalMedia> mediaList;
    protected RecyclerView cateList;
    protected EditText etContent;
    /**
     * Stall and category lists stay null until the category request succeeds, and onClick uses a
     * null category to decide whether to retry the request.
     */
    List<FlBean.DataBean.StallBean> stall;
    List<FlBean.DataBean.CategoryBean> category;
    RBaseAdapter<String> typeAdapter;

    /**
     * Rebuilt with the two kind labels each time the kind dialog opens.
     */
    List<String> typeData;
    protected EditText etTitle;
    RBaseTouchAdapter<FlBean.DataBean.StallBean> stallAdapter;
    RBaseAdapter<FlBean.DataBean.CategoryBean> listAdapter;
    /**
     * Id of the chosen stall, or "" when none is chosen; the stall grid compares it with each item
     * to draw the highlight.
     */
    String stallId = "";
    /**
     * Id of the chosen goods category, or "" when none; kept apart from stallId, so switching the
     * kind keeps both choices but upGoods sends only the one that matches the kind.
     */
    String categoryId = "";
    /**
     * Listing kind as a string: "" until chosen, "0" for goods and "1" for stall, taken from the
     * row position in the kind dialog.
     */
    String type = "";
    protected TextView num;
    AlertDialog dialog;
    Dialog tipDialog;
    protected LinearLayout ll;
    protected TextView tvType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_release);
        initView();
        getType();
        actionbar.setCenterText("发布");
        // Asks before leaving only when images, title and description are all filled; with images
        // and a description but an empty title, for example, the screen closes at once and nothing
        // is saved.
        actionbar.setLeftText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaList != null && mediaList.size() > 0 && !etTitle.getText().toString().equals("") && !etContent.getText().toString().equals("")) {
                    showTip();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The category request may not have finished or may have failed, so a null list starts
            // it again instead of opening the dialog.
            case R.id.btn_goods_type:
                KeyboardUtils.hideKeyboard(btnGoodsType);
                if (category == null) {
                    getType();
                } else {
                    showCatePopupWindow();
                }
                break;
            case R.id.btn_release:
                // Checks run in a fixed order and stop at the first failure: kind, then category
                // or stall as the kind needs, title, description, images. Only the first problem
                // is shown.
                if (type.equals("")) {
                    showToast("请选择发布类型");
                    return;
                }
                if (categoryId.equals("") && type.equals("0")) {
                    showToast("请选择商品分类");
                    return;
                }
                if (stallId.equals("") && type.equals("1")) {
                    showToast("请选择摊位分类");
                    return;
                }
                if (etTitle.getText().toString().equals("")) {
                    showToast("请输入商品标题");
                    return;
                }
                if (etContent.getText().toString().equals("")) {
                    showToast("请输入商品描述");
                    return;
                }
                if (mediaList == null || mediaList.size() < 1) {
                    showToast("请选择商品图片");
                    return;
                }
                // Publishing is two requests in a row: upFile uploads the images, and only its
                // success callback posts the listing.
                upFile();
                break;
        }
    }

    private void initView() {
        etContent = findViewById(R.id.et_content);
        imageList = findViewById(R.id.image_list);
        btnGoodsType = findViewById(R.id.btn_goods_type);
        btnGoodsType.setOnClickListener(this);
        twList = findViewById(R.id.tw_list);
        btnRelease = findViewById(R.id.btn_release);
        btnRelease.setOnClickListener(this);
        cateList = findViewById(R.id.cate_list);
        etTitle = findViewById(R.id.et_title);
        num = findViewById(R.id.num);
        ll = findViewById(R.id.ll);
        tvType = findViewById(R.id.tv_type);
        mediaList = new ArrayList<>();
        // Images use three columns; the stall and category grids use four.
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        twList.setLayoutManager(new GridLayoutManager(this, 4));
        cateList.setLayoutManager(new GridLayoutManager(this, 4));
        // Nested scrolling is turned off so these grids scroll with the outer page rather than on
        // their own.
        imageList.setNestedScrollingEnabled(false);
        twList.setNestedScrollingEnabled(false);
        cateList.setNestedScrollingEnabled(false);
        // Must run after mediaList is created, because the adapter is built around that list.
        setAdapter();
    }

    /**
     * Fetches categories and stalls in one request and builds both selection grids from the
     * result. On failure only a toast is shown and category stays null.
     */
    private void getType() {
        HashMap<String, String> map = new HashMap<>();
        InternetRequestUtils requestUtils = new InternetRequestUtils(this);
        requestUtils.post(map, "http://store.example/api/v1.goods/category", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String json) {
                FlBean bean = new Gson().fromJson(json, FlBean.class);
                FlBean.DataBean data = bean.getData();
                category = data.getCategory();
                stall = data.getStall();
                // Each cell is highlighted when its id equals stallId. A tap stores the id and
                // redraws the whole grid, which moves the highlight and clears it from the cell
                // chosen before.
                stallAdapter = new RBaseTouchAdapter<FlBean.DataBean.StallBean>(R.layout.item_stall, stall) {
                    @Override
                    protected void convert(BaseViewHolder helper, FlBean.DataBean.StallBean item) {
                        helper.setText(R.id.tv_tw_type, item.getName());
                        RoundTextView textView = helper.getView(R.id.tv_tw_type);
                        textView.getDelegate().setBackgroundColor(Color.parseColor(stallId.equals(item.getId()) ? "#f0d9d9" : "#f5f5f5"));
                        textView.getDelegate().setStrokeColor(Color.parseColor(stallId.equals(item.getId()) ? "#ef3636" : "#989898"));
                        helper.setTextColor(R.id.tv_tw_type, Color.parseColor(stallId.equals(item.getId()) ? "#ef3636" : "#989898"));
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                stallId = item.getId();
                                stallAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                twList.setAdapter(stallAdapter);
                // Same single-choice highlight as the stall grid, keyed on categoryId.
                listAdapter = new RBaseAdapter<FlBean.DataBean.CategoryBean>(R.layout.item_stall, category) {
                    @Override
                    protected void convert(BaseViewHolder helper, FlBean.DataBean.CategoryBean item) {
                        helper.setText(R.id.tv_tw_type, item.getName());
                        RoundTextView textView = helper.getView(R.id.tv_tw_type);
                        textView.getDelegate().setBackgroundColor(Color.parseColor(categoryId.equals(item.getId()) ? "#f0d9d9" : "#f5f5f5"));
                        textView.getDelegate().setStrokeColor(Color.parseColor(categoryId.equals(item.getId()) ? "#ef3636" : "#989898"));
                        helper.setTextColor(R.id.tv_tw_type, Color.parseColor(categoryId.equals(item.getId()) ? "#ef3636" : "#989898"));
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                categoryId = item.getId();
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                cateList.setAdapter(listAdapter);
            }
        });
    }

    /**
     * Builds the image adapter around the current mediaList, attaches drag-to-reorder, and adds
     * the add-image tile when there is room. It is called again after each picker result because
     * mediaList then points to a new list.
     */
    private void setAdapter() {
        adapter = new RBaseTouchAdapter<LocalMedia>(R.layout.item_image, mediaList) {
            @Override
            protected void convert(BaseViewHolder helper, LocalMedia item) {
                ImageView iv = helper.getView(R.id.iv_image);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Shows the compressed file first, then the cropped file, and the original path
                // only when neither exists.
                if (item.isCompressed()) {
                    Glide.with(ReleaseGoodsActivity.this).load(item.getCompressPath()).apply(new RequestOptions()).into(iv);
                } else if (item.isCut()) {
                    Glide.with(ReleaseGoodsActivity.this).load(item.getCutPath()).apply(new RequestOptions()).into(iv);
                } else {
                    Glide.with(ReleaseGoodsActivity.this).load(item.getPath()).apply(new RequestOptions()).into(iv);
                }
                // Shows the close icon on each picked-image cell.
                helper.setGone(R.id.iv_close, true);
                helper.getView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the image at this cell's position and updates the counter. The
                        // add tile is put back if it is missing, so after deleting from a full set
                        // of nine the user can add again.
                        mediaList.remove(helper.getLayoutPosition());
                        adapter.notifyItemRemoved(helper.getLayoutPosition());
                        num.setText("上传图片（" + mediaList.size() + "/9）");

                        if (adapter.getFooterLayoutCount() < 1) {
                            adapter.addFooterView(getFoot());
                        }
                    }
                });
            }
        };

        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        // Without detaching, a second helper would also handle touches on imageList after each
        // rebuild.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(imageList);
        OnItemDragListener listener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        };
        // Drag starts on a long press of the cell's root view and moves the item within the
        // adapter's list.
        adapter.enableDragItem(itemTouchHelper, R.id.root_view, true);
        adapter.setOnItemDragListener(listener);
        // The add tile appears only below nine images. With nine picked there is no footer until
        // one is removed.
        if (mediaList.size() < 9) {
            adapter.addFooterView(getFoot());
        }
        // Lays out the footer as a grid cell, so the add tile sits beside the images instead of on
        // its own row.
        adapter.setFooterViewAsFlow(true);

        imageList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result replaces the list; a cancelled pick keeps the current
        // images.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    mediaList = PictureSelector.obtainMultipleResult(data);
                    num.setText("上传图片（" + mediaList.size() + "/9）");
                    setAdapter();
                    break;
            }
        }
    }

    /**
     * Opens a bottom dialog with two rows. Row 0 selects goods and shows the category grid; row 1
     * selects stall and shows the stall grid. Picking a row also reveals the section that holds
     * those grids.
     */
    private void showCatePopupWindow() {
        typeData = new ArrayList<>();
        typeData.add("商品");
        typeData.add("摊位");
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.lsit_layout, null);
        RecyclerView list = view.findViewById(R.id.item_list);
        list.setLayoutManager(new GridLayoutManager(this, 1));
        typeAdapter = new RBaseAdapter<String>(R.layout.item_cate, typeData) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_cate_name, item);
            }
        };
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row index becomes the kind string, so position 0 gives "0" and position 1
                // gives "1".
                type = position + "";
                btnGoodsType.setText(position == 0 ? "发布商品" : "发布摊位");
                tvType.setText(position == 0 ? "请选择商品分类" : "请选择摊位");
                ll.setVisibility(View.VISIBLE);
                cateList.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                twList.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                dialog.dismiss();
            }
        });
        list.setAdapter(typeAdapter);
        Window window = dialog.getWindow();
        //设置窗口的布局(自定义布局)
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置显示的位置
        window.setGravity(Gravity.BOTTOM);
        //设置横向全屏
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Confirms leaving with a filled form. Cancel discards it and closes the screen; commit saves
     * it as a draft.
     */
    private void showTip() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                finish();
            }
        });
        inflate.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                // A draft with images uploads them first. Without images it posts straight away
                // with an empty image list.
                if (mediaList != null && mediaList.size() > 0) {
                    upDraftFile();
                } else {
                    upDraftGoods("");
                }
            }
        });
        // tipDialog is assigned here, before either button can be pressed, so the click handlers can
        // dismiss it.
        tipDialog = DialogUIUtils.showCustomAlert(this, inflate, Gravity.CENTER).show();
    }

    /**
     * Uploads every picked image and joins the returned file ids, each followed by a comma. Ids 12
     * and 15 give "12,15,", and upGoods removes the last comma.
     */
    private void upFile() {
        InternetRequestUtils requestUtils = new InternetRequestUtils(this);
        requestUtils.post(null, mediaList, "http://store.example/api/v1.goods/addsell_img", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String json) {
                FilesBean filesBean = new Gson().fromJson(json, FilesBean.class);
                List<FilesBean.DataBean.FilelistBean> filelist = filesBean.getData().getFilelist();
                String fileIds = "";
                for (int i = 0; i < filelist.size(); i++) {
                    fileIds += (filelist.get(i).getFileid() + ",");
                }
                upGoods(fileIds);
            }
        });
    }

    /**
     * Posts the listing with draft "0". Only the id field that matches the kind is sent. When type
     * is "" neither category_id nor stall_id is added.
     */
    private void upGoods(String fileIds) {
        Map<String, String> map = new HashMap<>();
        map.put("title", etTitle.getText().toString().trim());
        map.put("content", etContent.getText().toString().trim());
        if (type.equals("0")) {
            map.put("category_id", categoryId);
        } else if (type.equals("1")) {
            map.put("stall_id", stallId);
        }
        // Removes the one trailing comma, so "12,15," becomes "12,15". An empty string is sent as
        // it is.
        if (fileIds.endsWith(",")) {
            map.put("images", fileIds.substring(0, fileIds.length() - 1));
        } else {
            map.put("images", fileIds);
        }
        map.put("draft", "0");
        InternetRequestUtils requestUtils = new InternetRequestUtils(this);
        requestUtils.post(map, "http://store.example/api/v1.goods/addsell", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String json) {
                // The screen closes only after the server confirms, so after a failure the form
                // stays filled for another try.
                showToast("发布成功");
                finish();
            }
        });
    }

    /**
     * Same upload as upFile, but its result goes to upDraftGoods.
     */
    private void upDraftFile() {
        InternetRequestUtils requestUtils = new InternetRequestUtils(this);
        requestUtils.post(null, mediaList, "http://store.example/api/v1.goods/addsell_img", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String json) {
                FilesBean filesBean = new Gson().fromJson(json, FilesBean.class);
                List<FilesBean.DataBean.FilelistBean> filelist = filesBean.getData().getFilelist();
                String fileIds = "";
                for (int i = 0; i < filelist.size(); i++) {
                    fileIds += (filelist.get(i).getFileid() + ",");
                }
                upDraftGoods(fileIds);
            }
        });
    }

    /**
     * Same request body as upGoods except draft is "1". It can run before any kind is chosen, and
     * then neither id field is sent.
     */
    private void upDraftGoods(String fileIds) {
        Map<String, String> map = new HashMap<>();
        map.put("title", etTitle.getText().toString().trim());
        map.put("content", etContent.getText().toString().trim());
        if (type.equals("0")) {
            map.put("category_id", categoryId);
        } else if (type.equals("1")) {
            map.put("stall_id", stallId);
        }
        if (fileIds.endsWith(",")) {
            map.put("images", fileIds.substring(0, fileIds.length() - 1));
        } else {
            map.put("images", fileIds);
        }
        map.put("draft", "1");
        InternetRequestUtils requestUtils = new InternetRequestUtils(this);
        requestUtils.post(map, "http://store.example/api/v1.goods/addsell", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(String json) {
                // Closes the screen after the draft is saved. On failure the screen stays open
                // with a toast.
                showToast("保存成功");
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the same filled-form test as the cancel button. Returning true consumes the
        // key, so the screen stays open while the dialog shows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaList != null && mediaList.size() > 0 && !etTitle.getText().toString().equals("") && !etContent.getText().toString().equals("")) {
                showTip();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates a fresh add-image tile each time it is called, so a removed footer can be added
     * again. A tap opens the image picker with the current list.
     */
    private View getFoot() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_image, null);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckImageUtils.checkImg(ReleaseGoodsActivity.this, mediaList);
            }
        });
        return inflate;
    }
}
