/*
 * Lets the user write a text comment and attach photos for each product in an order, then submits
 * them all together. `setParams` keys the image maps by product id. `refreshItems` turns each
 * ordered product into a `CommentItem` row. A row's callback stores text edits and opens a
 * camera-or-gallery dialog, after recording the row's product id in `currentProductId`. The
 * gallery picker is started on the activity, so its result comes back through
 * `StoreCommentActivity`, which calls `onImagesSelected` or `onCameraResult`. Those methods
 * compress the images and file them under `currentProductId` before rebuilding the rows.
 */
package com.caldevio.kada.store.ui.comment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.AppStorage;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.OrderApi;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.permission.PermissionHelper;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.dialog.TakePhotoSelectDialog;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.ImageCompressor;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.store.event.CommentSuccessEvent;
import com.caldevio.kada.store.model.OrderGoods;
import com.caldevio.kada.store.model.OrderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreCommentFragment extends DataListFragment2 {

    /**
     * The order passed in through `setParams`. It stays null when the params are not an
     * `OrderModel`, and then the list is empty and submit only shows the warning toast.
     */
    OrderModel order;
    /**
     * Holds one list per product id. Its key count is the number of distinct products that the
     * submit check compares against, so two goods with the same product id share one entry and
     * count once.
     */
    HashMap<String, ArrayList<String>> selectedImages = new HashMap<>();
    HashMap<String, ArrayList<String>> uploadImages = new HashMap<>();
    /**
     * Maps a product id to the latest text reported by its row. An entry appears on the first text
     * change even if the text is later emptied, and that entry still counts toward the submit
     * check.
     */
    HashMap<String, String> commentTexts = new HashMap<>();

    MultiTypeAdapter typeRegistry;

    /**
     * The product whose image dialog was opened last. The result handlers look up its lists in the
     * maps, so it must be set by the row callback before any image result arrives.
     */
    String currentProductId;
    String cameraImagePath;
    String commentImageDir;
    /**
     * Matches the key 1 registered for `CommentItemView` in `initViews` and the view type set on
     * each row in `refreshItems`.
     */
    final static int VIEW_TYPE_GOODS = 1;
    private View bottomBar;

    public StoreCommentFragment() {
        super(0, "", null);
    }

    @Override
    public void setParams(Object params) {
        // Creates an empty selected list and an empty upload list for each product, so later `get`
        // calls for a product in this order return a list and not null.
        if (params != null && params instanceof OrderModel) {
            order = (OrderModel) params;
            for (int i = 0; i < order.getGoods_list().size(); i++) {
                selectedImages.put(((OrderGoods) order.getGoods_list().get(i)).getProduct_id(), new ArrayList<String>());
                uploadImages.put(((OrderGoods) order.getGoods_list().get(i)).getProduct_id(), new ArrayList<String>());
            }
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        initViews();
        refreshItems();
    }

    /**
     * A row passes its product id as the click payload, and any other payload is ignored. In the
     * dialog, choice 0 means the camera, and any other choice means the gallery picker with up to
     * 3 images, preloaded with the product's current selection.
     */
    ItemClickCallback imagePickCallback = new ItemClickCallback() {
        @Override
        public void onItemClick(Object t) {
            if (t != null && t instanceof String) {
                currentProductId = (String) t;
                final TakePhotoSelectDialog dialog = new TakePhotoSelectDialog(getActivity());
                dialog.setOnSelectListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // 0: take a photo, otherwise pick from the gallery
                        if (which == 0) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickheadcarmera", SessionUtils.getSessionId()));
                            // When permission is missing, the request uses code 1 for the camera
                            // and 2 for storage. `onRequestPermissionsResult` repeats the same
                            // action once the permission is granted.
                            if (ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.getInstance().requestPermission(StoreCommentFragment.this, 1);
                            } else {
                                cameraImagePath = FileUtils.startCamera(getActivity(), AppStorage.getStorageDir() + File.separator + "comment");
                            }
                        } else {
                            if (ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                PermissionHelper.getInstance().requestPermission(StoreCommentFragment.this, 2);
                            } else {
                                me.nereo.multi_image_selector.MultiImageSelector.create()
                                        .showCamera(true)
                                        .count(3)
                                        .single()
                                        .multi().
                                        origin(selectedImages.get(currentProductId))
                                        .start(getActivity(), 10001);
                            }

                        }
                        // The dialog is closed in every branch, including when only a permission
                        // request was made.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onTextChanged(String productId, String text) {
            commentTexts.put(productId, text);
        }
    };


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        switch (scrollState) {

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                getContentContainer().clearFocus();
                break;
        }
    }

    void initViews() {
        // View type 1 is mapped to `CommentItemView`. The adapter is given this fragment and that
        // map, so it can build the comment rows.
        setTitleBarType(-1);
        setTitle("发表评论");
        Map typeToView = new HashMap<>();
        typeToView.put(1, CommentItemView.class);
        typeRegistry = new MultiTypeAdapter(this, typeToView);
        bindAdapter(typeRegistry);
        // The bottom bar is inflated without a parent and pinned to the bottom of the content
        // container. Further down, the list is given bottom padding of the bar container's height
        // so the last row can scroll clear of it.
        this.bottomBar = LayoutInflater.from(getActivityContext()).inflate(R.layout.fragment_store_comment_bottombar, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        getContentContainer().addView(this.bottomBar, params);

        bottomBar.findViewById(R.id.commit).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                View focused = getListView().findFocus();
                if (focused != null) {
                    focused.clearFocus();
                }

                // every ordered item needs a comment before submitting
                if (order != null && selectedImages.size() == commentTexts.size()) {
                    // Pressing back while the loading dialog is up cancels the pending request and
                    // clears `submitTask`.
                    showLoadingDialog(new CustomProgressDialog.BackListener() {
                        @Override
                        public void onBackPressed() {
                            if (submitTask != null) {
                                submitTask.cancel();
                                submitTask = null;
                            }
                        }
                    });
                    submitTask = OrderApi.submitComment(order, commentTexts, uploadImages);
                    submitTask.request(new ApiRequests.RequestCallback() {
                        @Override
                        public void onSuccess(Object t) {
                            ToastUtils.showToast("评价成功");
                            // On success, the activity is finished before `CommentSuccessEvent` is
                            // posted. On failure, only the dialog is dismissed, so the user stays
                            // on the screen and can retry.
                            getActivity().finish();
                            EventBus.post(new CommentSuccessEvent());
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            dismissLoadingDialog();
                            ToastUtils.showToast(errorMessage);
                        }
                    });
                } else {
                    ToastUtils.showToast("亲,请多所有商品进行评价!");
                }
            }
        });
        setListPaddingBottom(KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.store_bottom_container_height));
    }


    /**
     * Rebuilds every row from the order. Each item gets the same list objects held in the maps, so
     * later changes to those lists show in the item. The comment text is copied as the string it
     * is at that moment.
     */
    void refreshItems() {
        List<BaseModel> items = new ArrayList<>();
        if (order != null && order.getGoods_list() != null && order.getGoods_list().size() > 0) {
            for (int i = 0; i < order.getGoods_list().size(); i++) {
                OrderGoods orderGoods = (OrderGoods) order.getGoods_list().get(i);
                CommentItem item = new CommentItem(orderGoods, selectedImages.get(orderGoods.getProduct_id()), uploadImages.get(orderGoods.getProduct_id()), commentTexts.get(orderGoods.getProduct_id()));
                item.setViewType(1);
                item.setCallback(imagePickCallback);
                items.add(item);
            }
        }
        setData(items);
        onLoadSuccess(false);
    }

    /**
     * Replaces the current product's selection with the picked paths, in order. Each path is
     * swapped for its compressed copy when that file exists, and the original path is kept
     * otherwise. That product's upload list is also cleared.
     */
    public void onImagesSelected(List<String> list) {
        if (list != null) {
            selectedImages.get(currentProductId).clear();
            uploadImages.get(currentProductId).clear();
            for (int i = 0; i < list.size(); i++) {
                String path = compressImage(list.get(i));
                if (!new File(path).exists()) {
                    selectedImages.get(currentProductId).add(list.get(i));
                } else {
                    selectedImages.get(currentProductId).add(path);
                }
            }
            refreshItems();
        }
    }


    /**
     * Unlike the gallery path, this adds the single camera photo to the existing selection instead
     * of replacing it.
     */
    public void onCameraResult() {
        String path = compressImage(cameraImagePath);
        if (!new File(path).exists()) {
            selectedImages.get(currentProductId).add(cameraImagePath);
        } else {
            selectedImages.get(currentProductId).add(path);
        }
        refreshItems();
    }

    /**
     * Compresses the image into the comment folder; returns the compressed path if it was written,
     * otherwise the original path.
     */
    public String compressImage(String source) {
        if (source == null) {
            // A null source becomes an empty string and is returned without compression. Paths
            // that already contain "compress" are returned unchanged, so images that were
            // compressed earlier are not compressed again.
            source = "";
        } else if (!source.contains("compress")) {
            File file = new File(source);
            String newName = file.getName();
            commentImageDir = AppStorage.getStorageDir() + File.separator + "comment";
            // The target is the source file name with "_compress.jpg" appended, in the comment
            // folder under app storage. For example, ".../IMG_1.jpg" maps to
            // ".../comment/IMG_1.jpg_compress.jpg". The value 30 is passed to `ImageCompressor`
            // along with both paths.
            String target = commentImageDir + File.separator + newName + "_compress.jpg";
            target = ImageCompressor.compress(source, target, 30);
            // The compressor's returned path is used only when a file really exists there, and
            // otherwise the original source is returned.
            if (new File(target).exists()) {
                source = target;
            }
        }
        return source;
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 and 2 match the camera and storage requests made from the image dialog.
        // A denied or empty result does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraImagePath = FileUtils.startCamera(getActivity(), AppStorage.getStorageDir() + File.separator + "comment");
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                me.nereo.multi_image_selector.MultiImageSelector.create()
                        .showCamera(true)
                        .count(3)
                        .single()
                        .multi().
                        origin(selectedImages.get(currentProductId))
                        .start(getActivity(), 10001);
            }

        }
    }

    /**
     * The row model for one product. It holds the goods, references to that product's two image
     * lists, and a snapshot of its comment text.
     */
    public static class CommentItem extends BaseVO {
        OrderGoods goods;
        ArrayList<String> selectedImages;
        List<String> uploadImages;
        String commentText;

        public CommentItem(OrderGoods goods, ArrayList<String> selectedImages, List<String> uploadImages, String commentText) {
            this.goods = goods;
            this.selectedImages = selectedImages;
            this.uploadImages = uploadImages;
            this.commentText = commentText;
        }

        public OrderGoods getGoods() {
            return goods;
        }

        public void setGoods(OrderGoods goods) {
            this.goods = goods;
        }

        public ArrayList<String> getSelectedImages() {
            return selectedImages;
        }

        public void setSelectedImages(ArrayList<String> selectedImages) {
            this.selectedImages = selectedImages;
        }

        public List<String> getUploadImages() {
            return uploadImages;
        }

        public void setUploadImages(List<String> uploadImages) {
            this.uploadImages = uploadImages;
        }

        public String getCommentText() {
            return commentText;
        }

        public void setCommentText(String commentText) {
            this.commentText = commentText;
        }
    }

    /**
     * The submit request in flight. The loading dialog's back handler cancels it.
     */
    ApiRequests.ApiRequest2 submitTask;
}
