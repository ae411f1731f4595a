/*
 * Works as DragController's listener. It records the last touch point, takes every touch while a
 * drag runs, and copies the dragged view into a bitmap that it paints at the finger. Lifting the
 * finger above the band's height passes this layer to endDrag as the target; anywhere else passes
 * null.
 */
package com.f.xbnlkjdxcbs.dragutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The shelf's root: while a drag is on it takes the touches, draws the dragged view under the
 * finger and a delete band over its top; a view let go on the band is dropped on this layer (the
 * drop target), anywhere else it goes back.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {
    private DragController controller;
    private Bitmap dragBitmap;
    /**
     * Touch point in this layer's coordinates, also stored on intercept so onDragStart sees the
     * press point. The offset is where inside the view it was grabbed.
     */
    private float touchX, touchY, offsetX, offsetY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float band;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The band is 48 dp tall; for example, density 2 gives 96 px.
        band = 48 * getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    public void setDragController(DragController controller) {
        this.controller = controller;
    }

    private boolean dragging() {
        return controller != null && controller.isDragging();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        // True while dragging, so children stop getting touches and this layer's onTouchEvent
        // takes them.
        return dragging();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging()) {
            return super.onTouchEvent(ev);
        }
        touchX = ev.getX();
        touchY = ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            // Dropping on the band passes this layer, which DragController turns into success
            // true; otherwise null and false.
            controller.endDrag(touchY < band ? this : null);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            controller.endDrag(null);
        }
        invalidate();
        return true;
    }

    @Override
    public void onDragStart(View v, DragSource source, Object dragInfo, int dragAction) {
        // createBitmap fails on a zero size, hence the minimum of 1.
        dragBitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(dragBitmap));
        int[] view = new int[2], layer = new int[2];
        v.getLocationInWindow(view);
        getLocationInWindow(layer);
        // For example, a touch at (150, 300) on a view whose corner is at (100, 200) in the layer
        // gives an offset of (50, 100), keeping that point under the finger.
        offsetX = touchX - (view[0] - layer[0]);
        offsetY = touchY - (view[1] - layer[1]);
        invalidate();
    }

    @Override
    public void onDragEnd() {
        dragBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap == null) {
            return;
        }
        boolean over = touchY < band;
        // The band darkens while the finger is over it.
        paint.setColor(over ? Color.rgb(211, 47, 47) : Color.rgb(239, 154, 154));
        canvas.drawRect(0, 0, getWidth(), band, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("拖到此处删除", getWidth() / 2f, band / 2 + paint.getTextSize() / 3, paint);
        // The alpha dims the bitmap; it is reset so later text and band draws are opaque.
        paint.setAlpha(180);
        canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, paint);
        paint.setAlpha(255);
    }
}
