package com.caldevio.kada.main.genius;

import com.caldevio.kada.R;

/**
 * The five reading dimensions (ids 1001 science, 1002 society, 1003 growing up, 1004 art,
 * 1005 language), in that order: their label icons, progress colours and fruit images.
 */
public class GeniusConfig {

    public static final int[] GENIUS_IDS = {
            R.drawable.icon_dimension_0,
            R.drawable.icon_dimension_1,
            R.drawable.icon_dimension_2,
            R.drawable.icon_dimension_3,
            R.drawable.icon_dimension_4
    };

    public static final int[] GENIUS_PROGRESS_COLOR = {
            R.color.color_29ACF7,
            R.color.color_73ff4a,
            R.color.color_FFBD54,
            R.color.color_FF5D5D,
            R.color.color_f9c20b
    };

    /**
     * Drawable name prefixes of a dimension's fruit; the level index (0 D to 3 A) ends the name.
     */
    public static final String[] GENIUS_IMAGE_ID_NAME = {
            "icon_genius_fruit_0_",
            "icon_genius_fruit_1_",
            "icon_genius_fruit_2_",
            "icon_genius_fruit_3_",
            "icon_genius_fruit_4_"
    };
}
