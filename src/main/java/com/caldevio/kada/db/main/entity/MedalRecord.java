/*
 * Plain data holder for one MEDAL_RECORD row, with a getter and setter per column and no logic.
 */
package com.caldevio.kada.db.main.entity;

/**
 * Entity mapped to table "MEDAL_RECORD".
 */
public class MedalRecord {

    /**
     * id and medalId are primitive longs, so they are never null and read 0 until set.
     */
    private long id;
    private long medalId;
    private String name;
    private String title;
    private String description;
    /**
     * gained, shown and viewed are Boolean, each with three states: true, false and null. Testing
     * one directly in a condition throws when it is null; comparing against Boolean.TRUE avoids
     * that.
     */
    private Boolean gained;
    /**
     * imageUrl and imageName are separate Strings, and nothing here derives one from the other.
     */
    private String imageUrl;
    private String imageName;
    private Boolean shown;
    private Boolean viewed;

    public MedalRecord() {
    }

    /**
     * Takes ten arguments in declaration order with no checks. name, title and description, and
     * then imageUrl and imageName, are runs of Strings where a swap compiles and fills the wrong
     * column.
     */
    public MedalRecord(long id, long medalId, String name, String title, String description, Boolean gained, String imageUrl, String imageName, Boolean shown, Boolean viewed) {
        this.id = id;
        this.medalId = medalId;
        this.name = name;
        this.title = title;
        this.description = description;
        this.gained = gained;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
        this.shown = shown;
        this.viewed = viewed;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMedalId() {
        return medalId;
    }

    public void setMedalId(long medalId) {
        this.medalId = medalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getGained() {
        return gained;
    }

    public void setGained(Boolean gained) {
        this.gained = gained;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Boolean getShown() {
        return shown;
    }

    public void setShown(Boolean shown) {
        this.shown = shown;
    }

    public Boolean getViewed() {
        return viewed;
    }

    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

}
