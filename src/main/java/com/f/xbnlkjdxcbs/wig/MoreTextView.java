package com.f.xbnlkjdxcbs.wig;

import android.content.Context;
import android.util.AttributeSet;

/** The comment text of a comment row: an ExpandableTextView, folded to its first lines. */
public class MoreTextView extends ExpandableTextView {

    public MoreTextView(Context context) {
        super(context);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
