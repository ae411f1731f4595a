/*
 * A bottom-anchored reader settings sheet that restores night mode, system brightness, sound key,
 * brightness and font size from PrefUtils preferences and shows them. Night mode, system
 * brightness, brightness and font size changes go to an OnViewerSettingsChange listener, and each
 * change is saved back to preferences. The listener and starting settings come from newInstance,
 * or from the host activity in onAttach when the system recreates the fragment without them.
 * onCreateView must fill mRootView and the four text views before onViewCreated or any colour
 * change runs. Closing plays a slide-down animation and only then really dismisses.
 */
package org.readium.sdk.android.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.warkiz.widget.IndicatorSeekBar;

import org.readium.sdk.android.launcher.model.ViewerSettings;
import org.readium.sdk.android.util.AnimationUtils;
import org.readium.sdk.android.util.PrefUtils;
import org.readium.sdk.android.util.YuezhiApplication;

public class ViewerSettingsDialog extends DialogFragment {

	protected static final String TAG = "ViewerSettingsDialog";
	private OnViewerSettingsChange mListener;
	/**
	 * Read only in onViewCreated, to pick which scroll mode radio button starts checked.
	 */
	private ViewerSettings mOriginalSettings;

	private TextView tv01, tv02, tv03, tv04;
	private View mRootView;
	private ToggleButton btnNightMode, btnSoundKey, btnSystemLight;
	private SeekBar skbBrightness;
	/**
	 * True while the slide-down animation runs, so repeated dismiss calls during it do nothing.
	 */
	private boolean isAnimation = false;
	/**
	 * Lowest brightness passed to the listener; the seek bar still runs from 0 to BRIGHT_MAX, so
	 * the listener gets 30 to 150.
	 */
	public static final int BRIGHT_MIN = 30;// 亮度最小值
	private static final int BRIGHT_MAX = 150;// 亮度最大

	/**
	 * Class constructor specifying dialog listener and initial / original
	 * values.
	 */
	public ViewerSettingsDialog(OnViewerSettingsChange listener,
								ViewerSettings originalSettings) {
		mListener = listener;
		mOriginalSettings = originalSettings;
	}

	/** The constructor the system uses when it recreates the dialog, as after a rotation. */
	public ViewerSettingsDialog() {
	}

	public static ViewerSettingsDialog newInstance(OnViewerSettingsChange listener,
												   ViewerSettings originalSettings) {
		// The scroll mode also goes into the arguments, so that a dialog the system recreates can
		// rebuild its settings; it then takes the activity it is attached to as its listener.
		Bundle args = new Bundle();
		args.putSerializable("scrollMode", originalSettings.getScrollMode());
		ViewerSettingsDialog f = new ViewerSettingsDialog(listener,
				originalSettings);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A null listener means the no-argument constructor was used, so the host activity must
		// implement OnViewerSettingsChange or the cast throws. The scroll mode is read back from
		// the arguments that newInstance stored, and the font size from the same preference the
		// font seek bar uses, defaulting to 100.
		if (mListener == null) {
			mListener = (OnViewerSettingsChange) activity;
			mOriginalSettings = new ViewerSettings(ViewerSettings.SyntheticSpreadMode.AUTO,
					(ViewerSettings.ScrollMode) getArguments().getSerializable("scrollMode"),
					PrefUtils.getInt(activity, "FontSize", 100), 20);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Anchors the sheet to the bottom at full screen width and content height.
		params.gravity = Gravity.BOTTOM;
		// -1: fill_parent, -2: wrap_content
		params.width = -1;
		params.height = -2;

		window.setAttributes(params);
		// A colour of 0 is fully transparent, so only the inflated layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Runs before the view is returned, while the window can still take feature requests.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);

		mRootView = inflater.inflate(R.layout.viewer_settings, null);

		tv01 = (TextView) mRootView.findViewById(R.id.textview_tv01);
		tv02 = (TextView) mRootView.findViewById(R.id.textview_tv02);
		tv03 = (TextView) mRootView.findViewById(R.id.textview_tv03);
		tv04 = (TextView) mRootView.findViewById(R.id.textview_tv04);

		// The entry animation; dismiss plays the matching slide-down before closing.
		AnimationUtils.slideToUp(mRootView);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Scroll mode selector radio group
		// - check selection corresponding to original settings
		RadioGroup scrollMode = (RadioGroup) view
				.findViewById(R.id.scrollSettings);

		// There is no default branch, so any other mode leaves no button checked; the group has no
		// listener, so a new choice here is not reported.
		switch (mOriginalSettings.getScrollMode()) {
			case AUTO:
				scrollMode.check(R.id.scrollAuto);
			break;
			case DOCUMENT:
				scrollMode.check(R.id.scrollDocument);
			break;
			case CONTINUOUS:
				scrollMode.check(R.id.scrollContinuous);
			break;
		}

		// Night mode and system brightness toggles, restored from preferences
		btnNightMode = (ToggleButton) view.findViewById(R.id.btnNightMode);
		btnSystemLight = (ToggleButton) view.findViewById(R.id.btnSystemLight);
		boolean nightMode = PrefUtils.getBoolean(getActivity(), "NightMode", false);
		// Set before the listener is attached at the lines below, so restoring the saved state
		// does not fire onBrightnessNightMode or write the preference again.
		btnNightMode.setChecked(nightMode);
		boolean isSystemLight = PrefUtils.getBoolean(getActivity(), "IsSystemNightMode", false);
		btnSystemLight.setChecked(isSystemLight);
		if (nightMode) {
			setViewBackgroupAndFontColor(getResources().getColor(R.color.black), getResources().getColor(R.color.Brightness_on_text_color), getResources().getColor(R.color.Brightness_on_setting_bg_line));
		} else {
			setViewBackgroupAndFontColor(getResources().getColor(R.color.readback), getResources().getColor(R.color.black), getResources().getColor(R.color.view_line_bg));
		}

		btnNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isSelf) {
				// The listener hears of the change before the sheet recolours and before the
				// preference is saved.
				mListener.onBrightnessNightMode(isSelf);
				if (isSelf) {
					setViewBackgroupAndFontColor(getResources().getColor(R.color.black), getResources().getColor(R.color.Brightness_on_text_color), getResources().getColor(R.color.Brightness_on_setting_bg_line));
				} else {
					setViewBackgroupAndFontColor(getResources().getColor(R.color.readback), getResources().getColor(R.color.black), getResources().getColor(R.color.view_line_bg));
				}
				mListener.setFontColor(isSelf);
				PrefUtils.setBoolean(getActivity(), "NightMode", isSelf);
			}
		});

		btnSystemLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isSelf) {
				mListener.onIsSystemNightMode(isSelf);
				PrefUtils.setBoolean(getActivity(), "IsSystemNightMode", isSelf);
			}
		});

		btnSoundKey = (ToggleButton) view.findViewById(R.id.btnSingType);
		boolean isSound = PrefUtils.getBoolean(getActivity(), "btnSoundKey", false);
		btnSoundKey.setChecked(isSound);
		btnSoundKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isSelf) {
				PrefUtils.setBoolean(getActivity(), "btnSoundKey", isSelf);
			}
		});

		// 亮度调节
		skbBrightness = (SeekBar) view.findViewById(R.id.skbBrightness_yz);
		skbBrightness.setMax(BRIGHT_MAX);
		// Defaults to 60 when nothing is saved; set before the listener is attached, so the
		// restore sends no setBrightness call.
		int nowlight = PrefUtils.getInt(YuezhiApplication.getContext(), "Brightness", 60);
		skbBrightness.setProgress(nowlight);
		skbBrightness
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 关闭时保存设置
						PrefUtils.setInt(getActivity(),
								"Brightness",
								seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						// Touching the brightness bar turns off system brightness; if the toggle
						// was checked, its own listener also reports false and saves it.
						btnSystemLight.setChecked(false);
						PrefUtils.setBoolean(getActivity(), "IsSystemNightMode", false);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						// Clamps small values up: progress 10 sends 30, progress 80 sends 80.
						int nowlight = seekBar.getProgress() <= BRIGHT_MIN ? BRIGHT_MIN
								: seekBar.getProgress();
						mListener.setBrightness(nowlight);
					}
				});

		view.findViewById(R.id.ll_click_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// dismiss only starts the animation, so closeDialog reaches the listener
						// before the sheet has finished closing.
						ViewerSettingsDialog.this.dismiss();
						mListener.closeDialog();
					}
				});

		IndicatorSeekBar seekBar = (IndicatorSeekBar) view.findViewById(R.id.fontsize_indicator_seekbar);
		seekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onSectionChanged(IndicatorSeekBar thumbSeekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

			}

			@Override
			public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
				// Font size is reported and saved only on release; the in-progress callbacks above
				// do nothing.
				int nowlight = seekBar.getProgress();
				mListener.setFontSize(nowlight);
				PrefUtils.setInt(getActivity(), "FontSize", nowlight);
			}
		});
		// Restored from the same preference and default of 100 that onAttach uses.
		seekBar.setProgress(PrefUtils.getInt(getActivity(), "FontSize", 100));
	}

	/**
	 * color1 fills the panel background, color2 colours the four labels and color3 the five
	 * divider lines; it needs mRootView and tv01 to tv04 from onCreateView.
	 */
	protected void setViewBackgroupAndFontColor(int color1, int color2, int color3) {
		mRootView.findViewById(R.id.ll_seting_background).setBackgroundColor(color1);

		tv01.setTextColor(color2);
		tv02.setTextColor(color2);
		tv03.setTextColor(color2);
		tv04.setTextColor(color2);

		mRootView.findViewById(R.id.view_setting_line1).setBackgroundColor(color3);
		mRootView.findViewById(R.id.view_setting_line2).setBackgroundColor(color3);
		mRootView.findViewById(R.id.view_setting_line3).setBackgroundColor(color3);
		mRootView.findViewById(R.id.view_setting_line4).setBackgroundColor(color3);
		mRootView.findViewById(R.id.view_setting_line5).setBackgroundColor(color3);
	}

	// Overrides:

	@Override
	public void dismiss() {
		// A second call while sliding down returns at once, so the real dismiss runs only once per
		// animation.
		if (isAnimation) {
			return;
		}
		isAnimation = true;
		AnimationUtils.slideToDown(mRootView, new AnimationUtils.AnimationListener() {

			@Override
			public void onFinish() {
				isAnimation = false;
				// Performs the real close once the animation ends; the flag is cleared first.
				ViewerSettingsDialog.super.dismiss();
			}
		});
	}


	/**
	 * Callbacks the host gets from this sheet; onViewerSettingsChange is never called in this
	 * class.
	 */
	public interface OnViewerSettingsChange
	{
		void onBrightnessNightMode(boolean isSelf);

		void setBrightness(int nowlight);

		void closeDialog();

		void setFontColor(boolean nightMode);

		void setFontSize(int progress);

		void onIsSystemNightMode(boolean nightMode);

		void onViewerSettingsChange();




	}



}
