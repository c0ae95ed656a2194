package com.caldevio.kada.main.vo;

import com.caldevio.logging.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * View types of the data list rows. Each has an id (the adapter's item view type), the "type"
 * name a config module carries in the server JSON (DataListParser), and the view holder (of
 * kada.main.viewholders) that shows it by default. Ids start at 10, clear of the small local ids
 * the list screens use. The holders are looked up by name, as ViewHolderFactory creates them by
 * reflection, so that this package doesn't depend on the view holders.
 */
public enum ViewTypes {
    View_Type_CompatEmpty(10, "empty", "EmptyViewHolder"),
    View_Type_Separator(11, "separator", "BigSeparatorViewHolder"),
    View_Type_SeparatorLine(12, "separator_line", "LineSeparatorViewHolder"),
    View_Type_DataList_Title(13, "title", "DataListTitleViewHolder"),
    View_Type_DataList_Banner(14, "banner", "BannerViewHolder"),
    View_Type_DataList_AutoLayout(15, "auto_layout", "AutoLayoutViewHolder"),
    View_Type_DataList_BookCollect2X2(16, "book_2x2_layout", "Book2x2ViewHolder"),
    View_Type_DataList_BookCollect1X3(17, "book_1x3_layout", "Book1x3ViewHolder"),
    View_Type_DataList_StoryCollect2X2(18, "story_2x2_layout", "StoryTwoByTwoViewHolder"),
    View_Type_DataList_StoryCollect1X3(19, "story_1x3_layout", "StoryOneByThreeViewHolder"),
    View_Type_DataList_BookList(20, "book_list", "BookGridViewHolder"),
    View_Type_DataList_StoryList(21, "story_list", "StoryListViewHolder"),
    View_Type_DataList_StoryCate(22, "story_cate", null),
    View_Type_DataList_OrgSlide(23, "org_slide", "OrgSlideViewHolder"),
    View_Type_DataList_Headlines(24, "headlines", "FlipTextViewHolder"),
    View_Type_DataList_RecommendArticle(25, "recommend_article", "RecommendArticleViewHolder"),
    View_Type_Mother_Excellent_Book(26, "mother_excellent_book", "MotherExcellentBookViewHolder"),
    View_Type_Mother_Excellent_Story(27, "mother_excellent_story", "MotherExcellentStoryViewHolder"),
    View_Type_Mother_Excellent_Subject(28, "excellent_subject", "MotherExcellentPositionSubjectViewHolder");

    private final int id;
    private final String typeName;
    private final String holderName;

    ViewTypes(int id, String typeName, String holderName) {
        this.id = id;
        this.typeName = typeName;
        this.holderName = holderName;
    }

    private static final String HOLDER_PACKAGE = "com.caldevio.kada.main.viewholders.";

    public int getId() {
        return id;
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
            if (type.holderName != null) {
                try {
                    holders.put(type.id, Class.forName(HOLDER_PACKAGE + type.holderName));
                } catch (ClassNotFoundException e) {
                    LogHelper.logException(e);
                }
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
