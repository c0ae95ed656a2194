/*
 * Holds the id and name of a story found by search, plus two nested shapes: a collection giving
 * its collect id and item count, and a story. Each nested one also holds an extFlag that only its
 * setter reaches.
 */
package com.caldevio.core.model;

/**
 * A story search result, with the collection and story shapes of the older API.
 */
public class StoryVO extends BaseVO {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static class Collection extends BaseVO {
        private int collectId;
        private int count;
        private long extFlag;

        public int getCollectId() {
            return collectId;
        }

        public int getCount() {
            return count;
        }

        public void setExtFlag(long extFlag) {
            this.extFlag = extFlag;
        }
    }

    public static class Story extends BaseVO {
        private long extFlag;

        public void setExtFlag(long extFlag) {
            this.extFlag = extFlag;
        }
    }
}
