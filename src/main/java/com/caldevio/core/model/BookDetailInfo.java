/*
 * Serializable book detail model that extends BookInfo with an asset, a sound URL, a page size and
 * a list of pages. Each PageInfo holds one page's image, text, sound fields and index. It can also
 * derive a resized image URL by inserting a size tag before the file extension.
 */
package com.caldevio.core.model;

import java.io.Serializable;
import java.util.List;

public class BookDetailInfo extends BookInfo{

    private String asset ;
    private long bookId ;
    private String soundUrl ;
    /**
     * Width and height are kept as strings, not numbers, so callers must parse them.
     */
    private String width;
    private String height;
    private List<PageInfo> pages;


    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getPages.
     */
    public void setPages(List<PageInfo> pages) {
        this.pages = pages;
    }

    /**
     * One page of a book, serializable so it can travel inside its parent BookDetailInfo.
     */
    public static class PageInfo implements Serializable {
        private String imgUrl;
        private String text;
        /**
         * soundBegin and soundEnd are strings, while beforeStop and endStop are ints.
         */
        private String soundBegin;
        private String soundEnd;
        private int beforeStop;
        private int endStop;
        private int pageIndex;
        /**
         * Audio URL for this single page, separate from the book-level soundUrl.
         */
        private String pageSoundUrl;

        public String getPageSoundUrl() {
            return pageSoundUrl;
        }

        public void setPageSoundUrl(String pageSoundUrl) {
            this.pageSoundUrl = pageSoundUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSoundBegin() {
            return soundBegin;
        }

        public void setSoundBegin(String soundBegin) {
            this.soundBegin = soundBegin;
        }

        public String getSoundEnd() {
            return soundEnd;
        }

        public void setSoundEnd(String soundEnd) {
            this.soundEnd = soundEnd;
        }

        public int getBeforeStop() {
            return beforeStop;
        }

        public void setBeforeStop(int beforeStop) {
            this.beforeStop = beforeStop;
        }

        public int getEndStop() {
            return endStop;
        }

        public void setEndStop(int endStop) {
            this.endStop = endStop;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        /**
         * Inserts _px_1024x768 when largeImg is true, else _px_640x480, before the last dot, so
         * "p/a.jpg" becomes "p/a_px_1024x768.jpg". Only the final dot counts, so "a.tar.gz" gives
         * "a.tar_px_640x480.gz". With no dot, or with an empty string, the URL comes back
         * unchanged. imgUrl must not be null.
         */
        public String getImgUrl(boolean largeImg) {
            if (imgUrl.length() > 0) {
                int index = imgUrl.lastIndexOf(".");
                // lastIndexOf returns at most length minus one, so only the no-dot result of -1 is
                // excluded here.
                if (index > -1 && index < imgUrl.length()) {
                    if (largeImg) {
                        return imgUrl.substring(0, index) + "_px_1024x768." + imgUrl.substring(index + 1);
                    } else {
                        return imgUrl.substring(0, index) + "_px_640x480." + imgUrl.substring(index + 1);
                    }
                }
            }

            return imgUrl;
        }

        /**
         * Lists every PageInfo field, for logging.
         */
        @Override
        public String toString() {
            return "PageInfo{" +
                    "imgUrl='" + imgUrl + '\'' +
                    ", text='" + text + '\'' +
                    ", soundBegin='" + soundBegin + '\'' +
                    ", soundEnd='" + soundEnd + '\'' +
                    ", beforeStop=" + beforeStop +
                    ", endStop=" + endStop +
                    ", pageIndex=" + pageIndex +
                    ", pageSoundUrl='" + pageSoundUrl + '\'' +
                    '}';
        }
    }
}
