package rmkj.android.ggebook.reading.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Clock of the reading screen's footer: shows the time as HH:mm and updates itself each minute while
 * it is attached.
 */
public class RMDigitalClock extends TextView {
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			setText(DateFormat.format("HH:mm", now));
			postDelayed(this, 60000 - now % 60000);
		}
	};

	public RMDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		tick.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
