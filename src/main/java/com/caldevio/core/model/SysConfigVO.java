/*
 * Holds a system configuration payload: a sync key, app update details with a list of levels, a
 * coinLock int and a server timestamp. Key, Update and Level are non-static inner classes. Each
 * instance therefore holds a reference to an enclosing SysConfigVO and can only be created through
 * an existing outer instance, as outer.new Key().
 */
package com.caldevio.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 系统配置表
 */
public class SysConfigVO extends BaseVO {

    /**
     * 同步数据key
     */
    Key keys;

    /**
     * 应用更新key
     */
    Update update;

    /**
     * An undocumented int with no comment. It is 0 until setCoinLock is called.
     */
    int coinLock;

    /**
     * 服务端时间戳
     */
    long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Key getKeys() {
        return keys;
    }

    public void setKeys(Key keys) {
        this.keys = keys;
    }

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    public int getCoinLock() {
        return coinLock;
    }

    public void setCoinLock(int coinLock) {
        this.coinLock = coinLock;
    }

    /**
     * Wraps one String, generic. The field is named keys where it is used in the outer class.
     */
    public class Key implements Serializable {
        String generic;

        public String getGeneric() {
            return generic;
        }

        public void setGeneric(String generic) {
            this.generic = generic;
        }
    }

    /**
     * Groups a version string, introduction text, a url and a list of Level entries. The list
     * field is declared after its accessors and is null until set.
     */
    public class Update implements Serializable {
        String version;
        String introduction;
        String url;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<Level> getLevel() {
            return level;
        }

        public void setLevel(List<Level> level) {
            this.level = level;
        }

        List<Level> level;
    }

    /**
     * A pair of Strings, match and type, kept as an element of Update's level list. No matching
     * logic is present here.
     */
    public class Level implements Serializable{
        String match;
        String type;

        public String getMatch() {
            return match;
        }

        public void setMatch(String match) {
            this.match = match;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
