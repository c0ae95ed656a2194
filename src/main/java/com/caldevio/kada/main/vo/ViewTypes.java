package com.caldevio.kada.main.vo;

import com.caldevio.kada.main.viewholders.AutoLayoutViewHolder;
import com.caldevio.kada.main.viewholders.BannerViewHolder;
import com.caldevio.kada.main.viewholders.BigSeparatorViewHolder;
import com.caldevio.kada.main.viewholders.Book1x3ViewHolder;
import com.caldevio.kada.main.viewholders.Book2x2ViewHolder;
import com.caldevio.kada.main.viewholders.BookGridViewHolder;
import com.caldevio.kada.main.viewholders.DataListTitleViewHolder;
import com.caldevio.kada.main.viewholders.EmptyViewHolder;
import com.caldevio.kada.main.viewholders.FlipTextViewHolder;
import com.caldevio.kada.main.viewholders.LineSeparatorViewHolder;
import com.caldevio.kada.main.viewholders.MotherExcellentBookViewHolder;
import com.caldevio.kada.main.viewholders.MotherExcellentPositionSubjectViewHolder;
import com.caldevio.kada.main.viewholders.MotherExcellentStoryViewHolder;
import com.caldevio.kada.main.viewholders.OrgSlideViewHolder;
import com.caldevio.kada.main.viewholders.RecommendArticleViewHolder;
import com.caldevio.kada.main.viewholders.StoryListViewHolder;
import com.caldevio.kada.main.viewholders.StoryOneByThreeViewHolder;
import com.caldevio.kada.main.viewholders.StoryTwoByTwoViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * View types of the data list rows. Each has an id (the adapter's item view type), the "type"
 * name a config module carries in the server JSON (DataListParser), and the view holder that
 * shows it by default. Ids start at 10, clear of the small local ids the list screens use.
 */
public enum ViewTypes {
    View_Type_CompatEmpty(10, "empty", EmptyViewHolder.class),
    View_Type_Separator(11, "separator", BigSeparatorViewHolder.class),
    View_Type_SeparatorLine(12, "separator_line", LineSeparatorViewHolder.class),
    View_Type_DataList_Title(13, "title", DataListTitleViewHolder.class),
    View_Type_DataList_Banner(14, "banner", BannerViewHolder.class),
    View_Type_DataList_AutoLayout(15, "auto_layout", AutoLayoutViewHolder.class),
    View_Type_DataList_BookCollect2X2(16, "book_2x2_layout", Book2x2ViewHolder.class),
    View_Type_DataList_BookCollect1X3(17, "book_1x3_layout", Book1x3ViewHolder.class),
    View_Type_DataList_StoryCollect2X2(18, "story_2x2_layout", StoryTwoByTwoViewHolder.class),
    View_Type_DataList_StoryCollect1X3(19, "story_1x3_layout", StoryOneByThreeViewHolder.class),
    View_Type_DataList_BookList(20, "book_list", BookGridViewHolder.class),
    View_Type_DataList_StoryList(21, "story_list", StoryListViewHolder.class),
    View_Type_DataList_StoryCate(22, "story_category", null),
    View_Type_DataList_OrgSlide(23, "org_slide", OrgSlideViewHolder.class),
    View_Type_DataList_Headlines(24, "headlines", FlipTextViewHolder.class),
    View_Type_DataList_RecommendArticle(25, "recommend_article", RecommendArticleViewHolder.class),
    View_Type_Mother_Excellent_Book(26, "excellent_book", MotherExcellentBookViewHolder.class),
    View_Type_Mother_Excellent_Story(27, "excellent_story", MotherExcellentStoryViewHolder.class),
    View_Type_Mother_Excellent_Subject(28, "excellent_subject", MotherExcellentPositionSubjectViewHolder.class);

    private final int id;
    private final String typeName;
    private final Class<?> holderClass;

    ViewTypes(int id, String typeName, Class<?> holderClass) {
        this.id = id;
        this.typeName = typeName;
        this.holderClass = holderClass;
    }

    public int getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Default holder class of each view type id, for the list screens that don't map their own.
     */
    public static final Map<Integer, Class<?>> viewTypeMapsData;

    private static final Map<String, Integer> typeIds;

    static {
        Map<Integer, Class<?>> holders = new HashMap<Integer, Class<?>>();
        Map<String, Integer> ids = new HashMap<String, Integer>();
        for (ViewTypes type : values()) {
            if (type.holderClass != null) {
                holders.put(type.id, type.holderClass);
            }
            ids.put(type.typeName, type.id);
        }
        viewTypeMapsData = holders;
        typeIds = ids;
    }

    /**
     * Type names of the server's config modules mapped to view type ids.
     */
    public static Map<String, Integer> typeIdMap() {
        return typeIds;
    }
}
