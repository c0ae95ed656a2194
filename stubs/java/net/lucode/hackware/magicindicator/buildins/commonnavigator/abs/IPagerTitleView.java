// Stand-in for hackware1993 MagicIndicator's ...commonnavigator.abs.IPagerTitleView (not served): a tab title; told when it is selected
// and, while swiping, how far it is entered or left.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
