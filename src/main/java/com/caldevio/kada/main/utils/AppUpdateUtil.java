package com.caldevio.kada.main.utils;

import android.text.TextUtils;

import com.caldevio.core.model.SysConfigVO;

import java.util.List;

/**
 * How strongly the server's config asks this build to update.
 */
public class AppUpdateUtil {

    public enum UpdateLevelEnum {
        /** The update must be installed before use. */
        forcibly,
        /** The update is offered at start. */
        startUp,
        /** The update is only mentioned. */
        remind,
        /** No update for this build. */
        none
    }

    /**
     * The level of the first entry whose match takes in the channel ("*", "all" or "" for every
     * channel, else a comma list of channels), when the offered version is newer than this build.
     * An entry's type is the level's name or its number (1 forcibly, 2 startUp, 3 remind).
     */
    public static UpdateLevelEnum getUpdateLevel(SysConfigVO.Update update, String channel) {
        if (update == null || !isNewer(update.getVersion(), AppUtils.getVersionName())) {
            return UpdateLevelEnum.none;
        }
        List<SysConfigVO.Level> levels = update.getLevel();
        if (levels == null) {
            return UpdateLevelEnum.none;
        }
        for (SysConfigVO.Level level : levels) {
            if (level != null && matches(level.getMatch(), channel)) {
                return toLevel(level.getType());
            }
        }
        return UpdateLevelEnum.none;
    }

    private static boolean matches(String match, String channel) {
        if (TextUtils.isEmpty(match) || "*".equals(match.trim()) || "all".equalsIgnoreCase(match.trim())) {
            return true;
        }
        for (String item : match.split(",")) {
            if (item.trim().equalsIgnoreCase(channel)) {
                return true;
            }
        }
        return false;
    }

    private static UpdateLevelEnum toLevel(String type) {
        if (type == null) {
            return UpdateLevelEnum.none;
        }
        String value = type.trim();
        if ("1".equals(value) || UpdateLevelEnum.forcibly.name().equalsIgnoreCase(value)) {
            return UpdateLevelEnum.forcibly;
        }
        if ("2".equals(value) || UpdateLevelEnum.startUp.name().equalsIgnoreCase(value)) {
            return UpdateLevelEnum.startUp;
        }
        if ("3".equals(value) || UpdateLevelEnum.remind.name().equalsIgnoreCase(value)) {
            return UpdateLevelEnum.remind;
        }
        return UpdateLevelEnum.none;
    }

    /**
     * Whether dotted version {@code offered} is above {@code current} ("4.0.41" > "4.0.40").
     */
    static boolean isNewer(String offered, String current) {
        if (TextUtils.isEmpty(offered)) {
            return false;
        }
        String[] a = offered.trim().split("\\.");
        String[] b = current == null ? new String[0] : current.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
