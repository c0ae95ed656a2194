/*
 * Carries one story's fields for lists, playback and downloads. The no-argument constructor leaves
 * every field at null, 0 or false. The player constructor fills the ids, names, cover, sound and
 * age fields and derives downloadUrl, time and the inherited id from them. Afterwards only storyId
 * and collectExtFlag can be changed, through their setters.
 */
package com.caldevio.kada.main.model;

/**
 * A story as the server sends it. Times are the server's strings; time is the length in seconds.
 */
public class StoryInfo extends BaseBookStoryInfo {
    private int storyId;
    private int collectId;
    private String name;
    private String coverUrl;
    private String coverNoLetter;
    private int coverType;
    private String soundUrl;
    private String downloadUrl;
    private String createTime;
    private String time;
    private int extFlag;
    /**
     * A long, unlike the int extFlag; the player constructor leaves it 0, and only its setter
     * changes it.
     */
    private long collectExtFlag;
    private long flags;
    private int minAge;
    private int maxAge;
    private int clickCount;
    private int status;
    private int version;
    /**
     * Neither constructor sets this, so objects built here always report false.
     */
    private boolean placeholder;
    private String author;

    public StoryInfo() {
    }

    /**
     * A story to download, from what the player holds: the sound is the file to fetch, and the
     * duration (milliseconds) is kept in seconds as the server sends it.
     */
    public StoryInfo(int collectId, String name, String coverUrl, String coverNoLetter, int extFlag, int storyId,
                     String soundUrl, int durationMillis, String author, int minAge, int maxAge, int version,
                     int clickCount) {
        // The inherited id gets the story id too, so code reading either id sees the same value.
        this.id = storyId;
        this.storyId = storyId;
        this.collectId = collectId;
        this.name = name;
        this.coverUrl = coverUrl;
        this.coverNoLetter = coverNoLetter;
        this.extFlag = extFlag;
        this.soundUrl = soundUrl;
        // The download source is the same sound URL, so downloading the story fetches exactly what
        // the player plays.
        this.downloadUrl = soundUrl;
        // Float division keeps fractions: 90500 ms gives "90.5", and 90000 ms gives "90.0",
        // because String.valueOf on a float always prints a decimal part.
        this.time = String.valueOf(durationMillis / 1000f);
        this.author = author;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.version = version;
        this.clickCount = clickCount;
    }

    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public int getCollectId() {
        return collectId;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCoverNoLetter() {
        return coverNoLetter;
    }

    public int getCoverType() {
        return coverType;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTime() {
        return time;
    }

    public int getExtFlag() {
        return extFlag;
    }

    public long getCollectExtFlag() {
        return collectExtFlag;
    }

    public void setCollectExtFlag(long collectExtFlag) {
        this.collectExtFlag = collectExtFlag;
    }

    public long getFlags() {
        return flags;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }
}
