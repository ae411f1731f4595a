/*
 * Progress dialog that swaps the platform layout for its own and sends setProgress and setTitle to
 * its own bar and text views instead of the built-in ones. The views are looked up only in
 * onCreate, so progress or title set before the dialog is first created is dropped rather than
 * saved for later.
 */
package org.readium.sdk.android.launcher.reading.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.readium.sdk.android.launcher.R;

public class YzProgressDialog extends ProgressDialog {

    TextView progress;

    TextView title;

    ProgressBar progressBar;

    public YzProgressDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /** Called when the dialog is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * The window is sized to wrap content after setContentView, so the dialog fits its custom
     * layout instead of the default width.
     */
    private void init() {
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.my_progress_dialog_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        progress = (TextView) findViewById(R.id.tv_progress);
        title = (TextView) findViewById(R.id.tv_load_dialog);
    }

    /**
     * Does not call super, so the built-in progress is never updated; for pro 45 the bar is set to
     * 45 and the label reads 45%.
     */
    @Override
    public void setProgress(int pro) {
        if (progress != null) {
            progressBar.setProgress(pro);
            progress.setText(pro + "%");
        }
    }

    /**
     * Does not call super, so the text goes only to the layout's title view and not to the window
     * title.
     */
    @Override
    public void setTitle(CharSequence text) {
        if (title != null) {
            title.setText(text);
        }
    }

}
