// Stand-in for hackware1993 MagicIndicator's net.lucode.hackware.magicindicator.abs.IPagerNavigator
// (not served): what a MagicIndicator shows; it follows the pager's scroll and selection.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
