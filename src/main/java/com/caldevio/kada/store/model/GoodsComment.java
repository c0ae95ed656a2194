package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

/**
 * A buyer's comment on goods: who wrote it, when, the text and the picture urls.
 */
public class GoodsComment extends BaseModel {
    private String user_name;
    private String add_time;
    private String content;
    private List<String> images;

    public String getUser_name() {
        return user_name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }
}
