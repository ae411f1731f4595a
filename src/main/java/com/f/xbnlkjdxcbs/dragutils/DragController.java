package com.f.xbnlkjdxcbs.dragutils;

import android.content.Context;
import android.view.View;

/**
 * Runs one drag at a time: startDrag hands the dragged view to the listener (the DragLayer, which
 * draws it under the finger), endDrag tells the source where it was let go and ends the drag.
 */
public class DragController {
    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COPY = 1;

    /** Told when a drag starts and when it ends. */
    public interface DragListener {
        void onDragStart(View v, DragSource source, Object dragInfo, int dragAction);

        void onDragEnd();
    }

    private DragListener listener;
    private DragSource dragSource;

    public DragController(Context context) {
    }

    public void setDragListener(DragListener l) {
        listener = l;
    }

    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        if (listener == null || !source.allowDrag()) {
            return;
        }
        dragSource = source;
        listener.onDragStart(v, source, dragInfo, dragAction);
    }

    public boolean isDragging() {
        return dragSource != null;
    }

    /** Ends the drag: target is the drop target the view was let go on, or null for none. */
    public void endDrag(View target) {
        DragSource source = dragSource;
        if (source == null) {
            return;
        }
        dragSource = null;
        listener.onDragEnd();
        source.onDropCompleted(target, target != null);
    }
}
