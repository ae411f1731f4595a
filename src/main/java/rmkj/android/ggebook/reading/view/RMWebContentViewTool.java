/*
 * Toolbar for selected reading content, with copy, share, note, search and delete buttons. setup
 * inflates one of two layouts and wires every button to this view. onClick then passes each tap to
 * the registered listener. setup runs from every constructor and can be called again to switch
 * layouts; each call replaces the previous child view.
 */
package rmkj.android.ggebook.reading.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;

public class RMWebContentViewTool extends RelativeLayout implements View.OnClickListener{
	/**
	 * Static, so all instances share it. Each setup call overwrites it with the layout of the most
	 * recently set-up toolbar.
	 */
	private static LinearLayout layout;
	
	private RMEpubContentToolListener listener;
	private View contentView;
    private TextView tvCopy, tvShare, tvNote, tvSearch, tvDelete;

    public RMEpubContentToolListener getListener() {
		return listener;
	}

	public void setListener(RMEpubContentToolListener listener) {
		this.listener = listener;
	}
	
    public RMWebContentViewTool(Context context) {
        super(context);
        setup(0);
    }

    public RMWebContentViewTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(0);
    }

    public RMWebContentViewTool(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(0);
    }

    public RMWebContentViewTool(Context context, RMEpubContentToolListener listener) {
        super(context);
        this.listener = listener;
        setup(0);
    }

    /**
     * A showType of 0 picks the standard layout and 1 picks the top layout. Any other value
     * inflates nothing and re-adds whatever contentView already held.
     */
    public void setup(int showType){
    	// Clears the previous layout so that repeated calls do not stack one toolbar on top of
    	// another.
    	this.removeAllViews();
    	
    	switch(showType){
    	case 0:
    		contentView = LayoutInflater.from(getContext()).inflate(R.layout.reading_content_tool, null);
    		break;
    	case 1:
    		contentView = LayoutInflater.from(getContext()).inflate(R.layout.reading_content_tool_top, null);
    		break;
    	}

    	addView(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    	
    	// Every layout used here must contain all five ids. Otherwise a lookup returns null and
    	// the setOnClickListener calls below fail.
    	tvCopy = (TextView) contentView.findViewById(R.id.tv_reading_tool_copy);
    	tvShare = (TextView) contentView.findViewById(R.id.tv_reading_tool_share);
    	tvNote = (TextView) contentView.findViewById(R.id.tv_reading_tool_note);
    	tvSearch= (TextView) contentView.findViewById(R.id.tv_reading_tool_search);
    	tvDelete= (TextView) contentView.findViewById(R.id.tv_reading_tool_delete);
    	
    	layout = (LinearLayout) contentView.findViewById(R.id.reading_tool_layout);
        
        tvCopy.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvNote.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }
    
    /**
     * Only changes visibility on the current layout's button. Calling setup again inflates a fresh
     * layout whose delete button has its visibility from the layout resource.
     */
    public void showDeleteView(){
    	tvDelete.setVisibility(View.VISIBLE);
    }
    
    public void hideDeleteView(){
    	tvDelete.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		// Matches the tapped view by its resource id. If no listener is set, taps are ignored.
		switch(v.getId()){
		case R.id.tv_reading_tool_copy:
			if (listener != null) {
				listener.onCopy();
			}
			break;
		case R.id.tv_reading_tool_share:
			if (listener != null) {
				listener.onShare();
			}
			break;
		case R.id.tv_reading_tool_note:
			if (listener != null) {
				listener.onNote();
			}
			break;
		case R.id.tv_reading_tool_search:
			if (listener != null) {
				listener.onSearch();
			}
			break;
		case R.id.tv_reading_tool_delete:
			if (listener != null) {
				listener.onDelete();
			}
			break;
		}
	}

	
    
    /**
     * Callbacks for the toolbar actions. Each runs on the click that triggers it.
     */
    public interface RMEpubContentToolListener{
    	public void onCopy();
    	public void onShare();
    	public void onNote();
    	public void onSearch();
    	public void onDelete();
    }
}
