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
                .b(true).d(true);
    }

    public DisplayImageOptions getBooksTwoOptions(){

        // Built on first use and cached per ImageOptions instance. The same drawable goes to the
        // b, c and d slots.
        if(booksTwoOptions == null){
            booksTwoOptions =
                newOptionsBuilder().b(R.drawable.books_two).c(R.drawable.books_two).d(R.drawable.books_two).build();

        }
        return booksTwoOptions;
    }

    public DisplayImageOptions getBookSingleOptions(){

        if(bookSingleOptions == null){
        	bookSingleOptions =
                newOptionsBuilder().b(R.drawable.book_single_bg).c(R.drawable.book_single_bg).d(R.drawable.book_single_bg).build();

        }
        return bookSingleOptions;
    }
    
    public DisplayImageOptions getCollectionOptions(){

        if(collectionOptions == null){
        	collectionOptions =
                newOptionsBuilder().b(R.drawable.collection_bg).c(R.drawable.collection_bg).d(R.drawable.collection_bg).build();

        }
        return collectionOptions;
    }
    
    /**
     * Not cached, so every call builds a new options object. The arguments go to b, c and d in
     * that order.
     */
    public DisplayImageOptions buildOptions(int loading, int empty,int on_fail){

        return 
                newOptionsBuilder().b(loading).c(empty).d(on_fail).build();

    }
    
    /**
     * Also rebuilt on every call, with no drawables set.
     */
    public DisplayImageOptions getDefaultOptions(){
        return newOptionsBuilder().build();
    }
}
