/*
 * One page of the category pager: a five-column grid of icon-and-title items loaded from the
 * search config API, using the book request for tab type 1 and the story request for tab type 2.
 * The parent controller sets the tab type, and loadData then picks the request. The request
 * callback refills the shared mConfigItems list, which the adapter reads directly, refreshes the
 * grid and reports an outcome message. Tapping an item passes that config item to RedirectHelper,
 * and onDestroy clears the holders that keep the callbacks.
 */
package com.caldevio.kada.module.search.home.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.SearchAPI;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.search.SearchBaseFragment;
import com.caldevio.kada.module.search.home.OnItemClickListener;
import com.caldevio.kada.module.search.model.dto.SearchConfigItemDto;
import com.caldevio.kada.widget.support.KdGridLayoutManager;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHomeCategoryFragment extends SearchBaseFragment {
    /**
     * Icon side is the screen width minus 120dp, split across five columns. For example, a 1080px
     * screen at density 3 gives (1080-360)/5 = 144px. It is computed once when the class loads and
     * used for both sides.
     */
    private static int ICON_WIDTH = (LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(120)) / 5;
    private static int ICON_HEIGHT = ICON_WIDTH;

    @BindView(R.id.search_home_category_rv)
    RecyclerView mCategoryRv;

    /**
     * Holders passed to the API; clearing them in onDestroy drops this fragment's callback.
     */
    private StrongReference<DefaultCallback<List<SearchConfigItemDto>>> mGetSearchBookConfigRef;
    private StrongReference<DefaultCallback<List<SearchConfigItemDto>>> mGetSearchStoryConfigRef;

    private int mTabType;    // 1代表绘本分类, 2代表故事分类
    private MyAdapter mAdapter;
    /**
     * This list instance is handed to the adapter, so callbacks must clear and refill it in place
     * rather than replace it.
     */
    private List<SearchConfigItemDto> mConfigItems = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化适配器
        mAdapter = new MyAdapter(getContext(), mConfigItems);
        mAdapter.setHasStableIds(true);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Guards against a tap on a position the list no longer holds, for example after a
                // refresh shortened it.
                if (mConfigItems == null || pos >= mConfigItems.size()) {
                    return;
                }

                try {
                    Activity activity = SearchHomeCategoryFragment.this.getActivity();
                    // Redirects only while the host activity is alive; any failure is logged and
                    // swallowed.
                    if (activity != null && !activity.isFinishing()) {
                        RedirectHelper.redirect(mConfigItems.get(pos));
                    }
                } catch (Throwable tr) {
                    LogHelper.printStackTrace(tr);
                }
            }
        });

        // 初始化列表
        KdGridLayoutManager kdGridLayoutManager = new KdGridLayoutManager(getContext(), 5);
        // Five columns, matching the divisor used for ICON_WIDTH.
        mCategoryRv.setLayoutManager(kdGridLayoutManager);
        mCategoryRv.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mGetSearchBookConfigRef != null) {
            mGetSearchBookConfigRef.clear();
        }
        if (mGetSearchStoryConfigRef != null) {
            mGetSearchStoryConfigRef.clear();
        }
    }

    public void setTabType(int type) {
        mTabType = type;
    }

    public void loadData() {
        // Any other tab type, including 0 when setTabType was never called, loads nothing.
        if (mTabType == 1) {
            requestGetSearchBookConfig();
        } else if (mTabType == 2) {
            requestGetSearchStoryConfig();
        }
    }

    /**
     * Sends 1014 before the request. Cached and fresh results both replace the list and post a
     * refresh to the handler, but only fresh results report 1015 with a has-data flag. On failure
     * it refreshes right away and reports 1016 with whether older items are still held.
     */
    private void requestGetSearchBookConfig() {
        processMessage(1014);

        DefaultCallback request = new DefaultCallback<List<SearchConfigItemDto>>() {
          @Override
          public void onLoadFromCache(List<SearchConfigItemDto> obj) {
              // A null or empty result leaves the list empty, which hides the grid.
              mConfigItems.clear();
              if (obj != null && !obj.isEmpty()) {
                  mConfigItems.addAll(obj);
              }
              mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                      refreshUi();
                  }
              });
          }

          @Override
          public void onDataReceived(List<SearchConfigItemDto> obj) {
              mConfigItems.clear();
              if (obj != null && !obj.isEmpty()) {
                  mConfigItems.addAll(obj);
              }
              mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                      refreshUi();

                      // 埋点
                      boolean hasData = (mConfigItems != null) && (!mConfigItems.isEmpty());
                      SearchHomeCategoryFragment.this.processMessage(1015, hasData);
                  }
              });
          }

          @Override
          public void onException(int errorCode, String msg) {
              super.onException(errorCode, msg);

              refreshUi();

              boolean hasData = (mConfigItems != null) && (!mConfigItems.isEmpty());
              SearchHomeCategoryFragment.this.processMessage(1016, hasData);
          }
        };
        if (mGetSearchBookConfigRef == null) {
            mGetSearchBookConfigRef = new StrongReference<>();
        }
        // The same holder is reused, so a new request replaces the callback of any earlier one.
        mGetSearchBookConfigRef.set(request);
        SearchAPI.getSearchBookConfig(mGetSearchBookConfigRef);
    }

    /**
     * Mirrors the book request, using messages 1017, 1018 and 1019 in the same roles.
     */
    private void requestGetSearchStoryConfig() {
        processMessage(1017);

        DefaultCallback request = new DefaultCallback<List<SearchConfigItemDto>>() {
            @Override
            public void onLoadFromCache(List<SearchConfigItemDto> obj) {
                mConfigItems.clear();
                if (obj != null && !obj.isEmpty()) {
                    mConfigItems.addAll(obj);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUi();
                    }
                });
            }

            @Override
            public void onDataReceived(List<SearchConfigItemDto> obj) {
                mConfigItems.clear();
                if (obj != null && !obj.isEmpty()) {
                    mConfigItems.addAll(obj);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUi();

                        // 埋点
                        boolean hasData = (mConfigItems != null) && (!mConfigItems.isEmpty());
                        SearchHomeCategoryFragment.this.processMessage(1018, hasData);
                    }
                });
            }

            @Override
            public void onException(int errorCode, String msg) {
                super.onException(errorCode, msg);

                refreshUi();

                boolean hasData = (mConfigItems != null) && (!mConfigItems.isEmpty());
                SearchHomeCategoryFragment.this.processMessage(1019, hasData);
            }
        };
        if (mGetSearchStoryConfigRef == null) {
            mGetSearchStoryConfigRef = new StrongReference<>();
        }
        mGetSearchStoryConfigRef.set(request);
        SearchAPI.getSearchStoryConfig(mGetSearchStoryConfigRef);
    }

    /**
     * Returns early while the grid view is unbound. An empty list hides the grid without notifying
     * the adapter.
     */
    private void refreshUi() {
        if (mCategoryRv == null) {
            return;
        }

        if (mConfigItems == null || mConfigItems.isEmpty()) {
            mCategoryRv.setVisibility(View.GONE);
        } else {
            mCategoryRv.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_home_category_fragment;
    }

    /**
     * Sizes the icon to ICON_WIDTH by ICON_HEIGHT when the holder is created, so every cell icon
     * is square whatever the item layout declares.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mIconSdv;
        private TextView mNameTv;

        public MyViewHolder(View v) {
            super(v);

            mIconSdv = (SimpleDraweeView) v.findViewById(R.id.search_home_category_item_icon_sdv);
            mNameTv = (TextView) v.findViewById(R.id.search_home_category_item_name_tv);

            // 设置图标尺寸
            ViewGroup.LayoutParams lp = mIconSdv.getLayoutParams();
            lp.width = ICON_WIDTH;
            lp.height = ICON_HEIGHT;
            mIconSdv.setLayoutParams(lp);
        }

        public void bindData(SearchConfigItemDto item) {
            // 图标
            String iconUrl = CdnUtils.getImgCdnUrl(item.getImageUrl(), true);
            FrescoUtils.showImg(mIconSdv, iconUrl);

            // 标题
            mNameTv.setText(item.getTitle());
        }
    }

    static class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private Context mContext;
        private List<SearchConfigItemDto> mConfigItems;
        private OnItemClickListener mOnItemClickListener;
        /**
         * A single listener serves every item; it reads the position from the tag set in
         * onBindViewHolder.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null) {
                    return;
                }

                int pos = (int) v.getTag(R.id.position);
                mOnItemClickListener.onItemClick(v, pos);
            }
        };

        /**
         * Keeps the fragment's own list instance, so changes made there appear after
         * notifyDataSetChanged.
         */
        public MyAdapter(Context context, List<SearchConfigItemDto> dataList) {
            mContext = context;
            mConfigItems = dataList;
        }

        public void setOnItemClickListener(OnItemClickListener l) {
            mOnItemClickListener = l;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(mContext, R.layout.search_home_category_item_layout, null);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The position tag is reset on every bind because holders are recycled across
            // positions.
            holder.itemView.setTag(R.id.position, position);
            holder.itemView.setOnClickListener(mOnClickListener);
            holder.bindData(mConfigItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mConfigItems == null ? 0 : mConfigItems.size();
        }

        @Override
        public long getItemId(int position) {
            // Item id equals position, so an item keeps its id only while the list order stays the
            // same.
            return position;
        }
    }
}
