/*
 * Page model for the final page of a book: a PageInfo subclass carrying the continuous-play flag,
 * the book collection details and the full recommendation list, which LastPageFragment reads when
 * binding. The flag is not final because the fragment writes the toggled state back into it, and
 * toString prints all three fields.
 */
package com.caldevio.kada.module.bookplayer.model;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;

import java.util.List;

public class LastPageInfo extends BookDetailInfo.PageInfo {
    //连续播放标志
    public boolean isContinuePlay;
    //书籍合集的数据
    public BookCollectionDetailInfo bookCollectionDetailInfo;
    //推荐的书籍集合
    public List<BookInfo> mFullRecommendBookList;

    public LastPageInfo(boolean isContinuePlay, BookCollectionDetailInfo detailInfo, List<BookInfo> infoList) {
        super();
        this.isContinuePlay = isContinuePlay;
        this.bookCollectionDetailInfo = detailInfo;
        this.mFullRecommendBookList = infoList;
    }

    @Override
    public String toString() {
        return "LastPageInfo{" +
                "isContinuePlay=" + isContinuePlay +
                ", bookCollectionDetailInfo=" + bookCollectionDetailInfo +
                ", mFullRecommendBookList=" + mFullRecommendBookList +
                '}';
    }
}
