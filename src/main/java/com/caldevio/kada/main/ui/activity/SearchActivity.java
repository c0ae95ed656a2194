/*
 * Runs a search screen whose mode (book, story, mall or all) comes from the "searchType" extra and
 * decides which lookups, tracking labels and history file apply. onCreate wires the views in
 * initView, then loadData fills the hot-keyword tags from a cached file and then from the server,
 * caches a popular-books reply, and loads up to five organization cells into a five-column grid.
 * Typing fires tagged book and story requests whose results are converted on worker threads into
 * the volatile bookResults and storyResults fields, which updateHintList merges into the hint list
 * on the UI thread. Every way of submitting a keyword ends in performSearch, which opens the
 * result fragment and moves the keyword to the front of a comma-separated history file that
 * refreshHistory redraws on each resume.
 */
package com.caldevio.kada.main.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.caldevio.core.request.SearchBooksRequest;
import com.caldevio.core.request.SearchStoriesRequest;
import com.caldevio.core.request.PopularBooksRequest;
import com.caldevio.core.request.PopularKeywordsRequest;
import com.caldevio.core.ApiPaths;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.PopularKeywordsVO;
import com.caldevio.core.model.SearchResultVO;
import com.caldevio.core.model.SearchStoryVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.model.StoryVO;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.PagedList;
import com.caldevio.kada.android.library.views.recycler.BaseRecyclerAdapter;
import com.caldevio.kada.android.library.views.recycler.ListAdapter;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.model.PopularBookModel;
import com.caldevio.kada.main.ui.holder.ItemViewHolder;
import com.caldevio.kada.main.ui.adapter.BaseListAdapter;
import com.caldevio.kada.main.ui.search.SearchFragment;
import com.caldevio.kada.main.ui.search.SearchResultFragment;
import com.caldevio.kada.main.ui.search.SearchResultH5Fragment;
import com.caldevio.kada.main.ui.search.PlayerController;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.FileUtils2;
import com.caldevio.kada.main.views.CustomLayout;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.organization.OrganizationApi;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {

    /**
     * Mode values passed through start() and compared in the switches below; TYPE_ALL is the
     * fallback when the intent carries no mode, and it runs both book and story lookups while
     * typing.
     */
    public static final int TYPE_BOOK = 0;
    public static final int TYPE_STORY = 1;
    public static final int TYPE_MALL = 2;
    public static final int TYPE_ALL = 3;
    /**
     * Read once in onCreate and used afterwards to choose request types, tracking labels and the
     * per-mode history and keyword file paths.
     */
    public int searchType;

    /**
     * Stores the mode under the "searchType" key that onCreate reads back; any int is accepted,
     * and a value outside the four constants matches no case in onTextChanged, so typing sends no
     * lookup.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("searchType", type);
        context.startActivity(intent);
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    private View mainContainer;
    private View hotAndHistoryContainer;
    private View historyLayout;
    /**
     * Holds one TextView chip per saved keyword; refreshHistory empties and rebuilds it.
     */
    private CustomLayout historyContainer;
    /**
     * Holds one chip per hot keyword; rebuilt from the cached list and again from the server reply
     * in loadData.
     */
    private CustomLayout hotContainer;
    /**
     * Wraps the hint list; shown only while the box has non-blank text.
     */
    private FrameLayout associateContainer;
    private ImageView clearTextButton;
    private EditText searchText;
    private View searchButton;
    private ListView hintListView;
    private HintAdapter hintAdapter;
    private ImageView clearHistoryButton;
    ApiRequests.ApiRequest organizationRequest;
    private XRecyclerView cpList;
    private ListAdapter resultAdapter;
    /**
     * Wrapped organization models for the grid, filled by the organization request callbacks and
     * read by the adapter, which shows at most five of them.
     */
    private List<BaseModelVO> orgItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Set before initView and loadData, because loadData builds file paths from it right away.
        searchType = getIntent().getIntExtra("searchType", TYPE_ALL);
        // initView must run first: it creates orgItems, the adapters and the containers that
        // loadData and its callbacks fill.
        initView();
        loadData();
        hideKeyBoard();
    }

    /**
     * Built lazily on the first tap of the clear-history button and reused for later taps.
     */
    AlertDialog clearHistoryDialog;

    void initView() {
        mainContainer = findViewById(R.id.main_container);
        hotAndHistoryContainer = findViewById(R.id.hot_and_history_container);
        historyLayout = findViewById(R.id.history_layout);
        historyContainer = (CustomLayout) findViewById(R.id.history_container);
        hotContainer = (CustomLayout)findViewById(R.id.hot_container);
        associateContainer = (FrameLayout)findViewById(R.id.associate_container);
        clearTextButton = (ImageView)findViewById(R.id.clear_text);
        searchText = (EditText)findViewById(R.id.search_text);
        // Starts without focus so the keyboard is not raised on entry; onCreate also calls
        // hideKeyBoard after loading.
        searchText.clearFocus();
        searchButton = findViewById(R.id.search_btn);

        clearHistoryButton = (ImageView)findViewById(R.id.btn_clear);
        hintListView = (ListView)findViewById(R.id.listview);
        hintAdapter = new HintAdapter(this);
        hintListView.setAdapter(hintAdapter);
        cpList = (XRecyclerView) findViewById(R.id.cp_list);
        // Paging and pull-to-refresh are off: the grid only shows the single batch loaded in
        // loadData.
        cpList.setLoadingMoreEnabled(false);
        cpList.setPullRefreshEnabled(false);
        // Adapter over orgItems in which each cell gets its own PlayerController that creates the
        // view and binds position and data.
        resultAdapter = new ListAdapter() {

            @Override
            public Object getItem(int position) {
                return getModel(position);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Every holder comes from createHolder, so the cast to ItemHolder holds.
                bindHolder( (BaseRecyclerAdapter.ItemHolder) holder,position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public BaseRecyclerAdapter.ItemHolder createHolder(ViewGroup parent, int viewType) {
                // A new controller per holder; it creates the cell view here and binds it later in
                // bindHolder.
                PlayerController controller = new PlayerController();
                return new BaseRecyclerAdapter.ItemHolder(controller, controller.createView(parent));
            }

            @Override
            public void bindHolder(BaseRecyclerAdapter.ItemHolder holder, int resultPosition) {
                // Within range here, since getItemCount never reports more items than orgItems
                // holds.
                final BaseModelVO model = getModel(resultPosition);
                // The callback acts only on OrganizationInfo items: it records a
                // search_home_page_cp event and opens the organization page, built by ApiPaths
                // from its id, in WebViewActivity.
                model.setCallback(new ItemClickCallback() {
                    @Override
                    public void onItemClick(Object item) {
                        if (item != null && item instanceof OrganizationInfo) {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "search_home_page_cp", SessionUtils.getSessionId()));
                            String url = ApiPaths.getOrganizationUrl(((OrganizationInfo)item).getOrgId());

                            WebViewActivity.startActivity(SearchActivity.this, url);
                        }
                    }
                });
                holder.controller.bindView(resultPosition, holder.itemView);
                // The fifth cell (position 4) is bound with null data instead of its model; the
                // other cells get their wrapped organization.
                if (resultPosition == 4) {

                    holder.controller.bindData(resultPosition, null);
                } else {
                    holder.controller.bindData(resultPosition, model);
                }
            }

            @Override
            public int getItemCount() {
                // Caps the grid at one row of five: 10 items give 5, 3 give 3, and a null or empty
                // list gives 0.
                if (orgItems != null && orgItems.size() > 0) {
                    return orgItems.size() > 4 ? 5 : orgItems.size();
                }
                return 0;
            }

            // Returns null for positions past the list instead of throwing.
            public BaseModelVO getModel(int position) {

                if (orgItems != null && orgItems.size() > position) {
                    return orgItems.get(position);
                }
                return null;
            }
        };
        cpList.setAdapter(resultAdapter);
        // Five spans, matching the cap in getItemCount, so the visible organizations fill one row.
        cpList.setLayoutManager(new GridLayoutManager(this, 5));
        // Assigned before loadData runs, because its callbacks call orgItems.clear() without a
        // null check.
        orgItems = new ArrayList<>();
        clearHistoryButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The confirm dialog asks whether to delete all history; cancel only dismisses it.
                if (clearHistoryDialog == null) {
                    clearHistoryDialog = new AlertDialog.Builder(SearchActivity.this)
                            .setMessage("确认删除全部历史记录？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the history file for the current mode only; hiding
                                    // the section now matches what refreshHistory shows once that
                                    // file is gone.
                                    FileUtils2.delete(SearchFragment.getHistoryPath(searchType));
                                    historyLayout.setVisibility(View.GONE);
                                }
                            })
                            .create();
                }
                clearHistoryDialog.show();
            }
        });
        clearTextButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Setting empty text also fires onTextChanged, which hides and clears the hints;
                // the cancels use the same tags the lookups are queued under.
                searchText.setText("");
                KaDaApplication.getInstance().cancelPendingRequests("searchBooks");
                KaDaApplication.getInstance().cancelPendingRequests("searchStorys");
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops lookups still pending under these tags, so replies meant for
                // earlier text are discarded before they arrive.
                KaDaApplication.getInstance().cancelPendingRequests("searchBooks");
                KaDaApplication.getInstance().cancelPendingRequests("searchStorys");
                // Whitespace-only text counts as empty: hints are hidden and cleared and no
                // request is sent. bookResults and storyResults are left as they are, so a later
                // reply is merged with them.
                if (searchText.getText().toString().trim().equals("") || searchText.getText().length() == 0) {
                    associateContainer.setVisibility(View.GONE);
                    clearTextButton.setVisibility(View.GONE);
                    hintAdapter.clear();
                    hintAdapter.notifyDataSetChanged();
                } else {
                    associateContainer.setVisibility(View.VISIBLE);
                    clearTextButton.setVisibility(View.VISIBLE);
                    // Each lookup gets the trimmed text; in TYPE_ALL both book and story requests
                    // run and their names end up together in one hint list.
                    switch (searchType) {
                        case TYPE_BOOK:
                            searchBooks(s.toString().trim());
                            break;
                        case TYPE_STORY:
                            searchStories(s.toString().trim());
                            break;
                        case TYPE_MALL:
                            searchMall(s.toString().trim());
                            break;
                        case TYPE_ALL:
                            searchBooks(s.toString().trim());
                            searchStories(s.toString().trim());
                            break;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits, and only for non-blank text;
                // returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchText.getText().toString().trim().equals("")) {
                        performSearch(searchText.getText().toString().trim());
                    }
                }
                return false;
            }
        });
        hintListView.setOnItemClickListener(new KaDaApplication.OnItemClickListener() {
            @Override
            public void onItemViewClick(AdapterView<?> parent, View view, int position, long id) {
                // Copying the hint into the box fires onTextChanged and fresh lookups, then the
                // cursor moves to the end and the keyword is submitted.
                searchText.setText(hintAdapter.getItemAt(position));
                searchText.setSelection(searchText.getText().toString().length());
                if (!searchText.getText().toString().trim().equals("")) {
                    performSearch(searchText.getText().toString().trim());
                }
            }
        });
        searchButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The tracking event carries the raw text, blank or not, and runs before the blank
                // check; TYPE_ALL records nothing.
                if (searchType == TYPE_MALL) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("" + searchText.getText().toString(), "mall_search_page_search", SessionUtils.getSessionId()));
                }else if(searchType == TYPE_STORY){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("" + searchText.getText().toString(), "story_search_click", SessionUtils.getSessionId()));
                }else if(searchType == TYPE_BOOK){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("" + searchText.getText().toString(), "book_search_click", SessionUtils.getSessionId()));
                }
                if (!searchText.getText().toString().trim().equals("")) {
                    performSearch(searchText.getText().toString().trim());
                }
            }
        });

        // Touches on these three areas hide the keyboard and return false, so scrolling and clicks
        // underneath still receive the touch.
        hotAndHistoryContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();

                return false;
            }
        });
        mainContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });
        hintListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            hideKeyBoard();
                return false;
            }
        });
        findViewById(R.id.back).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Only the mall mode records a cancel event before the screen closes.
                if(searchType == TYPE_MALL){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mall_search_page_cancel_search", SessionUtils.getSessionId()));
                }

                hideKeyBoard();
                finish();

            }
        });
    }

    /**
     * Fills hot-keyword tags twice: first from the list cached on disk so they appear at once,
     * then from the server reply, which overwrites the cache and rebuilds the tags. It also queues
     * a popular-books request and loads the organization grid.
     */
    void loadData() {
        // The TypeToken keeps the generic list type for deserialisation; a null or empty result
        // leaves the hot tags untouched until the server replies.
        List<PopularKeywordsVO> searchModels = (List<PopularKeywordsVO>)FileUtils2.readObject(SearchFragment.getKeywordPath(searchType), new com.google.gson.reflect.TypeToken<List<PopularKeywordsVO>>(){});
        if (searchModels != null && searchModels.size() > 0) {
            // Cleared first so repeated fills don't stack duplicate tags.
            hotContainer.removeAllViews();
            for (int i = 0; i < searchModels.size(); i ++) {
                TextView textview = new TextView(this);
                textview.setText(searchModels.get(i).getKeyWords());
                textview.setTextColor(getResources().getColor(R.color.text_color));
                textview.setPadding(getResources().getDimensionPixelOffset(R.dimen.search_history_padding_left_right), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_top_bottom), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_left_right), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_top_bottom));
                textview.setBackgroundResource(R.drawable.search_text_background);
                textview.setOnClickListener(new KaDaApplication.SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        switch (searchType){
                            case TYPE_BOOK:
                                // Hot-tag clicks prefix the keyword with the mode name, e.g.
                                // "story,dinosaur"; TYPE_ALL records nothing.
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit("book," + textview.getText().toString(), "clickhotkeywordsearch", SessionUtils.getSessionId()));
                                break;
                            case TYPE_STORY:
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit("story,"+textview.getText().toString(), "clickhotkeywordsearch", SessionUtils.getSessionId()));
                                break;
                            case TYPE_MALL:
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit("mall,"+textview.getText().toString(), "clickhotkeywordsearch", SessionUtils.getSessionId()));
                                break;
                        }
                        // Setting the text fires onTextChanged and its lookups before the search
                        // is submitted.
                        searchText.setText(textview.getText());
                        searchText.setSelection(searchText.getText().toString().length());
                        if (!searchText.getText().toString().trim().equals("")) {
                            performSearch(searchText.getText().toString().trim());
                        }
                    }
                });
                hotContainer.addView(textview);


            }
        }
        // Only writes a non-empty reply to SearchFragment.getSearchHistoryPath(); this screen does
        // not read that file back.
        PopularBooksRequest popularBooksRequest = new PopularBooksRequest(new Listener<List<PopularBookModel>>() {
            @Override
            public void onResponse(List<PopularBookModel> models) {
                super.onResponse(models);
                if (models != null && models.size() > 0) {
                    FileUtils2.writeObject(models, SearchFragment.getSearchHistoryPath());

                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);

            }
        }, 1, 8);
        KaDaApplication.getInstance().addToRequestQueue(popularBooksRequest);
        // Same tag building as the cached pass; a non-empty reply is first saved to the mode's
        // keyword file so the next launch shows it at once, while an empty or failed reply keeps
        // the cached tags.
        PopularKeywordsRequest request = new PopularKeywordsRequest(new Listener<List<PopularKeywordsVO>>() {
            @Override
            public void onResponse(List<PopularKeywordsVO> searchModels) {
                super.onResponse(searchModels);

                if (searchModels != null && searchModels.size() > 0) {

                    FileUtils2.writeObject(searchModels, SearchFragment.getKeywordPath(searchType));
                    hotContainer.removeAllViews();
                    for (int i = 0; i < searchModels.size(); i ++) {
                        TextView textview = new TextView(SearchActivity.this);
                        textview.setText(searchModels.get(i).getKeyWords());
                        textview.setTextColor(getResources().getColor(R.color.text_color));
                        textview.setPadding(getResources().getDimensionPixelOffset(R.dimen.search_history_padding_left_right), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_top_bottom), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_left_right), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_top_bottom));
                        textview.setBackgroundResource(R.drawable.search_text_background);
                        textview.setOnClickListener(new KaDaApplication.SafeClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                switch (searchType){
                                    case TYPE_BOOK:
                                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("book," + textview.getText().toString() , "clickhotkeywordsearch", SessionUtils.getSessionId()));
                                        break;
                                    case TYPE_STORY:
                                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("story,"+textview.getText().toString(), "clickhotkeywordsearch", SessionUtils.getSessionId()));
                                        break;
                                    case TYPE_MALL:
                                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("mall,"+textview.getText().toString(), "clickhotkeywordsearch", SessionUtils.getSessionId()));
                                        break;
                                }
                                searchText.setText(textview.getText());
                                searchText.setSelection(searchText.getText().toString().length());
                                if (!searchText.getText().toString().trim().equals("")) {
                                    performSearch(searchText.getText().toString().trim());
                                }
                            }
                        });
                        hotContainer.addView(textview);


                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);

            }
        },searchType);
        KaDaApplication.getInstance().addToRequestQueue(request);
        // Requests the first page with a paging size of 10; the grid still shows at most five of
        // them.
        organizationRequest = new OrganizationApi.ListRequest("organization", "getOrgList.json", 5);
        Map<String, String> map = new HashMap<>();
        map.put("pagingSize", String.valueOf(10));
        map.put("pagingNumber", String.valueOf(1));
        organizationRequest.setParams(map);
        organizationRequest.load(new ApiRequests.ListDataCallback<PagedList<OrganizationInfo>>() {
            @Override
            public void onCache(PagedList<OrganizationInfo> data) {
                if (data != null && data.getList() != null && data.getList().size() > 0) {
                    orgItems.clear();
                    for (int i = 0; i < data.getList().size(); i ++) {
                        OrganizationInfo model = data.getList().get(i);
                        BaseModelVO vo = new BaseModelVO();
                        vo.setModel(model);
                        orgItems.add(vo);
                    }
                    resultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(PagedList<OrganizationInfo> data) {
                if (data != null && data.getList() != null && data.getList().size() > 0) {
                    orgItems.clear();
                    for (int i = 0; i < data.getList().size(); i ++) {
                        OrganizationInfo model = data.getList().get(i);
                        BaseModelVO vo = new BaseModelVO();
                        vo.setModel(model);
                        orgItems.add(vo);
                    }
                    resultAdapter.notifyDataSetChanged();
                }
            }

            // Failures are ignored; the grid keeps cached items or stays empty.
            @Override
            public void onFailure(int httpStatusCode, String message) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so keywords saved by performSearch appear after returning from
        // the result page.
        refreshHistory();
    }

    /**
     * Redraws the history chips from the mode's comma-separated file, newest first as
     * performSearch writes it; with no file the section is hidden.
     */
    void refreshHistory() {

        if (FileUtils2.exists(SearchFragment.getHistoryPath(searchType))) {
            historyLayout.setVisibility(View.VISIBLE);
            String history = FileUtils2.readString(SearchFragment.getHistoryPath(searchType));
            // An empty file still shows the section but skips the rebuild, leaving any chips from
            // an earlier pass.
            if (history.length() > 0) {
                // Splitting on commas means a keyword that itself contained a comma shows up as
                // separate chips.
                List<String> items = Arrays.asList(history.split(","));
                historyContainer.removeAllViews();
                for (int i = 0; i < items.size(); i ++) {
                    TextView textview = new TextView(this);
                    textview.setText(items.get(i));
                    textview.setTextColor(getResources().getColor(R.color.text_color));
                    textview.setPadding(getResources().getDimensionPixelOffset(R.dimen.search_history_padding_left_right), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_top_bottom), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_left_right), getResources().getDimensionPixelOffset(R.dimen.search_history_padding_top_bottom));
                    textview.setBackgroundResource(R.drawable.search_text_background);
                    textview.setOnClickListener(new KaDaApplication.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // History clicks record an event with no keyword, unlike hot-tag
                            // clicks.
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickhistorykeywordsearch", SessionUtils.getSessionId()));
                            searchText.setText(textview.getText());
                            searchText.setSelection(searchText.getText().toString().length());
                            if (!searchText.getText().toString().trim().equals("")) {
                                performSearch(searchText.getText().toString().trim());
                            }
                        }
                    });
                    historyContainer.addView(textview);
                }
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared submit path for typed text, hints, hot tags, history chips and the search button;
     * every caller has already trimmed the keyword and checked that it is not blank.
     */
    void performSearch(final String keyword) {

        // Mall mode shows the H5 result fragment with the bare keyword; other modes pass the
        // keyword together with the mode in SearchArgs.
        if(searchType == TYPE_MALL){
            FragmentNavigator.showFragment(SearchResultH5Fragment.class, keyword, true);
        }else {
            FragmentNavigator.showFragment(SearchResultFragment.class, new SearchResultFragment.SearchArgs(keyword,searchType), true);
        }
        // The history rewrite is posted rather than done inline, so the fragment switch is issued
        // first.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (FileUtils2.exists(SearchFragment.getHistoryPath(searchType))) {
                    String history =FileUtils2.readString(SearchFragment.getHistoryPath(searchType));
                    String newHistory = "";
                    // A new keyword is prepended, e.g. history "a,b,c" with "d" gives "d,a,b,c".
                    // An empty file splits to [""], which never equals a non-blank keyword, so it
                    // reaches the branch that writes just the keyword.
                    if (!Arrays.asList(history.split(",")).contains(keyword)) {
                        if (history.length() > 0) {
                            newHistory += keyword + "," + history;
                        } else {
                            newHistory += keyword;
                        }
                        String[] values = newHistory.split(",");
                        // Over ten entries, everything after the last comma is cut, dropping the
                        // oldest: ten saved items plus a new one make eleven, and the tenth old
                        // item goes. Only one entry is dropped per search.
                        if (values.length > 10) {
                            FileUtils2.writeString(newHistory.substring(0, newHistory.lastIndexOf(",")),SearchFragment.getHistoryPath(searchType));

                        } else {
                            FileUtils2.writeString(newHistory,SearchFragment.getHistoryPath(searchType));

                        }
                    } else {
                        //去掉这个历史记录，再添加到最前面

                        StringBuffer buffer = new StringBuffer();
                        // e.g. "a,b,c" searched with "b": list [a,b,c], remove gives [a,c], insert
                        // gives "b,a,c"; remove(Object) takes out the first match only, so the
                        // count stays the same.
                        List<String> list = new ArrayList<String>();
                        String[] values = history.split(",");
                        for (String item : values) {
                            list.add(item);
                        }
                        list.remove(keyword);
                        list.add(0, keyword);
                        for (int i = 0; i < list.size(); i ++) {
                            if (i != 0) {
                                buffer.append(",");
                            }
                            buffer.append(list.get(i));
                        }
                        FileUtils2.writeString(buffer.toString(),SearchFragment.getHistoryPath(searchType));

                    }
                } else {

                    // With no file yet, the keyword becomes the whole history.
                    FileUtils2.writeString(keyword,SearchFragment.getHistoryPath(searchType));
                }

            }
        });

    }

    private void searchMall(String trim) {

        if(trim.equals("")){
            return;
        }
    }

    /**
     * Latest converted lookup results, written by worker threads and read by updateHintList;
     * volatile so each reader sees the newest list reference. null means the last reply had no
     * results.
     */
    volatile List<BookInfo> bookResults;
    volatile List<StoryInfo> storyResults;

    /**
     * Queues a book lookup under the "searchBooks" tag, the tag that onTextChanged, the clear
     * button and onDestroy cancel by.
     */
    void searchBooks(final String keyword) {
        if (keyword.equals("")) {
            return;
        }
        SearchBooksRequest request = new SearchBooksRequest(new Listener<SearchResultVO>() {
            @Override
            public void onResponse(SearchResultVO response) {
                // Conversion with BookInfo.createInfoBySearch runs on a new thread, which stores
                // the list and refreshes the hints; the updateHintList call after this if/else
                // runs at once with the previous bookResults, so the hints refresh again when the
                // thread finishes.
                if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<BookInfo> results = new ArrayList<>();
                            for (int i = 0; i < response.getItems().size(); i++) {
                                results.add(BookInfo.createInfoBySearch(response.getItems().get(i)));
                            }
                            bookResults = results;
                            updateHintList();
                        }
                    }).start();


                } else {
                    bookResults = null;
                }
                updateHintList();
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                // A failed book lookup starts a story lookup for the same keyword, whose reply
                // then refreshes the hints.
                searchStories(keyword);
            }
        },keyword, 0 , 3, true);
        KaDaApplication.getInstance().addToRequestQueue(request, "searchBooks");
    }

    /**
     * Works like searchBooks but for stories under the "searchStorys" tag; it has no blank check
     * of its own, and its callers pass non-blank text.
     */
    void searchStories(final String keyword) {

        SearchStoriesRequest request = new SearchStoriesRequest(new Listener<SearchStoryVO>() {
            @Override
            public void onResponse(SearchStoryVO response) {
                if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                    final List<StoryVO> items = response.getItems();

                    if (items != null && items.size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<StoryInfo> results = new ArrayList<>();
                                for (int i = 0; i < items.size(); i++) {

                                    results.add(StoryInfo.createInfoBySearch(items.get(i)));

                                }
                                storyResults = results;
                                updateHintList();
                            }
                        }).start();
                    }
                } else {
                    // An empty reply clears the story part of the hints right away; a non-empty
                    // one refreshes only after conversion on its worker thread.
                    storyResults = null;
                    updateHintList();
                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                // On error storyResults is kept and the hints are redrawn from the current values.
                updateHintList();
            }
        }, keyword, 0, 3, true);
        KaDaApplication.getInstance().addToRequestQueue(request, "searchStorys");
    }

    /**
     * Callable from any thread: builds the name list on the calling thread, then posts the adapter
     * update with runOnUiThread. Books come first, then stories, and null entries are skipped.
     */
    void updateHintList() {
        final List<String> names = new ArrayList<>();
        // Local copies read each volatile field once, so a worker thread replacing a list during
        // the loops can't mix two lists.
        List<BookInfo> bookResults = this.bookResults;
        List<StoryInfo> storyResults = this.storyResults;
        if (bookResults != null && bookResults.size() > 0) {
            for (int i = 0; i < bookResults.size(); i ++) {
                if (bookResults.get(i) != null) {
                    names.add(bookResults.get(i).getName());
                }
            }
        }
        if (storyResults != null && storyResults.size() > 0) {
            for (int i = 0; i < storyResults.size(); i ++) {
                if (storyResults.get(i) != null) {
                    names.add(storyResults.get(i).getName());
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hintAdapter.clear();
                hintAdapter.addAll(names);
                hintAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same tags used when the lookups were queued, so pending ones are dropped
        // when the screen goes away.
        KaDaApplication.getInstance().cancelPendingRequests("searchBooks");
        KaDaApplication.getInstance().cancelPendingRequests("searchStorys");
    }

    /**
     * List adapter for hint strings; getItemAt also supplies the text when a hint is clicked.
     */
    public static class HintAdapter extends BaseListAdapter<String> {

        public HintAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the item layout only when no recycled view is offered; the text view is
            // looked up through ItemViewHolder and left alone if the layout lacks it.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.hint_list_item_layout, null);
            }
            TextView hintText = (TextView) ItemViewHolder.get(convertView, R.id.hint_text);
            if (hintText != null) {
                hintText.setText(getItemAt(position));
            }
            return convertView;
        }
    }

}
