/*
 * Maps the type strings of a condition to IssueType constants. The lookup map is built once, from
 * each constant's type string, and any unmatched string falls back to other.
 */
package com.caldevio.core.medal;

import java.util.HashMap;
import java.util.Map;

/**
 * 奖章获得判断类型;
 */
public class MedalUtils {

    /**
     * 奖章条件类型;
     */
    public static enum IssueType {
        books("books"),
        times("times"),
        count("count"),
        continuous("continuous"),
        holiday("holiday"),
        first("first"),
        other("other");

        /**
         * Enum static fields are set up after the constants, so values() is ready here; the keys
         * equal the constant names.
         */
        static private Map<String, IssueType> issueTypeMap = new HashMap<String, IssueType>() {
            {
                for (IssueType issueType : IssueType.values()) {
                    put(issueType.getType(), issueType);
                }
            }
        };

        private String type;

        IssueType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        static public IssueType getIssueType(final String type) {
            IssueType result = null;
            result = issueTypeMap.get(type);
            // Lookups are case-sensitive, so "Books" or null yields other.
            return (result == null ? IssueType.other : result);
        }
    }
}
