/*
 * Groups a book's questions under its id. Each QuestionInfo holds the content as served, plus
 * three transient flags the reader sets while the question is shown. Transient fields are skipped
 * by Java serialization and, by default, by Gson, so a reloaded question starts unanswered and
 * unfinished.
 */
package com.caldevio.core.model;

import java.util.List;

/**
 * The questions of a book.
 */
public class QuestionDetailInfo extends BaseVO {
    private long bookId;
    private List<QuestionInfo> questions;

    public long getBookId() {
        return bookId;
    }

    /**
     * The only setter of the outer class; the question list has no setter.
     */
    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public List<QuestionInfo> getQuestions() {
        return questions;
    }

    /**
     * A question: its text, sound and image, the options (as texts or images), the indexes of the
     * right options and its kind. isAnswered, isFinish and isPlayingAnswerRightAudio are the reader's
     * state of the question.
     */
    public static class QuestionInfo extends BaseVO {
        private int questionId;
        private int kind;
        private String question;
        private String soundUrl;
        private String imageUrl;
        private List<String> options;
        private List<String> optionImages;
        private List<Integer> answer;
        private transient boolean isAnswered;
        private transient boolean isFinish;
        /**
         * Public and without accessors, unlike the other two flags, so callers read and write it
         * directly.
         */
        public transient boolean isPlayingAnswerRightAudio;

        public int getQuestionId() {
            return questionId;
        }

        public int getKind() {
            return kind;
        }

        public String getQuestion() {
            return question;
        }

        public String getSoundUrl() {
            return soundUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public List<String> getOptions() {
            return options;
        }

        public List<String> getOptionImages() {
            return optionImages;
        }

        public List<Integer> getAnswer() {
            return answer;
        }

        /**
         * Returns what setIsAnswered last stored, or false before any call.
         */
        public boolean getisAnswered() {
            return isAnswered;
        }

        public void setIsAnswered(boolean isAnswered) {
            this.isAnswered = isAnswered;
        }

        /**
         * Returns what setIsFinish last stored, or false before any call.
         */
        public boolean isFinish() {
            return isFinish;
        }

        public void setIsFinish(boolean isFinish) {
            this.isFinish = isFinish;
        }
    }
}
