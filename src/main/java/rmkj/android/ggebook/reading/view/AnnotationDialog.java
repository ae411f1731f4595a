/*
 * Shows a piece of text in a dialog without a title bar. The text can be given before the dialog
 * is created; onCreate applies whatever was stored last.
 */
package rmkj.android.ggebook.reading.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;

public class AnnotationDialog extends Dialog {

    private TextView tvContent;
    private String content;

    public AnnotationDialog(Context context, String content) {
        super(context);
        this.content = content;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Stores the text so that a later onCreate shows it. If the view already exists, the text is
     * also applied right away.
     */
    public void setContent(String content) {
        this.content = content;
        if (this.tvContent != null) {
            this.tvContent.setText(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_annotaion);

        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(content);

    }
}
