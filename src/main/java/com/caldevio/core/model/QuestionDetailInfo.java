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

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public List<QuestionInfo> getQuestions() {
        return questions;
    }

    public static class QuestionInfo extends BaseVO {
        private int questionId;
        private String question;
        private String soundUrl;
        private String imageUrl;

        public int getQuestionId() {
            return questionId;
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
    }
}
