// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), not served by any
// registry: a row of page titles over a ViewPager, the selected one marked by colour and a line.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
