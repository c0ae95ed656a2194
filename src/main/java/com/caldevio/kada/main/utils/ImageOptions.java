package com.caldevio.kada.main.utils;

import android.graphics.Bitmap;

import com.caldevio.kada.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {
    private DisplayImageOptions booksTwoOptions;
    private DisplayImageOptions bookSingleOptions;
    private DisplayImageOptions collectionOptions;


    /**
     * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. For example, a 200x300 image
     * takes 120,000 bytes instead of 240,000.
     */
    private DisplayImageOptions.Builder newOptionsBuilder(){
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true);
    }

    public DisplayImageOptions getBooksTwoOptions(){

        // Built on first use and cached per ImageOptions instance. The same drawable shows while
        // loading, for an empty url and on failure.
        if(booksTwoOptions == null){
            booksTwoOptions =
                newOptionsBuilder().showImageOnLoading(R.drawable.books_two).showImageForEmptyUri(R.drawable.books_two).showImageOnFail(R.drawable.books_two).build();

        }
        return booksTwoOptions;
    }

    public DisplayImageOptions getBookSingleOptions(){

        if(bookSingleOptions == null){
        	bookSingleOptions =
                newOptionsBuilder().showImageOnLoading(R.drawable.book_single_bg).showImageForEmptyUri(R.drawable.book_single_bg).showImageOnFail(R.drawable.book_single_bg).build();

        }
        return bookSingleOptions;
    }
    
    public DisplayImageOptions getCollectionOptions(){

        if(collectionOptions == null){
        	collectionOptions =
                newOptionsBuilder().showImageOnLoading(R.drawable.collection_bg).showImageForEmptyUri(R.drawable.collection_bg).showImageOnFail(R.drawable.collection_bg).build();

        }
        return collectionOptions;
    }
    
    /**
     * Not cached, so every call builds a new options object. The arguments are the drawables shown
     * while loading, for an empty url and on failure, in that order.
     */
    public DisplayImageOptions buildOptions(int loading, int empty,int on_fail){

        return 
                newOptionsBuilder().showImageOnLoading(loading).showImageForEmptyUri(empty).showImageOnFail(on_fail).build();

    }
    
    /**
     * Also rebuilt on every call, with no drawables set.
     */
    public DisplayImageOptions getDefaultOptions(){
        return newOptionsBuilder().build();
    }
}
