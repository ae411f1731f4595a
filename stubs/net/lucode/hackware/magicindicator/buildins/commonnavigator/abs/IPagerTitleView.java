// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), not served by any
// registry: a row of page titles over a ViewPager, the selected one marked by colour and a line.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A page title, told whether its page is the selected one. */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
