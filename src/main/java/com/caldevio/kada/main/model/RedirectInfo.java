package com.caldevio.kada.main.model;

import android.text.TextUtils;
import com.caldevio.logging.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * An item of a config module: text, image and the link it opens. width, height and bannerHeight
 * are in units of a 320-wide screen.
 */
public class RedirectInfo extends BaseModel {
    private String title;
    private String subtitle;
    private String imageUrl;
    private String iconUrl;
    private String link;
    private String redirectUri;
    private int width;
    private int height;
    private int bannerHeight;

    public String getSubTitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * The statistics an item's sourceKey (a JSON object) asks to report when it is opened.
     */
    public static class SourceKeyStatInfo {
        private String content;
        private String name;
        private String eventName;
        private String eventValue;
        private String habitName;
        private String habitValue;
        private String source;
        private String key;

        /**
         * The stat info of a sourceKey, or null when it is empty or not a JSON object.
         */
        public static SourceKeyStatInfo parse(String sourceKey) {
            if (TextUtils.isEmpty(sourceKey)) {
                return null;
            }
            try {
                return new Gson().fromJson(sourceKey, SourceKeyStatInfo.class);
            } catch (JsonSyntaxException e) {
                LogHelper.logException(e);
                return null;
            }
        }

        public String getContent() {
            return content;
        }

        public String getName() {
            return name;
        }

        public String getEventName() {
            return eventName;
        }

        public String getEventValue() {
            return eventValue;
        }

        public String getHabitName() {
            return habitName;
        }

        public String getHabitValue() {
            return habitValue;
        }

        public String getSource() {
            return source;
        }

        public String getKey() {
            return key;
        }
    }
}
