/*
 * Shows a sheet of buttons over the bottom of the activity's content and reports which one was
 * tapped. Builder.show packs the titles and the outside-tap flag into the arguments and commits
 * the fragment on a back stack entry named for this instance. onCreateView builds the views and
 * adds them to the content view, and onDestroyView removes them. dismiss, or a Back press, pops
 * that entry, and the teardown sends onDismiss. The dismissed flag and the entry name are saved
 * with the instance state so a recreated sheet can still be dismissed.
 */
package com.f.xbnlkjdxcbs.wig;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of buttons over the bottom of the screen (iOS style): the other buttons, then a cancel
 * button. It is a view-less Fragment put on the back stack of the FragmentManager it is shown in,
 * so popping that stack (Back) cancels it; its views lie over the activity's content. A tap on an
 * other button reports its index, and every way of closing reports onDismiss.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {
    /**
     * Keys of the arguments bundle, written by Builder.show and read in build and onClick.
     */
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";
    private static final String BACK_STACK = "ActionSheet";
    /**
     * Keys of the saved instance state, so a recreated sheet keeps its shown flag and the back
     * stack entry that dismiss pops.
     */
    private static final String STATE_DISMISSED = "dismissed";
    private static final String STATE_BACK_STACK = "back_stack";

    private ActionSheetListener listener;
    private ViewGroup decor;
    private View sheet;
    /**
     * True while not shown. show turns it false, and dismiss and onDestroyView turn it back, so a
     * second show or a second dismiss does nothing.
     */
    private boolean dismissed = true;
    private String backStackName;
    /**
     * Stays true unless an other button was tapped, and is the value passed to onDismiss. The
     * cancel button, Back and outside taps all leave it true.
     */
    private boolean isCancel = true;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show(FragmentManager manager, String tag) {
        // Refuses to show a sheet already showing, and refuses once the manager has saved its
        // state, after which a transaction could be lost.
        if (!dismissed || manager.isStateSaved()) {
            return;
        }
        dismissed = false;
        // The name is unique to this instance, so dismiss pops this sheet's entry and not another
        // sheet's.
        backStackName = BACK_STACK + hashCode();
        manager.beginTransaction().add(this, tag).addToBackStack(backStackName).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissed = savedInstanceState.getBoolean(STATE_DISMISSED, true);
            backStackName = savedInstanceState.getString(STATE_BACK_STACK);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_DISMISSED, dismissed);
        outState.putString(STATE_BACK_STACK, backStackName);
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // The inclusive pop removes this entry and any entries added above it. The view
            // teardown that follows runs onDestroyView, which reports onDismiss.
            fm.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Context c = getActivity();
        // The sheet is added to the activity's content view instead of being returned, so it
        // covers the whole content area whatever container the fragment has.
        decor = (ViewGroup) getActivity().findViewById(android.R.id.content);
        sheet = build(c, args);
        decor.addView(sheet);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Runs for dismiss and for a Back press alike, since both pop the back stack. Setting
        // dismissed here means a sheet closed by Back also counts as dismissed.
        if (decor != null && sheet != null) {
            decor.removeView(sheet);
        }
        dismissed = true;
        super.onDestroyView();
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Tags tell the views apart. An Integer is an other button's index, the String "cancel" is
        // the cancel button, and null is the dimmed background, which closes the sheet only when
        // cancelable outside is set.
        if (tag instanceof Integer) {
            isCancel = false;
            if (listener != null) {
                listener.onOtherButtonClick(this, (Integer) tag);
            }
            // The listener hears the index before the sheet closes, and isCancel is already false
            // for the onDismiss that follows.
            dismiss();
        } else if (tag != null || getArguments().getBoolean(ARG_CANCELABLE_OUTSIDE)) {
            dismiss();
        }
    }

    private View build(Context c, Bundle args) {
        int pad = dp(c, 8);
        FrameLayout bg = new FrameLayout(c);
        bg.setBackgroundColor(0x88000000);
        // The background takes every tap, so touches don't reach the activity beneath. The panel
        // is clickable too, so taps on its padding don't reach the background and close the sheet.
        bg.setClickable(true);
        bg.setOnClickListener(this);

        LinearLayout panel = new LinearLayout(c);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        panel.setClickable(true);
        String[] others = args.getStringArray(ARG_OTHER_TITLES);
        if (others != null) {
            for (int i = 0; i < others.length; i++) {
                TextView b = button(c, others[i], false);
                b.setTag(i);
                // The first other button has no top margin and each later one has a margin of one
                // raw pixel, which leaves thin gaps between them. The cancel button is set apart
                // by the padding width.
                panel.addView(b, buttonParams(c, i == 0 ? 0 : 1));
            }
        }
        String cancel = args.getString(ARG_CANCEL_TITLE);
        if (cancel != null) {
            TextView b = button(c, cancel, true);
            b.setTag("cancel");
            panel.addView(b, buttonParams(c, pad));
        }
        bg.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return bg;
    }

    private TextView button(Context c, String title, boolean cancel) {
        TextView b = new TextView(c);
        b.setText(title);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        b.setTextColor(cancel ? 0xFF007AFF : 0xFF1E88E5);
        if (cancel) {
            b.setTypeface(Typeface.DEFAULT_BOLD);
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xFFF8F8F8);
        shape.setCornerRadius(dp(c, 6));
        b.setBackground(shape);
        b.setMinHeight(dp(c, 48));
        b.setOnClickListener(this);
        return b;
    }

    private static LinearLayout.LayoutParams buttonParams(Context c, int top) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.topMargin = top;
        return p;
    }

    /**
     * Converts dp to pixels and drops the fraction. For example, 8 dp at density 1.5 gives 12 px,
     * and 6 dp at density 1.75 gives 10 px (10.5 cut).
     */
    private static int dp(Context c, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    /**
     * Collects the titles, the outside-tap flag and the listener. show puts the first three into
     * the arguments bundle and sets the listener on the new sheet's field only.
     */
    public static class Builder {
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates and shows a new sheet under the tag "actionSheet".
         */
        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.listener = listener;
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
