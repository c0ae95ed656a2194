/*
 * Draws one book cover in a list together with the marks around it. update is the one method that
 * fills the view: it hides all flags, then branches on the data's class (book collection, book,
 * search result or search result child). Each branch sets the stacked edge and borders, the flags,
 * the lock and the cover in that order. Size, subscribe status and the crown setting come from
 * setters and are read by every later update, so callers set them before binding. The reset
 * methods clear what a reused cover may still show.
 */
package com.caldevio.kada.main.ui.book;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.ui.story.CircleProgressBar;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.views.base.BaseDataFrameLayout;
import com.caldevio.kada.module.search.model.vo.SearchResultChildItemVo;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;

/**
 * A picture book cover in lists: the cover at a width set by setViewSize (height 1.28 times
 * that), the stacked edge of a collection, the gold border of a subscribed collection, the
 * new / charge / free / recommend flags, and the lock over a charged book not subscribed.
 */
public class BookItemView extends BaseDataFrameLayout<BaseModel> {

    /**
     * Height of a book cover per unit of width.
     */
    public static final float COVER_RATIO = 1.28f;

    /**
     * Only SUBSCRIBED and NOT_SUBSCRIBED change what a book shows; UNKNOWN neither marks a book
     * subscribed nor locks it.
     */
    public static final int SUBSCRIBE_STATUS_UNKNOWN = 0;
    public static final int SUBSCRIBE_STATUS_SUBSCRIBED = 1;
    public static final int SUBSCRIBE_STATUS_NOT_SUBSCRIBED = 2;

    /**
     * Any other value passed to setBackground clears the cover's background.
     */
    public static final int BACKGROUND_SINGLE_BOOK = 1;
    public static final int BACKGROUND_COLLECTION = 2;

    @BindView(R.id.book_left_border)
    ImageView bookLeftBorder;
    @BindView(R.id.flag_money_image)
    View flagMoneyImage;
    @Nullable
    @BindView(R.id.flag_recommend_image)
    View flagRecommendImage;
    @Nullable
    @BindView(R.id.free_flag)
    View freeFlag;
    @Nullable
    @BindView(R.id.flag_new)
    ImageView flagNew;
    @Nullable
    @BindView(R.id.flag_hasRead)
    TextView flagHasRead;
    @Nullable
    @BindView(R.id.flag_hasDownloaded)
    ImageView flagHasDownloaded;
    @BindView(R.id.lock_view)
    ImageView lockView;
    @BindView(R.id.lock_view_container)
    FrameLayout lockViewContainer;
    @BindView(R.id.container)
    FrameLayout container;
    @Nullable
    @BindView(R.id.download_progress_per)
    CircleProgressBar downloadProgressPer;
    @Nullable
    @BindView(R.id.alpha_container2)
    FrameLayout alphaContainer2;
    @BindView(R.id.gold_border)
    ImageView goldBorder;
    @BindView(R.id.book_cover)
    SimpleDraweeView bookCover;
    @Nullable
    @BindView(R.id.book_subscribe_border)
    ImageView subscribeBorder;
    @Nullable
    @BindView(R.id.normal_container)
    FrameLayout flNormalContainer;
    @Nullable
    @BindView(R.id.image_more)
    SimpleDraweeView imageMore;

    /**
     * Both stay 0 until setViewSize is called. The update, bindBook and resetCoverLayout paths use
     * them as the cover size.
     */
    int mItemWidth;
    int mItemHeight;
    /**
     * Read only on the BookInfo branch; collections and search results carry their own subscribe
     * flag.
     */
    private int subscribeStatus = SUBSCRIBE_STATUS_UNKNOWN;
    private boolean allShowCrown;

    public BookItemView(Context context) {
        super(context);
    }

    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_book_item;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // All marks and flags start hidden, so nothing shows before the first update.
        resetCoverDecorations();
        hideFlags();
    }

    /**
     * The cover's width; its height is 1.28 times that.
     */
    public void setViewSize(int width) {
        mItemWidth = width;
        // The height is truncated to an int: a width of 100 gives a height of 128, and a width of
        // 75 gives 96.
        mItemHeight = (int) (width * COVER_RATIO);
        resetCoverLayout();
    }

    /**
     * 1 subscribed, 2 not subscribed, 0 unknown; a charged book is locked only when 2.
     */
    public void setSubscribeStatus(int status) {
        subscribeStatus = status;
    }

    /**
     * Shows the gold border whether or not the collection is subscribed.
     */
    public void setAllShowCrown(boolean showCrown) {
        allShowCrown = showCrown;
    }

    /**
     * The frame behind the cover: 1 a single book, 2 a collection.
     */
    public void setBackground(int type) {
        if (type == BACKGROUND_SINGLE_BOOK) {
            bookCover.setBackgroundResource(R.drawable.bg_single_book);
        } else if (type == BACKGROUND_COLLECTION) {
            bookCover.setBackgroundResource(R.drawable.bg_collect_book);
        } else {
            bookCover.setBackgroundDrawable(null);
        }
    }

    public void showCover(String url, int width, int height) {
        // a reused cover showing the same url is not loaded again
        if (TextUtils.equals((String) bookCover.getTag(R.id.book_list_item_image_url), url)) {
            return;
        }
        // The url is stored before loading, so the next call with the same url returns early.
        bookCover.setTag(R.id.book_list_item_image_url, url);
        // If either side is 0 or less, the cover loads at the view's own size; this happens when
        // update runs before setViewSize and passes 0 by 0.
        if (width > 0 && height > 0) {
            FrescoUtils.showUrl(url, bookCover, width, height);
        } else {
            FrescoUtils.showUrl(url, bookCover);
        }
    }

    @Override
    public void update(BaseModel model) {
        // Uses the size from setViewSize, with flags shown.
        update(model, true, mItemWidth, mItemHeight);
    }

    public void bindBook(BookInfo bookInfo) {
        update(bookInfo, true, mItemWidth, mItemHeight);
    }

    public void bindCollectionInfo(BookCollectionInfo collectionInfo, boolean showFlags, int width, int height) {
        update(collectionInfo, showFlags, width, height);
    }

    public void bindModel(BaseModel model, boolean showFlags, int width, int height) {
        update(model, showFlags, width, height);
    }

    /**
     * Shows a book, a book collection or a search result at the given cover size; showFlags
     * says whether the new / charge / free / recommend flags are shown.
     */
    public void update(Object data, boolean showFlags, int width, int height) {
        // A null leaves the view showing whatever it showed before.
        if (data == null) {
            return;
        }
        // Every branch starts from hidden flags, because when showFlags is false none of them is
        // set again.
        hideFlags();
        if (data instanceof BookCollectionInfo) {
            BookCollectionInfo info = (BookCollectionInfo) data;
            boolean subscribed = info.getSubscribe() == 1;
            showCollection(true, subscribed);
            if (showFlags) {
                showFlags(info.getExtFlag(), true, subscribed);
            }
            // A collection itself is never locked; only books inside one can be.
            showLock(false);
            showCover(info.getCoverUrl(), width, height);
        } else if (data instanceof BookInfo) {
            BookInfo info = (BookInfo) data;
            showCollection(false, false);
            if (showFlags) {
                // collection is false here, so the money and free flags stay hidden for a plain
                // book; only the new and recommend flags can show.
                showFlags(info.getExtFlag(), false, subscribeStatus == SUBSCRIBE_STATUS_SUBSCRIBED);
            }
            // a book of a collection not subscribed is locked unless it may be read on trial
            showLock(info.getCollectId() > 0 && subscribeStatus == SUBSCRIBE_STATUS_NOT_SUBSCRIBED
                    && !Extflag.isTryReadBook(info.getExtFlag()));
            showCover(info.getCoverUrl(), width, height);
        } else if (data instanceof SearchResultItemVo) {
            SearchResultItemVo vo = (SearchResultItemVo) data;
            // A result counts as a collection when it has sources or a child list, even an empty
            // child list.
            boolean collection = vo.sourceCount > 0 || vo.childItems != null;
            boolean subscribed = vo.isSubscribe == 1;
            showCollection(collection, subscribed);
            if (showFlags) {
                showFlags(vo.extFlag, collection, subscribed);
            }
            showLock(false);
            showCover(vo.coverUrl, width, height);
        } else if (data instanceof SearchResultChildItemVo) {
            SearchResultChildItemVo vo = (SearchResultChildItemVo) data;
            boolean subscribed = vo.isSubscribe == 1;
            showCollection(false, subscribed);
            if (showFlags) {
                showFlags(vo.extFlag, false, subscribed);
                // a book of a charged collection: charged unless on trial or the collection is free
                boolean charged = Extflag.isChargeBookCollection(vo.collectionExtFlag)
                        && !Extflag.isLimitFreeBookCollection(vo.collectionExtFlag)
                        && !Extflag.isTryReadBook(vo.extFlag) && !subscribed;
                // This overrides showFlags, which always hides the money flag when collection is
                // false.
                flagMoneyImage.setVisibility(charged ? VISIBLE : GONE);
            }
            showLock(false);
            showCover(vo.coverUrl, width, height);
        }
    }

    private void showCollection(boolean collection, boolean subscribed) {
        bookLeftBorder.setVisibility(collection ? VISIBLE : GONE);
        // When allShowCrown is true, the gold border shows even on a single book.
        goldBorder.setVisibility(allShowCrown || (collection && subscribed) ? VISIBLE : GONE);
        if (subscribeBorder != null) {
            subscribeBorder.setVisibility(subscribed ? VISIBLE : GONE);
        }
    }

    private void showFlags(long extFlag, boolean collection, boolean subscribed) {
        boolean limitFree = Extflag.isLimitFreeBookCollection(extFlag);
        // A charged collection that is on limited free, or that is already subscribed, shows no
        // money flag; a non-collection never shows it.
        boolean charged = collection && Extflag.isChargeBookCollection(extFlag) && !limitFree && !subscribed;
        flagMoneyImage.setVisibility(charged ? VISIBLE : GONE);
        if (freeFlag != null) {
            // The free flag is shown only for collections.
            freeFlag.setVisibility(collection && limitFree ? VISIBLE : GONE);
        }
        if (flagNew != null) {
            flagNew.setVisibility(Extflag.isNewBook(extFlag) ? VISIBLE : GONE);
        }
        if (flagRecommendImage != null) {
            flagRecommendImage.setVisibility(Extflag.isEditorRecommendBook(extFlag) ? VISIBLE : GONE);
        }
    }

    private void hideFlags() {
        flagMoneyImage.setVisibility(GONE);
        if (freeFlag != null) {
            freeFlag.setVisibility(GONE);
        }
        if (flagNew != null) {
            flagNew.setVisibility(GONE);
        }
        if (flagRecommendImage != null) {
            flagRecommendImage.setVisibility(GONE);
        }
    }

    /**
     * The container and its lock icon are always shown or hidden together.
     */
    void showLock(boolean locked) {
        lockViewContainer.setVisibility(locked ? VISIBLE : GONE);
        lockView.setVisibility(locked ? VISIBLE : GONE);
    }

    /**
     * The cover back at the size of setViewSize, without margins.
     */
    public void resetCoverLayout() {
        // Before setViewSize is called, the cover keeps its layout size.
        if (mItemWidth <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = bookCover.getLayoutParams();
        if (params != null) {
            params.width = mItemWidth;
            params.height = mItemHeight;
            // Margins are cleared only when the params support them.
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            }
            bookCover.setLayoutParams(params);
        }
    }

    /**
     * The cover without rounding, fully opaque.
     */
    public void resetCoverStyle() {
        // Clears any rounding and dimming that a caller may have set on a reused cover.
        bookCover.getHierarchy().setRoundingParams(null);
        bookCover.setAlpha(1f);
    }

    /**
     * Takes off what a reused cover may still show: read and downloaded marks, the download
     * progress, the dimming layer and the "more" image.
     */
    public void resetCoverDecorations() {
        if (flagHasRead != null) {
            flagHasRead.setVisibility(GONE);
        }
        if (flagHasDownloaded != null) {
            flagHasDownloaded.setVisibility(GONE);
        }
        if (downloadProgressPer != null) {
            downloadProgressPer.setVisibility(GONE);
        }
        if (alphaContainer2 != null) {
            alphaContainer2.setVisibility(GONE);
        }
        if (imageMore != null) {
            imageMore.setVisibility(GONE);
        }
        // Unlike the marks above, which are hidden, the normal container is shown again.
        if (flNormalContainer != null) {
            flNormalContainer.setVisibility(VISIBLE);
        }
    }
}
