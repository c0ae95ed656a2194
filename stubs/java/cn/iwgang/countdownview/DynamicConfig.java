// Stand-in for iwgang's cn.iwgang.countdownview.DynamicConfig (not served): which time fields a
// CountdownView shows and the day suffix.
package cn.iwgang.countdownview;

/**
 * Holds only which fields to show, the day suffix, suffix boldness and suffix gravity; the
 * library's DynamicConfig.Builder also sets time and suffix text sizes and colors, and this stub
 * has no setters for them.
 */
public class DynamicConfig {
    final boolean showDay;
    final boolean showHour;
    final boolean showMinute;
    final boolean showSecond;
    final boolean showMillisecond;
    final String suffixDay;
    final boolean suffixTextBold;
    /** Vertical place of the suffixes (0 top, 1 center, 2 bottom). */
    final int suffixGravity;

    private DynamicConfig(Builder builder) {
        showDay = builder.showDay;
        showHour = builder.showHour;
        showMinute = builder.showMinute;
        showSecond = builder.showSecond;
        showMillisecond = builder.showMillisecond;
        suffixDay = builder.suffixDay;
        suffixTextBold = builder.suffixTextBold;
        suffixGravity = builder.suffixGravity;
    }

    public static class Builder {
        private boolean showDay;
        private boolean showHour = true;
        private boolean showMinute = true;
        private boolean showSecond = true;
        private boolean showMillisecond;
        private String suffixDay = ":";
        private boolean suffixTextBold;
        private int suffixGravity = 1;

        public Builder setShowDay(Boolean show) {
            showDay = show;
            return this;
        }

        public Builder setShowHour(Boolean show) {
            showHour = show;
            return this;
        }

        public Builder setShowMinute(Boolean show) {
            showMinute = show;
            return this;
        }

        public Builder setShowSecond(Boolean show) {
            showSecond = show;
            return this;
        }

        public Builder setShowMillisecond(Boolean show) {
            showMillisecond = show;
            return this;
        }

        public Builder setSuffixDay(String suffix) {
            suffixDay = suffix;
            return this;
        }

        public Builder setSuffixTextBold(boolean bold) {
            suffixTextBold = bold;
            return this;
        }

        public Builder setSuffixGravity(int gravity) {
            suffixGravity = gravity;
            return this;
        }

        public DynamicConfig build() {
            return new DynamicConfig(this);
        }
    }
}
