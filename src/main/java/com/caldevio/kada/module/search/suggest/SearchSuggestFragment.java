/*
 * Shows suggestion words for the text typed into search and hands a tapped word back through
 * processMessage. Callers pass text to doSuggestWords, which asks SearchAPI for suggestions.
 * Results and errors arrive in a callback that posts to mHandler, which refills or empties
 * mSuggestWordItems and then notifies the adapter. The adapter is given that same list instance,
 * so each change shows once notifyDataSetChanged runs. The request holder mRequestWordsRef is
 * shared across requests and is cleared when the text becomes empty and when the fragment is
 * destroyed.
 */
package com.caldevio.kada.module.search.suggest;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.R;
import com.caldevio.kada.api.SearchAPI;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.views.OnItemScaleClickListener;
import com.caldevio.kada.module.search.SearchBaseFragment;
import com.caldevio.kada.module.search.model.dto.SearchSuggestWordItemDto;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestFragment extends SearchBaseFragment {

    /**
     * Created on the first non-empty request and handed to SearchAPI.suggestWord on each request;
     * null until then and again after an empty key.
     */
    private StrongReference<DefaultCallback> mRequestWordsRef;

    private SimpleAdapter mSimpleAdapter;
    /**
     * Shared with SimpleAdapter, so it must be changed in place with clear and addAll rather than
     * replaced, or the adapter would keep showing the old list.
     */
    private List<SearchSuggestWordItemDto> mSuggestWordItems = new ArrayList<>();

    @BindView(R.id.search_suggest_words_lv)
    ListView mSuggestWordsLv;

    @Override
    public int getLayoutId() {
        return R.layout.search_suggest_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSimpleAdapter = new SimpleAdapter(getContext(), mSuggestWordItems);
        mSuggestWordsLv.setAdapter(mSimpleAdapter);

        mSuggestWordsLv.setOnItemClickListener(new OnItemScaleClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                super.onNoDoubleClick(parent, view, position, id);

                // Guards against a tap on a row index beyond the list, e.g. after the list was
                // emptied before the click was handled.
                if (mSuggestWordItems == null || position >= mSuggestWordItems.size()) return;

                // 1003: search with the chosen suggestion word
                processMessage(1003, mSuggestWordItems.get(position).suggestion);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestWordsRef != null) {
            mRequestWordsRef.clear();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    /**
     * 没有联想词
     */
    public void noSuggestWord() {
        // Both are null-checked because this can be called before onActivityCreated has built the
        // adapter.
        if (mSuggestWordItems == null || mSimpleAdapter == null) return;
        mSuggestWordItems.clear();
        mSimpleAdapter.notifyDataSetChanged();
    }

    /**
     * 展示联想词
     */
    public void doSuggestWords(String words) {
        requestSuggestWord(words);
    }

    /**
     * 搜索联想词
     */
    private void requestSuggestWord(String key) {
		// An empty key sets the holder to null so the next non-empty key starts a fresh one, and
		// empties the list without sending a request.
		if (StringUtil.isEmpty(key)) {
			if (mRequestWordsRef != null) {
				mRequestWordsRef.clear();
				mRequestWordsRef = null;
			}
			if (mSuggestWordItems == null || mSimpleAdapter == null) return;
			mSuggestWordItems.clear();
			mSimpleAdapter.notifyDataSetChanged();
			return;
		}
		DefaultCallback<List<SearchSuggestWordItemDto>> suggestWordsCallback = new DefaultCallback<List<SearchSuggestWordItemDto>>() {

			@Override
			public void onDataReceived(final List<SearchSuggestWordItemDto> items) {
                // The list and adapter are changed only inside the posted runnable on mHandler,
                // not directly in the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSuggestWordItems.clear();
                        // A null or empty result still clears the old words, so suggestions from a
                        // previous key disappear.
                        if (items != null && !items.isEmpty()) {
                            mSuggestWordItems.addAll(items);
                        }
                        mSimpleAdapter.notifyDataSetChanged();
                    }
                });
			}

			@Override
			public void onException(int code, String msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On any error the suggestions are emptied rather than left showing
                        // results for an older key.
                        mSuggestWordItems.clear();
                        mSimpleAdapter.notifyDataSetChanged();
                    }
                });
			}
		};
		// One holder is reused until the key is cleared; each call puts the newest callback into it.
		if (mRequestWordsRef == null) {
			mRequestWordsRef = new StrongReference<>();
		}
		mRequestWordsRef.set(suggestWordsCallback);
		SearchAPI.suggestWord(key, mRequestWordsRef);
	}

    static class SimpleAdapter extends BaseAdapter {
        private Context mContext;
        private List<SearchSuggestWordItemDto> mSuggestWordItems;

        public SimpleAdapter(Context context, List<SearchSuggestWordItemDto> suggestWordItems) {
            mContext = context;
            mSuggestWordItems = suggestWordItems;
        }

        @Override
        public int getCount() {
            return mSuggestWordItems == null ? 0 : mSuggestWordItems.size();
        }

        /**
         * Returns null for a position past the end; any other failure is logged and also yields
         * null.
         */
        @Override
        public SearchSuggestWordItemDto getItem(int position) {
            try {
                return position < mSuggestWordItems.size() ? mSuggestWordItems.get(position) : null;
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when the ListView supplies none to
            // reuse.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.search_suggest_item_layout, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.search_suggest_item_name_tv);
            SearchSuggestWordItemDto item = getItem(position);
            // When item is null the text view keeps whatever a recycled row last showed.
            if (item != null) {
                nameTv.setText(item.suggestion);
            }
            return convertView;
        }
    }
}
