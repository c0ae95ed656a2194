/*
 * Builds and binds one row of the comment form: the goods' cover and name, a multi-line text box,
 * and up to three picture slots followed by an add button. The bound CommentItem is kept in item
 * and is the shared state. The text watcher writes typed text into it and forwards it to its
 * callback, the add button reads its goods and callback, and bindData redraws the row from it. The
 * binding flag brackets bindData's own text update so the watcher does not echo it back.
 */
package com.caldevio.kada.store.ui.comment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.store.model.OrderGoods;
import com.caldevio.kada.store.viewholder.StoreRowViews;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The comment on one ordered goods: the goods, the text typed for it (reported to the row's
 * callback through onTextChanged with the product id) and the pictures picked for it. The add
 * button asks the callback to pick pictures through onItemClick with the product id.
 */
public class CommentItemView extends DataViewHolder<BaseVO> {
    /**
     * Number of picture slots created; selected images beyond this count are not shown.
     */
    static final int MAX_PICTURES = 3;

    ScaleDraweeView cover;
    TextView name;
    EditText text;
    TextView add;
    /**
     * Created once in createView and reused by every bind; each bind changes only their visibility
     * and image.
     */
    final List<ScaleDraweeView> pictures = new ArrayList<ScaleDraweeView>();
    StoreCommentFragment.CommentItem item;
    /**
     * True only while bindData sets the text, so afterTextChanged can ignore that change.
     */
    boolean binding;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        LinearLayout goods = new LinearLayout(parent.getContext());
        goods.setGravity(Gravity.CENTER_VERTICAL);
        cover = new ScaleDraweeView(parent.getContext());
        int coverSize = DensityUtils.dip2px(50);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(coverSize, coverSize);
        coverParams.rightMargin = DensityUtils.dip2px(10);
        goods.addView(cover, coverParams);
        name = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.TEXT_COLOR);
        StoreRowViews.addStretched(goods, name);
        column.addView(goods);

        text = new EditText(parent.getContext());
        text.setHint("说说这本书怎么样吧");
        text.setTextSize(14);
        text.setMinLines(3);
        text.setGravity(Gravity.TOP);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips bind-time updates and rows with no goods, since the product id is what
                // identifies the comment to the callback.
                if (binding || item == null || item.getGoods() == null) {
                    return;
                }
                // Stored on the item too, so binding the recycled row again restores the typed
                // text.
                item.setCommentText(s.toString());
                ItemClickCallback callback = item.getCallback();
                if (callback != null) {
                    callback.onTextChanged(item.getGoods().getProduct_id(), s.toString());
                }
            }
        });
        column.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout pictureRow = new LinearLayout(parent.getContext());
        pictureRow.setGravity(Gravity.CENTER_VERTICAL);
        int size = DensityUtils.dip2px(64);
        for (int i = 0; i < MAX_PICTURES; i++) {
            ScaleDraweeView picture = new ScaleDraweeView(parent.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DensityUtils.dip2px(6);
            pictureRow.addView(picture, params);
            pictures.add(picture);
        }
        add = StoreRowViews.button(parent.getContext(), View.NO_ID, "+ 添加图片", false);
        add.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Does nothing before the first bind, or when the item has no goods or no
                // callback.
                if (item != null && item.getGoods() != null && item.getCallback() != null) {
                    item.getCallback().onItemClick((Object) item.getGoods().getProduct_id());
                }
            }
        });
        pictureRow.addView(add);
        column.addView(pictureRow);
        return column;
    }

    @Override
    public void bindData(int position, BaseVO itemData) {
        // Any other BaseVO type leaves the row and the stored item as they were.
        if (!(itemData instanceof StoreCommentFragment.CommentItem)) {
            return;
        }
        item = (StoreCommentFragment.CommentItem) itemData;
        OrderGoods goods = item.getGoods();
        binding = true;
        if (goods != null) {
            name.setText(goods.getGoods_name());
            ImageLoader.loadImage(cover, goods.getGoods_thumb());
        }
        String comment = item.getCommentText() == null ? "" : item.getCommentText();
        // the text being typed is not set again, so the cursor stays where it is
        if (!TextUtils.equals(text.getText().toString(), comment)) {
            text.setText(comment);
        }
        binding = false;
        List<String> images = item.getSelectedImages();
        // The count is capped at the slot count. Five images show slots 0 to 2, one image shows
        // slot 0 and hides slots 1 and 2, and a null list shows none.
        int count = images == null ? 0 : Math.min(images.size(), MAX_PICTURES);
        for (int i = 0; i < pictures.size(); i++) {
            ScaleDraweeView picture = pictures.get(i);
            picture.setVisibility(i < count ? View.VISIBLE : View.GONE);
            if (i < count) {
                ImageLoader.loadImage(picture, "file://" + new File(images.get(i)).getAbsolutePath());
            }
        }
    }
}
