// Stand-in for Umeng's com.umeng.socialize.media.BaseMediaObject (not served): what is shared, with
// a title, a description and a thumbnail.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    protected String mTitle;
    protected String mDescription;
    protected UMImage mThumb;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    /** Short text naming the shared object, for messages about the share. */
    public String describe() {
        return getClass().getSimpleName() + (mTitle != null ? " \"" + mTitle + "\"" : "");
    }
}
