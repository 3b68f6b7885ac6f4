/*
 * Loads an existing goods entry by the "id" intent extra and lets the user edit it, then saves it
 * back. The user can choose between a goods category and a stall, edit the title and description,
 * and reorder, add or remove up to nine images. On create, two requests start: one fills the form
 * and the image grid, the other builds the category and stall selectors, and either may answer
 * first. The image list imgData mixes server URLs with local compressed paths, and the code tells
 * them apart by an "http" prefix. On release, the form is checked, new local images are uploaded,
 * and the server ids of all images are sent in grid order with the form in one save request.
 */
package com.jalvotec.jypt.activity;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.jalvotec.jypt.bean.GoodsDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//编辑商品
public class EditGoodsActivity extends BaseActivity implements View.OnClickListener {
    protected EditText etContent;
    protected RecyclerView imageList;
    protected TextView btnGoodsType;
    protected RecyclerView twList;
    protected TextView btnRelease;
    protected EditText etTitle;
    protected TextView num;
    protected RecyclerView cateList;
    protected TextView tvType;
    /**
     * Current picker selection. It is replaced by each picker result and trimmed when a picked
     * image is deleted, so only these paths count as new uploads.
     */
    List<LocalMedia> mediaList;

    RBaseTouchAdapter<String> imageAdapter;
    /**
     * Kept so the previous helper can be detached before setAdapters attaches a new one to the
     * same RecyclerView.
     */
    ItemTouchHelper itemTouchHelper;
    AlertDialog dialog;
    RBaseAdapter<String> typeAdapter;
    List<String> typeData;
    /**
     * Images in grid order: server URLs from the loaded goods plus local compressed paths from the
     * picker.
     */
    List<String> imgData;
    Dialog tipDialog;
    /**
     * An empty string means nothing is selected; the release checks compare against "".
     */
    String stallId = "";
    String categoryId = "";
    /**
     * "" means no type, "0" means goods (category), "1" means stall; the values come from the type
     * dialog's list position or from the loaded data.
     */
    String type = "";
    /**
     * Counts local images while building the upload keys.
     */
    int pos = 0;
    List<FlBean.DataBean.CategoryBean> category;
    RBaseAdapter<FlBean.DataBean.CategoryBean> listAdapter;
    RBaseTouchAdapter<FlBean.DataBean.StallBean> stallAdapter;
    List<FlBean.DataBean.StallBean> stall;
    protected LinearLayout ll;
    /**
     * The goods as loaded from the server. Its images supply the ids for URLs that stay in the
     * grid.
     */
    GoodsDetailBean.DataBean.GoodsBean rootDataBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_release);
        actionbar.setCenterText("编辑");
        initView();
        // Both requests are sent here without waiting on each other; the selector adapters
        // highlight by the selected ids whenever the lists load.
        getRootData();
        getType();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_goods_type) {
            showCatePopupWindow();
        } else if (view.getId() == R.id.btn_release) {
            // The checks run in this order and stop at the first failure, so only one toast shows.
            // Category is required only for type "0" and stall only for type "1".
            if (type.equals("")) {
                showToast("请选择发布类型");
            } else if (categoryId.equals("") && type.equals("0")) {
                showToast("请选择商品分类");
            } else if (stallId.equals("") && type.equals("1")) {
                showToast("请选择摊位分类");
            } else if (etTitle.getText().toString().equals("")) {
                showToast("请输入商品标题");
            } else if (etContent.getText().toString().equals("")) {
                showToast("请输入商品描述");
            } else if (imgData == null || imgData.size() < 1) {
                showToast("请选择商品图片");
            } else {
                // Saving always goes through the upload step, which ends in upGoods whether or not
                // anything is uploaded.
                upFile();
            }
        }
    }

    private void initView() {
        etContent = findViewById(R.id.et_content);
        imageList = findViewById(R.id.image_list);
        btnGoodsType = findViewById(R.id.btn_goods_type);
        btnGoodsType.setOnClickListener(this);
        twList = findViewById(R.id.tw_list);
        btnRelease = findViewById(R.id.btn_release);
        etTitle = findViewById(R.id.et_title);
        num = findViewById(R.id.num);
        tvType = findViewById(R.id.tv_type);
        cateList = findViewById(R.id.cate_list);
        ll = findViewById(R.id.ll);
        btnRelease.setOnClickListener(this);
        mediaList = new ArrayList<>();
        imageList.setNestedScrollingEnabled(false);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        twList.setLayoutManager(new GridLayoutManager(this, 4));
        cateList.setLayoutManager(new GridLayoutManager(this, 4));
        imageList.setNestedScrollingEnabled(false);
        twList.setNestedScrollingEnabled(false);
        cateList.setNestedScrollingEnabled(false);
    }

    //获取商品所有分类
    private void getType() {
        Map<String, String> map = new HashMap<>();
        new InternetRequestUtils(this).post(map, "http://store.example/api/v1.goods/category", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int what, String errorInfo) {
                showToast(errorInfo);
            }

            @Override
            public void onSuccess(String response) {
                FlBean flBean = new Gson().fromJson(response, FlBean.class);
                FlBean.DataBean data = flBean.getData();
                category = data.getCategory();
                stall = data.getStall();
                // The stall and category lists share one item layout and one selection scheme,
                // each keyed by its own id field.
                stallAdapter = new RBaseTouchAdapter<FlBean.DataBean.StallBean>(R.layout.item_stall, stall) {
                    @Override
                    protected void convert(BaseViewHolder helper, final FlBean.DataBean.StallBean item) {
                        helper.setText(R.id.tv_tw_type, item.getName());
                        RoundTextView tv = helper.getView(R.id.tv_tw_type);
                        // The highlight is recomputed on every bind by comparing the item id with
                        // the selected id, so redrawing the list is enough to move it.
                        tv.getDelegate().setBackgroundColor(Color.parseColor(stallId.equals(item.getId()) ? "#f0d9d9" : "#f5f5f5"));
                        tv.getDelegate().setStrokeColor(Color.parseColor(stallId.equals(item.getId()) ? "#ef3636" : "#989898"));
                        helper.setTextColor(R.id.tv_tw_type, Color.parseColor(stallId.equals(item.getId()) ? "#ef3636" : "#989898"));
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                stallId = item.getId();
                                // Redrawing the whole list clears the old highlight and shows the
                                // new one.
                                stallAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                twList.setAdapter(stallAdapter);
                // The category list works like the stall list above but writes categoryId.
                listAdapter = new RBaseAdapter<FlBean.DataBean.CategoryBean>(R.layout.item_stall, category) {
                    @Override
                    protected void convert(BaseViewHolder helper, final FlBean.DataBean.CategoryBean item) {

                        helper.setText(R.id.tv_tw_type, item.getName());
                        RoundTextView tv = helper.getView(R.id.tv_tw_type);
                        tv.getDelegate().setBackgroundColor(Color.parseColor(categoryId.equals(item.getId()) ? "#f0d9d9" : "#f5f5f5"));
                        tv.getDelegate().setStrokeColor(Color.parseColor(categoryId.equals(item.getId()) ? "#ef3636" : "#989898"));
                        helper.setTextColor(R.id.tv_tw_type, Color.parseColor(categoryId.equals(item.getId()) ? "#ef3636" : "#989898"));
                        tv.setOnClickListener(new View.OnClickListener() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // The picker returns its full current selection, which may include paths
                    // already in the grid.
                    mediaList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < mediaList.size(); i++) {
                        boolean ishave = false;
                        // Only paths not already in imgData are appended, so the grid does not
                        // repeat them. For example, imgData [u1, p1] with picks [p1, p2] becomes
                        // [u1, p1, p2].
                        for (int j = 0; j < imgData.size(); j++) {
                            if (imgData.get(j).equals(mediaList.get(i).getCompressPath())) {
                                ishave = true;
                            }
                        }
                        if (!ishave) {
                            imgData.add(mediaList.get(i).getCompressPath());
                        }
                    }
                    // The image adapter is rebuilt so that the footer (add tile) matches the new
                    // count.
                    setAdapters();
                    num.setText("上传图片（" + imgData.size() + "/9）");
                    break;
            }
        }
    }

    //选择发布类型
    private void showCatePopupWindow() {
        // The list position doubles as the type value: 0 is goods and 1 is stall.
        typeData = new ArrayList<>();
        typeData.add("商品");
        typeData.add("摊位");
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is set, so the AlertDialog layout
        // installed on show does not replace the custom list.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.lsit_layout, null);
        RecyclerView itemList = view.findViewById(R.id.item_list);
        itemList.setLayoutManager(new GridLayoutManager(this, 1));
        typeAdapter = new RBaseAdapter<String>(R.layout.item_cate, typeData) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_cate_name, item);
            }
        };
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // For example, tapping "摊位" (position 1) sets type "1" and shows the stall list
                // instead of the category list.
                type = position + "";
                btnGoodsType.setText(position == 0 ? "发布商品" : "发布摊位");
                tvType.setText(position == 0 ? "请选择商品分类" : "请选择摊位");
                ll.setVisibility(View.VISIBLE);
                cateList.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                twList.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                dialog.dismiss();
            }
        });
        itemList.setAdapter(typeAdapter);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Both buttons close the dialog and the screen; only the commit button also shows the saved
     * toast.
     */
    private void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                showToast("保存成功");
                finish();
            }
        });
        tipDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
    }

    //上传文件
    private void upFile() {
        // New local images exist only if the picker selection is non-empty. Otherwise only server
        // images remain, and no upload is needed.
        if (mediaList != null && mediaList.size() > 0) {
            pos = 0;
            Map<String, String> maps = new HashMap<>();
            for (int i = 0; i < imgData.size(); i++) {
                if (!imgData.get(i).startsWith("http")) {
                    maps.put("images[" + pos + "]", imgData.get(i));
                    pos++;
                }
            }
            new InternetRequestUtils(this).post(null, maps, "http://store.example/api/v1.goods/addsell_img", new InternetRequestUtils.ApiResult() {
                @Override
                public void onErrors(int what, String errorInfo) {
                    showToast(errorInfo);
                }

                @Override
                public void onSuccess(String response) {
                    // Returned files are matched to local paths by position: the n-th local path
                    // in imgData takes the n-th file in the list. The walk below must therefore
                    // keep the same order as the keys above.
                    List<FilesBean.DataBean.FilelistBean> data = new Gson().fromJson(response, FilesBean.class).getData().getFilelist();
                    String ids = "";
                    // A fresh counter restarts at the first returned file for this walk.
                    int pos = 0;
                    for (int i = 0; i < imgData.size(); i++) {
                        if (!imgData.get(i).startsWith("http")) {
                            ids += data.get(pos).getFileid() + ",";
                            pos++;
                        } else {
                            // A URL still in the grid is mapped back to its server id by matching
                            // it against the loaded images.
                            for (int j = 0; j < rootDataBean.getImages().size(); j++) {
                                if (rootDataBean.getImages().get(j).getImages().equals(imgData.get(i))) {
                                    ids += rootDataBean.getImages().get(j).getId() + ",";
                                }
                            }
                        }
                    }
                    upGoods(ids);
                }
            });
        } else {
            // With no new picks, only URLs are collected. Their ids keep grid order, and deleted
            // images drop out because they are no longer in imgData.
            String ids = "";
            for (int i = 0; i < imgData.size(); i++) {
                if (imgData.get(i).startsWith("http")) {
                    for (int j = 0; j < rootDataBean.getImages().size(); j++) {
                        if (rootDataBean.getImages().get(j).getImages().equals(imgData.get(i))) {
                            ids += rootDataBean.getImages().get(j).getId() + ",";
                        }
                    }
                }
            }
            upGoods(ids);
        }
    }

    private void upGoods(String ids) {
        Map<String, String> map = new HashMap<>();
        map.put("title", etTitle.getText().toString().trim());
        map.put("content", etContent.getText().toString().trim());
        // Only the id that matches the chosen type is sent, so a switched type does not also send
        // the stale id of the other kind.
        if (type.equals("0")) {
            map.put("category_id", categoryId);
        } else if (type.equals("1")) {
            map.put("stall_id", stallId);
        }
        // The trailing comma left by the id building is cut, so "3,7," becomes "3,7".
        if (ids.endsWith(",")) {
            map.put("images", ids.substring(0, ids.length() - 1));
        } else {
            map.put("images", ids);
        }
        // Sent as "0" on every save from this screen.
        map.put("draft", "0");
        // The same intent id that loaded the goods identifies which entry is saved.
        map.put("id", getIntent().getStringExtra("id"));
        new InternetRequestUtils(this).post(map, "http://store.example/api/v1.goods/addsell", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int what, String errorInfo) {
                showToast(errorInfo);
            }

            @Override
            public void onSuccess(String response) {
                // The screen closes only after the server accepts the save; errors leave the form
                // open with a toast.
                finish();
            }
        });
    }

    private void getRootData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        new InternetRequestUtils(this).post(map, "http://store.example/api/v1.goods/view", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int what, String errorInfo) {
                showToast(errorInfo);
            }

            @Override
            public void onSuccess(String response) {
                GoodsDetailBean goodsDetailBean = new Gson().fromJson(response, GoodsDetailBean.class);
                rootDataBean = goodsDetailBean.getData().getGoods();
                // Category is tested first, so an entry with both ids set opens as goods. For
                // example, category_id "0" and stall_id "12" give type "1".
                if (rootDataBean.getCategory_id() != null && !rootDataBean.getCategory_id().equals("") && !rootDataBean.getCategory_id().equals("null") && !rootDataBean.getCategory_id().equals("0")) {
                    type = "0";
                    btnGoodsType.setText("发布商品");
                    tvType.setText("请选择商品分类");
                    ll.setVisibility(View.VISIBLE);
                    cateList.setVisibility(View.VISIBLE);
                    twList.setVisibility(View.GONE);
                } else if (rootDataBean.getStall_id() != null && !rootDataBean.getStall_id().equals("") && !rootDataBean.getStall_id().equals("null") && !rootDataBean.getStall_id().equals("0")) {
                    type = "1";
                    btnGoodsType.setText("发布摊位");
                    tvType.setText("请选择摊位");
                    ll.setVisibility(View.VISIBLE);
                    cateList.setVisibility(View.GONE);
                    twList.setVisibility(View.VISIBLE);
                } else {
                    // With neither id set, no type is chosen and the selector area stays hidden
                    // until the user picks one.
                    type = "";
                    btnGoodsType.setText("");
                    ll.setVisibility(View.GONE);
                }
                // unset ids (null, "null" or "0") stay empty so the later equals checks work
                stallId = rootDataBean.getStall_id() == null || rootDataBean.getStall_id().equals("null") || rootDataBean.getStall_id().equals("0") ? "" : rootDataBean.getStall_id();
                categoryId = rootDataBean.getCategory_id() == null || rootDataBean.getCategory_id().equals("null") || rootDataBean.getCategory_id().equals("0") ? "" : rootDataBean.getCategory_id();
                // The grid starts with the server URLs only; picks made later are appended to this
                // list.
                imgData = new ArrayList<>();
                for (int i = 0; i < rootDataBean.getImages().size(); i++) {
                    imgData.add(rootDataBean.getImages().get(i).getImages());
                }
                setAdapters();
                // getType runs at the same time as this request and may not have answered yet. If
                // the stall and category adapters already exist, they are redrawn so the loaded
                // ids show as selected.
                if (stallAdapter != null) {
                    stallAdapter.notifyDataSetChanged();
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                etTitle.setText(rootDataBean.getTitle());
                etContent.setText(rootDataBean.getContent());
                num.setText("上传图片（" + imgData.size() + "/9）");
            }
        });
    }

    private void setAdapters() {
        // The adapter is backed directly by imgData, so deletes and drags change the list that
        // upFile later reads.
        imageAdapter = new RBaseTouchAdapter<String>(R.layout.item_image, imgData) {
            @Override
            protected void convert(final BaseViewHolder helper, String item) {
                ImageView imageView = helper.getView(R.id.iv_image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(EditGoodsActivity.this).load(item).apply(new RequestOptions()).into(imageView);
                // Setting the close icon visible (true) puts a delete button on every image.
                helper.setGone(R.id.iv_close, true);
                helper.getView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The layout position indexes imgData directly because this adapter has no
                        // header.
                        // A removed pick leaves the picker's selection too, else the next pick brings it back.
                        for (int i = mediaList.size() - 1; i >= 0; i--) {
                            // The match uses the compressed path, which is the same value stored
                            // in imgData for picked images.
                            if (imgData.get(helper.getLayoutPosition()).equals(mediaList.get(i).getCompressPath())) {
                                mediaList.remove(i);
                            }
                        }
                        imgData.remove(helper.getLayoutPosition());
                        // The removal is animated for the one row only, with no full rebind.
                        imageAdapter.notifyItemRemoved(helper.getLayoutPosition());
                        num.setText("上传图片（" + imgData.size() + "/9）");
                        // A delete always takes the count below nine, so the add tile comes back
                        // if it was hidden.
                        if (imageAdapter.getFooterLayoutCount() < 1) {
                            imageAdapter.addFooterView(getFoot());
                        }
                    }
                });
            }
        };
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(imageAdapter);
        // Without detaching, the old helper would stay attached to imageList alongside the new
        // one.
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
        // Items are dragged by their root view on long press.
        imageAdapter.enableDragItem(itemTouchHelper, R.id.root_view, true);
        imageAdapter.setOnItemDragListener(listener);
        // At nine images no add tile is shown, which caps the grid at nine.
        if (imgData.size() < 9) {
            imageAdapter.addFooterView(getFoot());
        }
        // Makes the add tile sit in the grid like another image cell.
        imageAdapter.setFooterViewAsFlow(true);
        imageList.setAdapter(imageAdapter);
    }

    private View getFoot() {
        // Reuses the image item layout so the add tile matches the image cells in size.
        View view = LayoutInflater.from(this).inflate(R.layout.item_image, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is nine minus the images that are not current picks. For example, 5
                // images of which 2 are picks gives 9 - (5 - 2) = 6, and the current picks are
                // passed in as the existing selection.
                CheckImageUtils.checkImg(EditGoodsActivity.this, mediaList, 9 - (imgData.size() - mediaList.size()));
            }
        });
        return view;
    }
}
