/*
 * Adds a book-banner habit record, keyed by the banner id, after the base banner click tracking.
 */
package com.caldevio.kada.main.viewholders;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.kada.main.utils.TrackingUtils;

public class MomBookBannerViewHolder extends CommonBannerViewHolder {
    @Override
    protected void trackBannerClick(int position) {
        super.trackBannerClick(position);
        // A position past the end of bannerList gets only the base tracking.
        if(position < bannerList.size()){
            BannerInfo info = bannerList.get(position);
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(info.getId()), "mom_home_book_banner_click", TrackingUtils.getTimestamp()));
        }
    }
}
