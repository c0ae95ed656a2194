/*
 * Opens a book or story collection list screen. The static start methods pack the list kind and
 * its filters into an Intent. onCreate reads them back and finishes if the sex type is missing or
 * unknown. Otherwise it picks the book or story fragment, copies every extra into its arguments
 * under the same keys, and places it in the replace container.
 */
package com.caldevio.kada.module.collectionlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseActivity;

public class CollectionListActivity extends BaseActivity
{
    private static final String TAG = "CollectionListActivity";

    /**
     * These keys serve both as Intent extras and as fragment argument keys, so the fragments read
     * the values under the same names.
     */
    public static final String EXTRA_SEX_TYPE = "sexType";
    public static final String EXTRA_LIST_TYPE = "listType";
    public static final String EXTRA_CAT_ID = "categoryId";
    public static final String EXTRA_CAT_NAME = "categoryName";
    public static final String EXTRA_LIMIT_AGE = "limitAge";
    public static final String EXTRA_EXT_FLAG = "extFlag";
    public static final String EXTRA_SORT_FLAG = "sortFlag";

    /**
     * Selects which fragment onCreate shows; any other value closes the screen.
     */
    public static final int SEX_BOOK = 1;
    public static final int SEX_STORY = 2;

    /**
     * listType=1：按分类集合
     */
    public static final int LIST_TYPE_CATEGORY = 1;
    /**
     * listType=2：按标签集合
     */
    public static final int LIST_TYPE_EXTFLAG = 2;
    /**
     * listType=5：按限制年龄集合
     */
    public static final int LIST_TYPE_LIMITAGE = 5;
    /**
     * listType=3：按排序集合
     */
    public static final int LIST_TYPE_SORTFLAG = 3;
    /**
     * listType=4：按标签排序集合
     */
    public static final int LIST_TYPE_EXTFLAG_SORTFLAG = 4;

    /**
     * Starts a book list only when period is non-empty. If period parses as an integer, a
     * limit-age list opens with period passed on as text. Otherwise limitAge stays -1 and a
     * category list opens with a null age extra. For example, "3" gives LIST_TYPE_LIMITAGE and
     * "abc" gives LIST_TYPE_CATEGORY, and "-1" parses but is treated like a failed parse.
     * Extension and sort flags are not set, so onCreate reads them as 0.
     */
    public static void  startBookCategory(Context context, int categoryId, String categoryName, String period)
    {
        int limitAge = -1;
        if (!TextUtils.isEmpty(period))
        {
            try{
                // Any parse failure is swallowed and leaves limitAge at -1.
                limitAge = Integer.parseInt(period);
            }catch (Throwable e){
            }
            int listType = limitAge == -1 ? LIST_TYPE_CATEGORY : LIST_TYPE_LIMITAGE;
            Intent intent = new Intent(context, CollectionListActivity.class);
            intent.putExtra(EXTRA_SEX_TYPE, SEX_BOOK);
            intent.putExtra(EXTRA_LIST_TYPE, listType);
            intent.putExtra(EXTRA_CAT_ID, categoryId);
            intent.putExtra(EXTRA_CAT_NAME, categoryName);
            intent.putExtra(EXTRA_LIMIT_AGE, limitAge == -1 ? null : period);
            context.startActivity(intent);
        }
    }

    /**
     * Same as startStory except for the sex type, which makes onCreate choose the book fragment.
     */
    public static void  startBook(Context context, int listType, int categoryId, String categoryName, int extFlag, int sortFlag)
    {
        Intent intent = new Intent(context, CollectionListActivity.class);
        intent.putExtra(EXTRA_SEX_TYPE, SEX_BOOK);
        intent.putExtra(EXTRA_EXT_FLAG, extFlag);
        intent.putExtra(EXTRA_SORT_FLAG, sortFlag);
        intent.putExtra(EXTRA_LIST_TYPE, listType);
        intent.putExtra(EXTRA_CAT_ID, categoryId);
        intent.putExtra(EXTRA_CAT_NAME, categoryName);
        context.startActivity(intent);
    }

    public static void  startStory(Context context, int listType, int categoryId, String categoryName, int extFlag, int sortFlag)
    {
        Intent intent = new Intent(context, CollectionListActivity.class);
        intent.putExtra(EXTRA_SEX_TYPE, SEX_STORY);
        intent.putExtra(EXTRA_LIST_TYPE, listType);
        intent.putExtra(EXTRA_EXT_FLAG, extFlag);
        intent.putExtra(EXTRA_SORT_FLAG, sortFlag);
        intent.putExtra(EXTRA_CAT_ID, categoryId);
        intent.putExtra(EXTRA_CAT_NAME, categoryName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an Intent there is nothing to show, so the screen closes at once.
        if (null == intent)
        {
            finish();
            return;
        }
        // 1990085 marks a missing extra
        int sexType = intent.getIntExtra(EXTRA_SEX_TYPE, 1990085);
        if (sexType != SEX_BOOK && sexType != SEX_STORY)
        {
            finish();
            return;
        }
        Fragment fragment = null;
        if (sexType == SEX_BOOK)
        {
            fragment = new BookCollectionListFragment();
        }
        else
        {
            fragment = new StoryCollectionListFragment();
        }
        // The layout is set after the sex-type checks, so a rejected Intent finishes without
        // inflating anything. It comes before the transaction so that the replace container
        // exists.
        setContentView(R.layout.activity_collection_list);
        // A missing list type or category id is passed on as the same marker value, while missing
        // flags become 0 and missing strings null.
        int listType = intent.getIntExtra(EXTRA_LIST_TYPE, 1990085);
        int categoryId = intent.getIntExtra(EXTRA_CAT_ID, 1990085);
        String categoryName = intent.getStringExtra(EXTRA_CAT_NAME);
        String limitAge = intent.getStringExtra(EXTRA_LIMIT_AGE);
        int extFlag = intent.getIntExtra(EXTRA_EXT_FLAG, 0);
        int sortFlag = intent.getIntExtra(EXTRA_SORT_FLAG, 0);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LIST_TYPE, listType);
        bundle.putInt(EXTRA_CAT_ID, categoryId);
        bundle.putInt(EXTRA_EXT_FLAG, extFlag);
        bundle.putInt(EXTRA_SORT_FLAG, sortFlag);
        bundle.putString(EXTRA_CAT_NAME, categoryName);
        bundle.putString(EXTRA_LIMIT_AGE, limitAge);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (null != fragmentManager)
        {
            FragmentTransaction t = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // was saved, but the transaction may then be lost if the activity is recreated.
            t.replace(R.id.ll_replace, fragment).commitAllowingStateLoss();
        }
    }
}
