package com.f.xbnlkjdxcbs.dragutils;

import android.view.View;

/**
 * A view that can be dragged (a shelf cell). The drag layer asks allowDrag() before it starts a
 * drag, and calls onDropCompleted(target, success) when the view is let go: success is true when
 * a drop target took it (the shelf's delete area), false when it was dropped elsewhere.
 */
public interface DragSource {
    boolean allowDrag();

    void onDropCompleted(View target, boolean success);
}
