package com.f.xbnlkjdxcbs.wig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.f.xbnlkjdxcbs.adapter.BookShelfGridAdapter;
import com.f.xbnlkjdxcbs.dragutils.DragSource;

/**
 * A shelf cell that can be dragged. When it is dropped on a drop target (the delete area) it tells
 * its listener, which asks whether to delete the book.
 */
public class MyRelativeLayout extends RelativeLayout implements DragSource {
    private BookShelfGridAdapter.OnUDragSuccessListener listener;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnuDragSuccessListener(BookShelfGridAdapter.OnUDragSuccessListener l) {
        listener = l;
    }

    @Override
    public boolean allowDrag() {
        return true;
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        if (success && listener != null) {
            listener.delete();
        }
    }
}
