/*
 * Runs the search screen: a title bar with an edit box above one container that a FragmentFlipper
 * switches among home, suggestion and result fragments. Typing shows suggestions and clearing
 * shows home. Every search, whether from the keyboard action, the search button or a fragment
 * message routed through processMessageDelegate, goes through doSearch(int, String). That method
 * stores the words, hands them to the result fragment, adds them to the home fragment's history
 * and shows the results. mCurrentWords and mLastWordsPosition keep the last accepted search so
 * message 1007 can repeat it. Most user actions are tracked as comma-joined habit strings.
 */
package com.caldevio.kada.module.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.app.fragment.FragmentFlipper;
import com.caldevio.kada.base.BaseFragmentActivity;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.module.search.home.SearchHomeFragment;
import com.caldevio.kada.module.search.result.SearchResultFragment;
import com.caldevio.kada.module.search.suggest.SearchSuggestFragment;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String KEY_SEARCH_FROM_TYPE = "key_search_from_type";
    private static final String KEY_HINT_WORDS = "key_hint_words";
    private static final String FRAGMENT_HOME = "fragment_home";
    private static final String FRAGMENT_SUGGEST = "fragment_suggest";
    private static final String FRAGMENT_RESULT = "fragment_result";
    /**
     * Source position of the searched words, passed to the result fragment with each search;
     * message 1003 passes the literal 4, the same value as WORDS_POSITON_SUGGEST.
     */
    private static final int WORDS_POSITION_INPUT = 1;
    private static final int WORDS_POSITION_HISTORY = 2;
    private static final int WORDS_POSITION_HOT = 3;
    private static final int WORDS_POSITON_SUGGEST = 4;

    /**
     * Optional hint from the intent. When it is set, it becomes the edit box hint, and
     * doSearch(int, int) searches it if the box is empty.
     */
    private String mDefaultHotWords;
    /**
     * Launch type from the intent, defaulting to 1; doSearch and processMessageDelegate each map
     * it to a different from code.
     */
    private int mSearchFromType;
    /**
     * Set only after a search passes the empty-words and network checks, so a failed attempt keeps
     * the previous search available for message 1007.
     */
    private String mCurrentWords;
    private int mLastWordsPosition;

    @BindView(R.id.search_title_layout)
    RelativeLayout mTitleLayout;
    @BindView(R.id.back_iv)
    ImageView mBackIv;
    @BindView(R.id.search_btn)
    Button mSearchBtn;
    @BindView(R.id.clear_iv)
    ImageView mClearIv;
    @BindView(R.id.search_et)
    EditText mSearchEt;

    private FragmentFlipper mFragmentFlipper;
    private SearchHomeFragment mSearchHomeFragment;
    private SearchSuggestFragment mSearchSuggestFragment;
    private SearchResultFragment mSearchResultFragment;



    /**
     * Launches without a hint; the hint extra is then left out entirely.
     */
    public static void startActivity(Context context, int fromType){
        startActivity(context, null, fromType);
    }

    /**
     * Does nothing for a null context; any failure to start the activity is logged, not thrown.
     */
    public static void startActivity(Context context, String hintWords, int fromType){
        if(context == null){
            return;
        }
        try {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra(KEY_SEARCH_FROM_TYPE, fromType);
            if(!StringUtil.isEmpty(hintWords)){
                intent.putExtra(KEY_HINT_WORDS, hintWords);
            }
            context.startActivity(intent);
        }catch (Throwable e){
            LogHelper.printStackTrace(e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null){
            mDefaultHotWords = intent.getStringExtra(KEY_HINT_WORDS);
            mSearchFromType = intent.getIntExtra(KEY_SEARCH_FROM_TYPE, 1);
        }

        initTitlebar();

        // All three fragments receive the same launch type before they are registered under their
        // tags, and home is shown first.
        mSearchHomeFragment = new SearchHomeFragment();
        mSearchHomeFragment.setSearchFromType(mSearchFromType);
        mSearchSuggestFragment = new SearchSuggestFragment();
        mSearchSuggestFragment.setSearchFromType(mSearchFromType);
        mSearchResultFragment = new SearchResultFragment();
        mSearchResultFragment.setSearchFromType(mSearchFromType);

        Map<String, Fragment> fragments = new HashMap<>();
        fragments.put(FRAGMENT_HOME, mSearchHomeFragment);
        fragments.put(FRAGMENT_SUGGEST, mSearchSuggestFragment);
        fragments.put(FRAGMENT_RESULT, mSearchResultFragment);
        mFragmentFlipper = new FragmentFlipper(getSupportFragmentManager());
        mFragmentFlipper.addFragment(R.id.container, fragments);
        mFragmentFlipper.showFragment(FRAGMENT_HOME);
    }

    private void initTitlebar() {

        // From KitKat on, the title bar grows by the status bar height and is padded down by it so
        // its content clears the status bar. Example: a 144-px title dimension plus a 72-px status
        // bar gives a 216-px bar with 72 px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = mTitleLayout.getLayoutParams();
            if(layoutParams == null){
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int statusBarHeight = LocalDisplay.getStatusBarHeight();
            float titlebarHeight = KaDaApplication.getInstance().getResources().getDimension(R.dimen.search_title_height);
            layoutParams.height = (int)(titlebarHeight + statusBarHeight);
            mTitleLayout.setLayoutParams(layoutParams);
            mTitleLayout.setPadding(LocalDisplay.dp2px(5.0f), statusBarHeight, LocalDisplay.dp2px(5.0f), 0);
        } else {
            mTitleLayout.setPadding(LocalDisplay.dp2px(5.0f), 0, LocalDisplay.dp2px(5.0f), 0);
        }
        mBackIv.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mClearIv.setOnClickListener(this);

        if(!StringUtil.isEmpty(mDefaultHotWords)){
            mSearchEt.setHint(mDefaultHotWords);
        }
        mSearchEt.addTextChangedListener(mTextWatcher);
        // The keyboard's search action passes from value 1, while the search button passes 2.
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(WORDS_POSITION_INPUT, 1);
                    return true;
                }
                return false;
            }
        });

        //点击输入框的时候统计习惯，只要求在搜索结果页面统计
        mSearchEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFragmentFlipper != null && FRAGMENT_RESULT.equals(mFragmentFlipper.getCurrentFragmentTag())){
                    String words = mSearchEt.getText().toString();
                    trackHabit(words, "search_result_search_input_click");
                }
            }
        });
    }


    /**
     * Fires on every edit, including the setText in doSearch and the clears done by back and by
     * the clear icon.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reads the box rather than s. An empty box restores the search button, hides the
            // clear icon, drops suggestions and returns home; a non-empty box asks for
            // suggestions.
            String words = mSearchEt.getText().toString();
            if(StringUtil.isEmpty(words)) {
                mSearchBtn.setVisibility(View.VISIBLE);
                mClearIv.setVisibility(View.GONE);
                if(mSearchSuggestFragment != null){
                    mSearchSuggestFragment.noSuggestWord();
                }
                mFragmentFlipper.showFragment(FRAGMENT_HOME);
            } else {
                mClearIv.setVisibility(View.VISIBLE);
                doSuggestWords(words);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void onDestroy() {
        // Detached here so the watcher no longer reacts to the edit box while the activity is
        // being destroyed.
        mSearchEt.removeTextChangedListener(mTextWatcher);
        super.onDestroy();
    }

    @Override
    protected boolean processBackPressed() {
        hideKeyBoard();
        if(mFragmentFlipper != null && FRAGMENT_RESULT.equals(mFragmentFlipper.getCurrentFragmentTag())){

            mSearchBtn.setVisibility(View.VISIBLE);
            mClearIv.setVisibility(View.GONE);

            mSearchEt.getText().clear();
            mFragmentFlipper.showFragment(FRAGMENT_HOME);
            return true;
        }else {
            finish();
            return true;
        }
    }

    @Override
    protected boolean processMessageDelegate(final int what, final Object... objects) {
        // Tracking code for fragment messages: 2 when launched with type 1, otherwise 1. For
        // example, history word "cat" after launch type 1 is tracked as "cat,2".
        final int from = mSearchFromType == 1 ? 2 : 1;
        switch (what) {
            case 1001:
                // Each case takes the words from objects[0]; a missing or non-String argument is
                // caught and logged, and the message is still reported as handled.
                try {
                    final String words = (String) objects[0];
                    trackHabit(words + "," + from, "search_page_recent_word");
                    doSearch(WORDS_POSITION_HISTORY, words);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            case 1002:
                try {
                    final String words = (String) objects[0];
                    trackHabit(words + "," + from, "search_page_hot_word");
                    doSearch(WORDS_POSITION_HOT, words);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            case 1003:
                try {
                    final String words = (String) objects[0];
                    trackHabit(words, "search_page_popular_recommended");
                    doSearch(4, words);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            case 1004:
                try {
                    final String words = (String) objects[0];
                    // For 1004 to 1006 the event joins the previous search words, the chosen hot
                    // word and a trailing 1, 2 or 0, for example "dog,cat,1".
                    trackHabit(mCurrentWords + "," + words + ",1", "search_result_empty_hot_word");
                    doSearch(WORDS_POSITION_HOT, words);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            case 1005:
                try {
                    final String words = (String) objects[0];
                    trackHabit(mCurrentWords + "," + words + ",2", "search_result_empty_hot_word");
                    doSearch(WORDS_POSITION_HOT, words);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            case 1006:
                try {
                    final String words = (String) objects[0];
                    trackHabit(mCurrentWords + "," + words + ",0", "search_result_empty_hot_word");
                    doSearch(WORDS_POSITION_HOT, words);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
                return true;
            case 1007:
                // Repeats the last accepted search with its original position and words.
                doSearch(mLastWordsPosition, mCurrentWords);
                return true;
        }
        // Codes not handled above go to the base class.
        return super.processMessageDelegate(what, objects);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                processBackPressed();
                break;
            case R.id.search_btn:
                doSearch(WORDS_POSITION_INPUT, 2);
                break;
            case R.id.clear_iv:
                // Clearing triggers the watcher, which hides the clear icon and returns to the
                // home fragment.
                mSearchEt.getText().clear();
                break;
        }
    }

    /**
     * Entry point for keyboard and button searches. An empty box falls back to the hint, and the
     * click is tracked as "words,from" before delegating.
     */
    private void doSearch(int wordsPosition, int from){
        String words = mSearchEt.getText().toString();
        if(StringUtil.isEmpty(words)){
            CharSequence hint = mSearchEt.getHint();
            // Example: with an empty box and hint "cat", "cat" is searched. With no hint, words
            // stays empty, so the click is still tracked but the delegate returns without
            // searching.
            if(hint != null){
                words = hint.toString();
            }
        }
        trackHabit(words + "," + from, "search_page_search_click");

        //在搜索结果页面额外统计一次
        if(mFragmentFlipper != null && FRAGMENT_RESULT.equals(mFragmentFlipper.getCurrentFragmentTag())){
            trackHabit(words + "," + from, "search_result_search_click");
        }

        doSearch(wordsPosition, words);
    }


    /**
     * Returns on empty words or no network before any state changes, so the previous search stays
     * intact.
     */
    private void doSearch(int wordsPosition, String words) {
        if(StringUtil.isEmpty(words)){
            return;
        }

        if (!NetworkUtils.isReachable()) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }

        mCurrentWords = words;

        getModel().put("words", words);

        // setText fires the watcher, which requests suggestions, shows the search button and shows
        // the suggestion fragment. The button hiding and the switch to results at the end of this
        // method must therefore stay after this call.
        mSearchEt.setText(words);
        mSearchEt.setSelection(words.length());


        hideKeyBoard();

        // Maps the launch type to the result fragment's from code: 1 gives 2, 3 gives 3, and 2 or
        // any other value gives 1.
        int from = 1;
        if(mSearchFromType != 2){
            if(mSearchFromType == 1){
                from = 2;
            }else if(mSearchFromType == 3){
                from = 3;
            }
        }

        mLastWordsPosition = wordsPosition;

        mSearchResultFragment.doSearch(from, mLastWordsPosition, words);

        // The words join the home fragment's history only after the result fragment has been asked
        // to search.
        mSearchHomeFragment.add2History(words);

        mSearchBtn.setVisibility(View.GONE);
        mClearIv.setVisibility(View.GONE);

        mFragmentFlipper.showFragment(FRAGMENT_RESULT);
    }

    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    /**
     * Reached from the watcher with non-empty text. Without network it shows a toast on each
     * keystroke and leaves the current fragment in place.
     */
    private void doSuggestWords(String words){
        if(StringUtil.isEmpty(words)){
            return;
        }

        if (!NetworkUtils.isReachable()) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }

        mSearchSuggestFragment.doSuggestWords(words);

        mSearchBtn.setVisibility(View.VISIBLE);

        mFragmentFlipper.showFragment(FRAGMENT_SUGGEST);

    }

    /**
     * Builds a habit record from the given text, key and current time and passes it to the shared
     * UserHabitService.
     */
    private void trackHabit(String event, String habitKey) {
        UserHabitService userHabitService = UserHabitService.getInstance();
        userHabitService.trackHabit(UserHabitService.newUserHabit(event, habitKey, TimeUtil.currentTime()));
    }
}
