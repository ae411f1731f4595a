/*
 * Selection toolbar with copy, share, note and delete buttons, each passed on to an optional
 * listener. setup clears the view, inflates the toolbar layout and attaches each button to this
 * view's onClick, which uses the clicked view's id to pick the listener method. The listener can
 * be given to a constructor or set later at any time, because onClick reads the field on every
 * click; while it is null, clicks do nothing.
 */
package org.readium.sdk.android.launcher.reading.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.readium.sdk.android.launcher.R;

public class YzWebContentTool extends RelativeLayout implements View.OnClickListener{
    private View contentView;
    private TextView tvCopy,tvShare,tvNote,tvDelete;
    private EpubContentToolListener listener;
    /**
     * Receives one call per button press; no arguments are passed, so the implementer must track
     * the current selection itself.
     */
    public interface EpubContentToolListener{
        void onCopy();
        void onNote();
        void onShare();
        void onDelete();
    }

    public EpubContentToolListener getListener() {
        return listener;
    }

    public void setListener(EpubContentToolListener listener) {
        this.listener = listener;
    }

    /**
     * Every constructor builds the same default layout with type 0; this one also stores the
     * listener, which setup itself does not read.
     */
    public YzWebContentTool(Context context, EpubContentToolListener listener) {
        super(context);
        this.listener = listener;
        setup(0);
    }
    public YzWebContentTool(Context context) {
        super(context);
        setup(0);
    }

    public YzWebContentTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(0);
    }

    public YzWebContentTool(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(0);
    }



    /**
     * removeAllViews runs first, so calling setup again replaces the old layout instead of
     * stacking a second one; types 0 and 1 both inflate the same layout.
     */
    public void setup(int type){
        removeAllViews();
        switch (type){
            case 0:
                // With a null parent, no layout params come from the XML root; addView below gives
                // the content match-parent size instead.
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.read_content_tool_yz,null);
                break;
            case 1:
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.read_content_tool_yz,null);
                break;
        }
        addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tvCopy = (TextView)contentView.findViewById(R.id.tv_reading_tool_copy);
        tvShare = (TextView)contentView.findViewById(R.id.tv_read_tool_share);
        tvNote = (TextView)contentView.findViewById(R.id.tv_reading_tool_note);
        tvDelete = (TextView)contentView.findViewById(R.id.tv_read_tool_delete);
        // All four buttons share this view as their click listener, and onClick tells them apart
        // by view id.
        tvCopy.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvNote.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_reading_tool_copy) {
                if(listener != null){
                    listener.onCopy();
                }
        } else if (id == R.id.tv_reading_tool_note) {
                if(listener != null){
                    listener.onNote();
                }
        } else if (id == R.id.tv_read_tool_share) {
                if(listener != null){
                    listener.onShare();
                }
        } else if (id == R.id.tv_read_tool_delete) {
                if(listener != null){
                    listener.onDelete();
                }
        }
    }
}
