package com.caldevio.kada.main.model;

/**
 * The banner page of an organisation header.
 */
public class AlbumBanner extends BaseModel {
    private String bannerUrl;

    public AlbumBanner(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
