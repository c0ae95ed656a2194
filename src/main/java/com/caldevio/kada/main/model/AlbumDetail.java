/*
 * Holds the name, texts and icon of an organisation header's detail page, all set by the
 * constructor with no setter of its own, so a changed header needs a new instance; an
 * AlbumListItem of type 2 carries it.
 */
package com.caldevio.kada.main.model;

/**
 * The detail page of an organisation header.
 */
public class AlbumDetail extends BaseModel {
    private String orgName;
    private String description;
    private String introduction;
    private String iconUrl;

    public AlbumDetail(String orgName, String description, String introduction, String iconUrl) {
        this.orgName = orgName;
        this.description = description;
        this.introduction = introduction;
        this.iconUrl = iconUrl;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
