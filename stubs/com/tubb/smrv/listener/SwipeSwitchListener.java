// Stand-in for the SwipeMenu library (com.tubb.smrv), not served by any registry: a row whose
// menu, laid out to the right of its content, is revealed by swiping the row to the left.
package com.tubb.smrv.listener;

import com.tubb.smrv.SwipeMenuLayout;

/** Told when the menu starts and ends opening or closing. */
public interface SwipeSwitchListener {

    void beginMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void beginMenuOpened(SwipeMenuLayout swipeMenuLayout);

    void endMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void endMenuOpened(SwipeMenuLayout swipeMenuLayout);
}
