// Stand-in for the AlertView library (com.bigkoo.alertview), not served by any registry: an
// action sheet of the given items at the bottom of the screen, reporting the clicked position.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        ActionSheet
    }

    private static final int CANCELPOSITION = -1;

    private final AlertDialog mDialog;

    /**
     * The msg text is ignored here, while the real AlertView shows it below the title.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<String>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(AlertView.this, which);
                        }
                    }
                });
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(AlertView.this, CANCELPOSITION);
                    }
                }
            });
        }
        mDialog = builder.create();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void show() {
        mDialog.show();
    }
}
