/*
 * One search-result row holding an item type, a BaseVO item, its DownloadTask and an Android View.
 */
package com.caldevio.core.model;

import android.view.View;

import com.caldevio.kada.download.DownloadTask;

import java.io.Serializable;

public class SearchVO implements Serializable {

    private int itemType;
    /**
     * Starts as an empty BaseVO, so getItem returns null only after setItem(null).
     */
    private BaseVO item = new BaseVO();
    /**
     * Starts null until a DownloadTask is set.
     */
    private DownloadTask downloadStatusVO;
    View itemView;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public BaseVO getItem() {
        return item;
    }

    public void setItem(BaseVO item) {
        this.item = item;
    }

    public DownloadTask getDownloadStatusVO() {
        return downloadStatusVO;
    }

    public void setDownloadStatusVO(DownloadTask downloadStatusVO) {
        this.downloadStatusVO = downloadStatusVO;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }


}
