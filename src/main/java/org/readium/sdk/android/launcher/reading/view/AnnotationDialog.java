/*
 * Shows a piece of text in a dialog: the text is stored at construction and written into the
 * layout's text view once onCreate inflates the layout.
 */
package org.readium.sdk.android.launcher.reading.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.readium.sdk.android.launcher.R;

public class AnnotationDialog extends Dialog {
    private String content;
    private TextView tvContent;
    public AnnotationDialog(Context context,String content) {
        super(context);
        this.content = content;

    }
    /**
     * The text view is null until onCreate has run, so an earlier call only stores the text and
     * onCreate applies it later.
     */
    public void setContent(String content){
        this.content = content;
        if(tvContent != null){
            tvContent.setText(content);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_annotaion_yz);
        tvContent = (TextView)findViewById(R.id.tv_content);
        tvContent.setText(content);
    }
}
