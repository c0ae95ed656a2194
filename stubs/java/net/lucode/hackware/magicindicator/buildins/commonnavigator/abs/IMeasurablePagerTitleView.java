// Stand-in for hackware1993 MagicIndicator's ...commonnavigator.abs.IMeasurablePagerTitleView (not served): a title that tells where its
// content (the text) lies, for indicators that wrap or underline the content.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
