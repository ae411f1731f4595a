/*
 * Draws a percentage as a white arc over a translucent black disc, centred in the padded area. The
 * setters store or clamp their value and invalidate. onDraw draws a ring with centred percent text
 * for type 1, and a filled sector for any other type.
 */
package com.f.xbnlkjdxcbs.wig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download progress drawn over a book cover: a dimmed disc with the part done in white, as a
 * ring with the percentage in its middle (type 1) or as a filled sector (type 0).
 */
public class CircleProgress extends View {
    private static final int TYPE_SECTOR = 0;
    private static final int TYPE_RING = 1;

    private final Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint done = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int type = TYPE_SECTOR;
    private int mSubCurProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        back.setColor(0x99000000);
        done.setColor(0xFFFFFFFF);
        text.setColor(0xFFFFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /** The part done, in percent (0 to 100). */
    public void setmSubCurProgress(int percent) {
        // Out-of-range values are clamped, so 150 shows 100 and -5 shows 0.
        mSubCurProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn until the view has room inside its padding.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2f;
        canvas.drawCircle(cx, cy, r, back);
        // Arcs start at the top (-90 degrees) and run clockwise. For example, 25 percent gives a
        // 90 degree sweep.
        float sweep = 360f * mSubCurProgress / 100f;
        if (type == TYPE_RING) {
            float stroke = Math.max(2f, size / 10f);
            done.setStyle(Paint.Style.STROKE);
            done.setStrokeWidth(stroke);
            // The stroke is a tenth of the size but at least 2 px. The oval is inset by that
            // width, so the stroke, which is centred on the oval, stays inside the disc.
            oval.set(cx - r + stroke, cy - r + stroke, cx + r - stroke, cy + r - stroke);
            canvas.drawArc(oval, -90, sweep, false, done);
            text.setTextSize(size / 4f);
            // Subtracting half of ascent plus descent puts the text's vertical middle on cy.
            canvas.drawText(mSubCurProgress + "%", cx, cy - (text.ascent() + text.descent()) / 2f, text);
        } else {
            done.setStyle(Paint.Style.FILL);
            oval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, -90, sweep, true, done);
        }
    }
}
