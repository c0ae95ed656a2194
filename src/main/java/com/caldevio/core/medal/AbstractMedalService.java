/*
 * Turns a medal condition into a medal id when the condition is met, and into 0 when it is not or
 * cannot be checked. The public grantMedal accepts any Condition and hands only MedalCondition
 * instances to the private overload. That overload maps the condition's type string to an
 * IssueType, reads the needed factors by key and calls one of the check methods that subclasses
 * implement. The only possible results are 0 and the given medalId.
 */
package com.caldevio.core.medal;

/**
 * 获奖授予相关类, 子类实现各条件限定(classify_limitation)的具体实现;
 */
public abstract class AbstractMedalService implements MedalService {

    @Override
    public long grantMedal(final Condition condition, long medalId) {
        // Any other Condition subtype, or null, yields 0, the value used throughout for no medal.
        if (condition == null || !(condition instanceof MedalCondition)) {
            return 0L;
        }
        return grantMedal((MedalCondition) condition, medalId);
    }

    /**
     * 判断奖章条件是否满足, 通过type进行分类;
     */
    private long grantMedal(final MedalCondition condition, long medalId) {
        // A medalId below 1 is turned down, so a non-zero result always equals the id passed in.
        if (condition == null || medalId < 1) {
            return 0L;
        }
        long result = 0L;//默认返回无奖章(false).
        // A null or unknown type string maps to other, which falls to default and returns 0.
        MedalUtils.IssueType type = MedalUtils.IssueType.getIssueType(condition.getType());
        switch (type) {
            case books://累计阅读书籍的数量
                // Missing factors read as 0; a factor string such as "days=-1;count=5" selects the
                // all-time branch in the implementation.
                if (completeReadingBooks(condition.getIntFactor("days"), condition.getIntFactor("count"))) {
                    result = medalId;
                }
                break;
            case times://累计阅读时长
                if (completeReadingTimes(condition.getIntFactor("days"),
                        condition.getIntFactor("count"))) {
                    result = medalId;
                }
                break;
            case count://重复阅读次数
                // count is how often one book is to be read; a missing bookCount reads as 0, so
                // the check is skipped.
                int bookCount = condition.getIntFactor("bookCount");
                if (bookCount > 0 && repeatedlyReading(
                        condition.getIntFactor("days"), condition.getIntFactor("count"))) {
                    result = medalId;
                }
                break;
            case continuous://连续阅读天数
                if (continuousReading(condition.getIntFactor("days"))) {
                    result = medalId;
                }
                break;
            case holiday://指定日期(节日)
                // The dates factor is passed as its raw text and is not parsed here.
                if (specialDates(condition.getDateFactor("dates"))) {
                    result = medalId;
                }
                break;
            case first://首次
                if (isFirst(condition.getFactor("operation"))) {
                    result = medalId;
                }
                break;
            default:
                break;
        }
        return result;
    }
}
