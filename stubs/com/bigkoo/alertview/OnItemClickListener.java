// Stand-in for the AlertView library (com.bigkoo.alertview), not served by any registry: an
// action sheet of the given items at the bottom of the screen, reporting the clicked position.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /** o is the AlertView; position counts the destructive items, then the others; cancel is -1. */
    void onItemClick(Object o, int position);
}
