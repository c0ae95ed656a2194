/*
 * Shows an organization as a two-page auto-scrolling banner: one page holds the banner image, the
 * other the name, description and icon. createView inflates the pager, its indicator and the inner
 * adapter, and ties auto-scroll to the enclosing container's visibility events. showData rebuilds
 * the shared mRecommendList from an OrganizationInfo and restarts scrolling. BannerAdapter reads
 * that same list directly, reports a very large page count in loop mode and maps each page index
 * back to a list entry by modulo. createView must run before showData, which uses the pager,
 * indicator and adapter it creates.
 */
package com.caldevio.kada.organization;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.model.AlbumBanner;
import com.caldevio.kada.main.model.AlbumDetail;
import com.caldevio.kada.main.model.AlbumListItem;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.AnimIndicator;
import com.caldevio.kada.main.views.AutoScrollViewPager;
import com.caldevio.kada.main.views.RecyclingPagerAdapter;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.util.ArrayList;
import java.util.List;

public class OrgBannerViewHolder extends BaseViewHolder<BaseModelVO> {
    AutoScrollViewPager mViewPager;
    AnimIndicator pageIndicator;
    /**
     * Page data shared with BannerAdapter; showData replaces its contents and the adapter reads it
     * on every getView.
     */
    List<AlbumListItem> mRecommendList = new ArrayList<AlbumListItem>();
    BannerAdapter mAdapter;
    FrameLayout layout;

    View view;

    @Override
    public View createView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner, parent, false);

        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.banner_viewpager);
        layout = (FrameLayout) view.findViewById(R.id.banner_container);
        pageIndicator = (AnimIndicator) view.findViewById(R.id.indicator);
        pageIndicator.setViewPager(mViewPager);
        int screenWidth = ScreenUtil.getScreenWidth(KaDaApplication.getInstance());

        // The pager is stretched to the full screen width and given a fixed height from the
        // banner_height dimension.
        int dimensionPixelOffset = (int) parent.getContext().getResources().getDimension(R.dimen.banner_height);

        mAdapter = new BannerAdapter(parent.getContext());
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = dimensionPixelOffset;
        mViewPager.setLayoutParams(layoutParams);
        mViewPager.setAdapter(mAdapter);

        // 开始自动滚轮播
        if (componentContainer != null) {
            // Scrolling starts when the container becomes visible, including when it returns from
            // fully hidden, and stops when it is fully hidden, so the timer does not run while off
            // screen.
            EventCenter.bindContainerAndHandler(componentContainer, new SimpleEventHandler() {
                @Override
                public void onBecomesVisible() {
                    super.onBecomesVisible();
                    mViewPager.startAutoScroll();
                }

                @Override
                public void onBecomesTotallyInvisible() {
                    super.onBecomesTotallyInvisible();
                    mViewPager.stopAutoScroll();
                }

                @Override
                public void onBecomesVisibleFromTotallyInvisible() {
                    super.onBecomesVisibleFromTotallyInvisible();
                    mViewPager.startAutoScroll();
                }
            }).tryToRegisterIfNot();
        }


        return view;
    }

    @Override
    public void showData(int position, BaseModelVO retVO) {
        // The model is cast without a type check, so this holder only works with a BaseModelVO
        // that carries an OrganizationInfo; a null model leaves the banner unchanged.
        OrganizationInfo organizationInfo = (OrganizationInfo) retVO.getModel();
        if (organizationInfo != null) {
            mRecommendList.clear();
            // The order of adds fixes the page order: index 0 is the banner image and index 1 is
            // the details page.
            mRecommendList.add(new AlbumListItem(1, new AlbumBanner(organizationInfo.getBannerUrl())));
            mRecommendList.add(new AlbumListItem(2, new AlbumDetail(organizationInfo.getOrgName(), organizationInfo.getDescription(),organizationInfo.getIntroduction(),organizationInfo.getIconUrl())));
            // The indicator counts the real pages (2), while the adapter in loop mode reports
            // 50000.
            pageIndicator.setCount(mRecommendList.size());
            // Loop mode is switched on before notifyDataSetChanged so the pager reads the large
            // count when it refreshes.
            mAdapter.setIsInfiniteLoop(true);
            mAdapter.notifyDataSetChanged();
            mViewPager.postInvalidate();
            mViewPager.setInterval(4000);
            mViewPager.startAutoScroll();
        }
    }

    /**
     * Pager adapter for the organization banner pages.
     */
    public class BannerAdapter extends RecyclingPagerAdapter {
        Context mContext;
        boolean isInfiniteLoop;

        public BannerAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // In loop mode the large count lets the user keep swiping in one direction;
            // getPosition folds each index back onto the real pages. Before loop mode is set and
            // with an empty list, there are zero pages.
            return isInfiniteLoop ? 50000 : mRecommendList.size();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Reused page views keep their old layout and image tags, so everything below
            // reapplies state for the current item.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_holder_album_banner, null);
            }
            if (mRecommendList != null && mRecommendList.size() > 0) {
                ScaleDraweeView imageView = (ScaleDraweeView) convertView.findViewById(R.id.cover);
                // Layout params are replaced on each bind so both the image and the introduction
                // panel fill the page.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);

                RelativeLayout introduction_container = (RelativeLayout)convertView.findViewById(R.id.introduction_container);
                FrameLayout.LayoutParams introductionlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                introduction_container.setLayoutParams(introductionlayoutParams);


                TextView introduction = (TextView)convertView.findViewById(R.id.introduction);
                TextView orgNameView = (TextView)convertView.findViewById(R.id.name);
                ScaleDraweeView smallImageView = (ScaleDraweeView) convertView.findViewById(R.id.small_cover);

                // For example, with two pages, pager index 7 maps to 7 % 2 = 1, the details page.
                AlbumListItem albumListItem = mRecommendList.get(getPosition(position));
                if (albumListItem.getData() != null && albumListItem.getData() instanceof AlbumBanner) {
                    imageView.setVisibility(View.VISIBLE);
                    introduction_container.setVisibility(View.GONE);
                    String currentImageUrl = ((AlbumBanner) albumListItem.getData()).getBannerUrl();
                    // Skips reloading when this view already shows this URL. A null URL is
                    // recorded but nothing is loaded, so the previous image stays.
                    boolean showImageFlag = !(imageView.getTag(R.id.book_list_item_image_url) != null && TextUtils.equals((String) imageView.getTag(R.id.book_list_item_image_url), currentImageUrl));
                    if (showImageFlag) {
                        imageView.setTag(R.id.book_list_item_image_url, currentImageUrl);
                        if (currentImageUrl != null) {
                            imageView.setImageURI(Uri.parse(currentImageUrl));
                        }
                    }
                }else if (albumListItem.getData() != null && albumListItem.getData() instanceof AlbumDetail) {
                    // The details page hides the large image and shows the name, the description
                    // and the small icon.
                    imageView.setVisibility(View.GONE);
                    introduction_container.setVisibility(View.VISIBLE);
                    AlbumDetail albumDetail = (AlbumDetail)albumListItem.getData();
                    orgNameView.setText(albumDetail.getOrgName());
                    introduction.setText(albumDetail.getDescription());
                    String currentImageUrl = albumDetail.getIconUrl();
                    boolean showImageFlag = !(smallImageView.getTag(R.id.book_list_item_image_url) != null && TextUtils.equals((String) smallImageView.getTag(R.id.book_list_item_image_url), currentImageUrl));
                    if (showImageFlag) {
                        smallImageView.setTag(R.id.book_list_item_image_url, currentImageUrl);
                        if (currentImageUrl != null) {
                            smallImageView.setImageURI(Uri.parse(currentImageUrl));
                        }
                    }
                }
            }
            return convertView;
        }

        public int getPosition(int position) {
            // Returns the index unchanged for an empty list to avoid dividing by zero; getView
            // never looks up an entry in that case because of its size check.
            return mRecommendList.size() == 0 ? position : position % mRecommendList.size();
        }

        public void setIsInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
        }
    }
}
