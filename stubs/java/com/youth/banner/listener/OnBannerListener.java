// Stand-in for youth5201314 Banner's com.youth.banner.listener.OnBannerListener (not served): a tap
// on the page at a position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
