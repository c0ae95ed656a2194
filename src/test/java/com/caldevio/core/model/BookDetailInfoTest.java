package com.caldevio.core.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** The decrypted book detail is read with Gson, as BookService reads it before the book plays. */
public class BookDetailInfoTest {

    @Test
    public void detailPayloadParsesWithItsPages() {
        BookDetailInfo detail = new Gson().fromJson(
                "{\"bookId\":7,\"name\":\"Moon\",\"soundUrl\":\"s.mp3\",\"pages\":[{\"imgUrl\":\"p1.png\"}]}",
                BookDetailInfo.class);
        assertEquals(7, detail.getBookId());
        assertEquals("s.mp3", detail.getSoundUrl());
        assertEquals(1, detail.getPages().size());
    }
}
