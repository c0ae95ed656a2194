package com.caldevio.kada.main.model;

/**
 * A page of an organisation header: type 1 an AlbumBanner, 2 an AlbumDetail.
 */
public class AlbumListItem extends BaseModel {
    private int type;
    private BaseModel data;

    public AlbumListItem(int type, BaseModel data) {
        this.type = type;
        this.data = data;
    }

    public BaseModel getData() {
        return data;
    }
}
