package com.caldevio.kada.main.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating ad of the book home.
 */
public class MainFragmentAdInfo extends BaseModel {
    private ArrayList<String> imageUrls;

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }
}
