// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), not served by any
// registry: a row of page titles over a ViewPager, the selected one marked by colour and a line.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** Marks the selected title: given its horizontal bounds in the navigator. */
public interface IPagerIndicator {

    void onSelectedBounds(int left, int right);
}
