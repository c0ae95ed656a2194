/*
 * Shows a one-row grid of up to five content-provider entries on the search home page: book
 * organizations for tab type 1, story anchors for tab type 2. loadData sends the START event and
 * requests the matching list. Cached and network results pass through refreshData, which trims the
 * list and posts refreshUi, and the FINISH or ERROR event reports through processMessage whether
 * any entries are shown. The adapter shares the controller's mOrganizationInfos instance, so
 * refreshData edits the adapter's contents directly. Tapping an entry tracks a habit event and
 * opens its detail page, while a trailing sentinel entry opens the full list.
 */
package com.caldevio.kada.module.search.home;

import android.content.Context;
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
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.PaginationData;
import com.caldevio.kada.api.SearchAPI;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.search.SearchBaseController;
import com.caldevio.kada.module.search.SearchBaseFragment;
import com.caldevio.kada.organization.AnchorListActivity;
import com.caldevio.kada.widget.support.KdGridLayoutManager;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHomeCpController extends SearchBaseController{
    /**
     * The icon side is the screen width minus 120dp, split over five columns; a 1080px screen at
     * density 3 gives (1080 - 360) / 5 = 144px. It is computed once, when the class loads.
     */
    private static int ICON_WIDTH = (LocalDisplay.screenWidthPixels()-LocalDisplay.dp2px(120))/5;
    private static int ICON_HEIGHT = ICON_WIDTH;//同宽
    @BindView(R.id.search_home_cp_title_tv)
    TextView mTitleTv;
    @BindView(R.id.search_home_cp_rv)
    RecyclerView mRecyclerView;

    /**
     * Only 1 and 2 are handled; any other value leaves the title unset, and loadData then requests
     * nothing.
     */
    private int mTabType;//1 -绘本机构  2-听书主播
    private List<OrganizationInfo> mOrganizationInfos;
    private MyAdapter mAdapter;

    private StrongReference<DefaultCallback> mRequestBookOrgListRef;//请求绘本机构列表
    private StrongReference<DefaultCallback> mRequestStoryOrgListRef;//请求听书主播列表

    /**
     * mTitleTv and mRecyclerView are used right after super(context), so the layout views must
     * already be bound when the base constructor returns.
     */
    public SearchHomeCpController(final Context context,int tabType) {
        super(context);
        mTabType = tabType;
        if(mTabType==1){
            mTitleTv.setText("绘本机构");
        }else if(mTabType==2){
            mTitleTv.setText("听书主播");
        }
        mOrganizationInfos = new ArrayList<>();
        mAdapter =new MyAdapter(context,mOrganizationInfos);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a stale position if the list shrank after the item was bound.
                if(mOrganizationInfos==null||position>=mOrganizationInfos.size()){
                   return;
                }
                try{
                    OrganizationInfo organizationInfo = mOrganizationInfos.get(position);
                    int orgId = organizationInfo.getOrgId();
                    // orgId -1 marks the sentinel entry added by refreshData; it opens the full
                    // list for the tab instead of a single item's page.
                    if(orgId==-1){//更多
                        if(mTabType==1){
                            trackHabit("", "search_page_book_cp_more_click");
                            RedirectHelper.redirect("kada://openbookiplisthome?orgType=7&title=绘本机构");
                        }else if(mTabType==2){
                            trackHabit("", "search_page_story_cp_more_click");
                            AnchorListActivity.start(context,"听书主播");
                        }
                    }else{//具体项目
                        // The detail URL is the base from API with the numeric orgId appended, and
                        // the same id as a string is the habit resourceId.
                        if(mTabType==1){
                            trackHabit(String.valueOf(orgId), "search_page_book_cp");
                            WebViewActivity.startActivity(context, API.BOOK_CARTOON_DETAIL_URL()+organizationInfo.getOrgId());
                        }else if(mTabType==2){
                            trackHabit(String.valueOf(orgId), "search_page_story_cp");
                            WebViewActivity.startActivity(context, API.STORY_ORG_DETAIL()+organizationInfo.getOrgId());
                        }
                    }
                }catch (Throwable e){
                    LogHelper.printStackTrace(e);
                }
            }
        });


        //列表高度为图标高度再加上45dp
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // The list is one row tall: icon height plus 45dp. With the 144px icon at density 3 that
        // is 144 + 135 = 279px. The five-column grid matches the at-most-five entries that
        // refreshData keeps.
        layoutParams.height = ICON_HEIGHT+LocalDisplay.dp2px(45);
        mRecyclerView.setLayoutParams(layoutParams);
        mRecyclerView.setLayoutManager(new KdGridLayoutManager(context,5));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Either reference may be null if loadData never requested that list, hence the separate null
     * checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestBookOrgListRef != null) {
            mRequestBookOrgListRef.clear();
        }
        if(mRequestStoryOrgListRef!=null){
            mRequestStoryOrgListRef.clear();
        }
    }

    public void loadData() {
        switch (mTabType) {
            case 1:
                requestBookOrgList();
                break;
            case 2:
                requestStoryOrgList();
                break;
        }
    }

    /**
     * START is sent before the request. The cache callback and the network callback both go
     * through refreshData, so cached entries show first and are then replaced by non-empty server
     * data.
     */
    private void requestBookOrgList() {
        processMessage(SearchBaseFragment.EVENT_LOAD_BOOK_CP_DATA_START);
        DefaultCallback callback = new DefaultCallback<PaginationData<OrganizationInfo>>() {
            @Override
            public void onLoadFromCache(PaginationData<OrganizationInfo> data) {
                if (data != null) {
                    refreshData(data.getList());
                }
            }

            @Override
            public void onDataReceived(final PaginationData<OrganizationInfo> data) {
                // A null or empty response leaves the current entries, for example ones from
                // cache, untouched, because refreshData replaces the list only when given items.
                // It still posts a UI refresh.
                if (data != null) {
                    refreshData(data.getList());
                }else{refreshData(null);}

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The FINISH flag is true whenever any entries are displayed, including
                        // entries that came only from cache.
                        boolean isServerSuccess = false;
                        if(mOrganizationInfos!=null&&!mOrganizationInfos.isEmpty()){
                            isServerSuccess = true;
                        }
                        processMessage(SearchBaseFragment.EVENT_LOAD_BOOK_CP_DATA_FINISH, isServerSuccess);
                    }
                });


            }

            @Override
            public void onException(int errorCode, String message) {
                super.onException(errorCode, message);
                // On failure the flag tells whether cached entries are still shown. If none are,
                // refreshData(null) posts a refresh that hides the whole view, and ERROR then
                // carries the flag.
                boolean isCacheSuccess = false;
                if(mOrganizationInfos!=null&&!mOrganizationInfos.isEmpty()){
                    isCacheSuccess = true;
                }
                if(!isCacheSuccess){
                    refreshData(null);
                }
                processMessage(SearchBaseFragment.EVENT_LOAD_BOOK_CP_DATA_ERROR, isCacheSuccess);
            }
        };
        if (mRequestBookOrgListRef == null) {
            mRequestBookOrgListRef = new StrongReference<>();
        }
        mRequestBookOrgListRef.set(callback);
        SearchAPI.getBookOrgList(mRequestBookOrgListRef);
    }

    /**
     * Same flow as requestBookOrgList, using the story anchor API and the STORY_CP event codes.
     */
    private void requestStoryOrgList(){
        processMessage(SearchBaseFragment.EVENT_LOAD_STORY_CP_DATA_START);
        DefaultCallback callback = new DefaultCallback<PaginationData<OrganizationInfo>>() {
            @Override
            public void onLoadFromCache(PaginationData<OrganizationInfo> data) {
                if (data != null) {
                    refreshData(data.getList());
                }
            }

            @Override
            public void onDataReceived(final PaginationData<OrganizationInfo> data) {
                if (data != null) {
                    refreshData(data.getList());
                }else{refreshData(null);}

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isServerSuccess = false;
                        if(mOrganizationInfos!=null&&!mOrganizationInfos.isEmpty()){
                            isServerSuccess = true;
                        }
                        processMessage(SearchBaseFragment.EVENT_LOAD_STORY_CP_DATA_FINISH, isServerSuccess);
                    }
                });

            }

            @Override
            public void onException(int errorCode, String message) {
                super.onException(errorCode, message);
                boolean isCacheSuccess = false;
                if(mOrganizationInfos!=null&&!mOrganizationInfos.isEmpty()){
                    isCacheSuccess = true;
                }
                if(!isCacheSuccess){
                    refreshData(null);
                }
                processMessage(SearchBaseFragment.EVENT_LOAD_STORY_CP_DATA_ERROR, isCacheSuccess);
            }
        };
        if (mRequestStoryOrgListRef == null) {
            mRequestStoryOrgListRef= new StrongReference<>();
        }
        mRequestStoryOrgListRef.set(callback);
        SearchAPI.getStoryOrgList(mRequestStoryOrgListRef);
    }

    /**
     * Keeps at most five grid cells. A list of more than five becomes its first four items plus a
     * sentinel with orgId -1, so 6 entries show items 0 to 3 and a more button, while exactly 5
     * show all five with no sentinel. Null or empty input leaves the list unchanged, but refreshUi
     * is still posted so visibility is recomputed.
     */
    private void refreshData(List<OrganizationInfo> organizationInfos){
        if(organizationInfos!=null&&!organizationInfos.isEmpty()){
            mOrganizationInfos.clear();
            if(organizationInfos.size()>5){
                mOrganizationInfos.addAll(organizationInfos.subList(0,4));
                OrganizationInfo moreOrganizationInfo = new OrganizationInfo();
                moreOrganizationInfo.setOrgId(-1);//-1为更多点击
                mOrganizationInfos.add(moreOrganizationInfo);
            }else{
                mOrganizationInfos.addAll(organizationInfos);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });

    }

    /**
     * The section is shown only when entries exist; otherwise the root view is set to GONE so an
     * empty section takes no space.
     */
    private void refreshUi() {
        if (mOrganizationInfos != null && !mOrganizationInfos.isEmpty()) {
            rootView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }else if(rootView!=null){//没有数据时隐藏视图
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_home_cp_controller;
    }

    /**
     * The adapter works on the list instance passed to it and keeps no copy, so changes made by
     * the controller appear after notifyDataSetChanged.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private Context mContext;
        private List<OrganizationInfo> mOrganizationInfos;
        private OnItemClickListener mOnItemClickListener;
        /**
         * One listener serves all items and reads the position stored in the R.id.position tag
         * during binding.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null) {
                    return;
                }
                int position = (int) v.getTag(R.id.position);
                mOnItemClickListener.onItemClick(v, position);
            }
        };

        public MyAdapter(Context mContext, List<OrganizationInfo> organizationInfos) {
            this.mContext = mContext;
            this.mOrganizationInfos = organizationInfos;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(mContext, R.layout.search_home_cp_item_layout, null);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Out-of-range positions are ignored, leaving the recycled view as it was.
            if (mOrganizationInfos == null || position < 0 || position >= mOrganizationInfos.size()) {
                return;
            }

            holder.itemView.setTag(R.id.position, position);
            holder.itemView.setOnClickListener(mOnClickListener);

            OrganizationInfo organizationInfo = mOrganizationInfos.get(position);
            holder.bindData(organizationInfo);
        }

        @Override
        public int getItemCount() {
            return mOrganizationInfos == null ? 0 : mOrganizationInfos.size();
        }

    }

    /**
     * Holds the icon and name views. The constructor sizes the icon to the shared ICON_WIDTH
     * square so each cell matches the row height the controller computes.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mIconSdv;
        private TextView mNameTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIconSdv = (SimpleDraweeView) itemView.findViewById(R.id.search_home_cp_item_icon_sdv);
            mNameTv = (TextView) itemView.findViewById(R.id.search_home_cp_item_name_tv);

            ViewGroup.LayoutParams layoutParams = mIconSdv.getLayoutParams();
            layoutParams.width= ICON_WIDTH;
            layoutParams.height = ICON_HEIGHT;
            mIconSdv.setLayoutParams(layoutParams);
        }

        public void bindData(OrganizationInfo organizationInfo){
            // The sentinel entry uses the local more-button drawable; real entries load their icon
            // URL through CdnUtils and FrescoUtils.
            if(organizationInfo.getOrgId()==-1){//更多点击
                mIconSdv.setImageURI(AppUtils.getDrawable(R.drawable.btn_more_normal));
            }else{
                String imgCdnUrl = CdnUtils.getImgCdnUrl(organizationInfo.getIconUrl(), true);
                FrescoUtils.showImg(mIconSdv, imgCdnUrl);
            }
            mNameTv.setText(organizationInfo.getOrgName());

        }
    }


}
