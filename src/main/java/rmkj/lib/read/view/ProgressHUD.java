/*
 * Spinner dialog, usually built through the static show helper, which sets the layout, message,
 * cancel behaviour and dim level before showing it. The spinner animation is started in
 * onWindowFocusChanged, once the layout's image view and its animation background exist.
 * setMessage can change the text after the dialog is shown.
 */
package rmkj.lib.read.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.readium.sdk.android.launcher.R;

public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Runs on both gaining and losing focus; calling start on an AnimationDrawable that is already
     * running does not restart it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        ImageView imageView = (ImageView) findViewById(R.id.animSpinnerImgView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();

    }

    /**
     * A null or empty message is ignored, so this cannot clear the text; a non-empty one also
     * makes the view visible again if show hid it.
     */
    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.setVisibility(View.VISIBLE);
            txt.invalidate();
        }
    }

    /**
     * Utility method to display the Spinning Progress Dialog.
     */
    public static ProgressHUD show(Context context, CharSequence message,
                                    boolean indeterminate,boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.yuezhi_loading_hud);

        // An empty message hides the view with GONE, so it takes no space and the spinner stays
        // centred on its own.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        // 按返回键是否取消
        dialog.setCancelable(cancelable);
        // 设置可取消的时候的监听
        dialog.setOnCancelListener(cancelListener);
        // 设置布局
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // getAttributes returns the window's own attributes object, so lp and p are the same
        // object and the setAttributes call below applies this gravity as well.
        lp.gravity = Gravity.CENTER;
        // 设置透明度
         WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
         // A dimAmount of 0.2 darkens the screen behind lightly, where 0 means no dimming and 1
         // means fully dark.
         p.dimAmount = 0.2f;
         dialog.getWindow().setAttributes(p);

        dialog.show();

        return dialog;

    }
}
