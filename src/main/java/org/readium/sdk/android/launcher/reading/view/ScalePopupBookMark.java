/*
 * Builds a dialog with no title that holds a white vertical column of two tappable text rows. Taps
 * on the first and second row go to the abstract onLongClickOne and onLongClickTwo. Callers
 * subclass it, open it with showPopupWindow and close it with dismiss. The labels default to the
 * bookmark wording, and a subclass may pass its own. A touch outside closes the dialog, and the
 * back key closes it only while backPressEnable is true.
 */
package org.readium.sdk.android.launcher.reading.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Popup of a long-pressed bookmark row with two actions: delete this bookmark, delete them all.
 */
public abstract class ScalePopupBookMark {

    private final Dialog dialog;
    /**
     * Read on each back press, so changing it while the dialog is shown takes effect at once.
     */
    private boolean backPressEnable = true;

    public ScalePopupBookMark(Activity context) {
        this(context, "删除书签", "清空书签");
    }

    /**
     * The dialog is built once here, and every later show and dismiss acts on that same instance.
     */
    protected ScalePopupBookMark(Activity context, String textOne, String textTwo) {
        dialog = new Dialog(context) {
            @Override
            public void onBackPressed() {
                if (backPressEnable) {
                    super.onBackPressed();
                }
            }
        };
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(action(context, textOne, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLongClickOne();
            }
        }));
        content.addView(action(context, textTwo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLongClickTwo();
            }
        }));
        dialog.setContentView(content);
        // The guard skips the open and close animation when the dialog has no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }

    private static TextView action(Activity context, String text, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        // This is 16 dp in pixels for the current screen. At a density of 2 it is 32 px, giving 32
        // px above and below each row and 64 px on each side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        tv.setOnClickListener(listener);
        return tv;
    }

    public abstract void onLongClickOne();

    public abstract void onLongClickTwo();

    /** false keeps the popup open when the back key is pressed. */
    public void setBackPressEnable(boolean enable) {
        backPressEnable = enable;
    }

    public void showPopupWindow() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
