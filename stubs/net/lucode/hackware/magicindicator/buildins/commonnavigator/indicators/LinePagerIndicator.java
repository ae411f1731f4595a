// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), not served by any
// registry: a row of page titles over a ViewPager, the selected one marked by colour and a line.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/** A line along the bottom under the selected title. */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLineHeight;
    private int mLeft;
    private int mRight;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    /** The first colour is used. */
    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            mPaint.setColor(colors[0]);
            invalidate();
        }
    }

    @Override
    public void onSelectedBounds(int left, int right) {
        if (left != mLeft || right != mRight) {
            mLeft = left;
            mRight = right;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mLeft, getHeight() - mLineHeight, mRight, getHeight(), mPaint);
    }
}
