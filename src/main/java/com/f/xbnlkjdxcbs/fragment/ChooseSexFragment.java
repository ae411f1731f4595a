/*
 * Shows a two-button dialog, turns the tapped button into a sex string for the registered
 * delegate, then closes itself. The delegate must be set before a button is tapped; with none set,
 * a tap only dismisses the dialog.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.f.xbnlkjdxcbs.R;

/** The sex choice of the profile (layout alertsex: sure is 男, cancel is 女), told to its delegate. */
public class ChooseSexFragment extends DialogFragment implements View.OnClickListener {
    private ChooseDelegate delegate;

    public interface ChooseDelegate {
        void choose(String sex);
    }

    public void setChooseDelegate(ChooseDelegate delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar must be removed before the view is returned, while the dialog's window has
        // no content yet, because requesting a window feature after content is set throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.alertsex, container, false);
        view.findViewById(R.id.sure).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            // Any view other than sure yields 女, and the only other view given this listener is
            // cancel.
            delegate.choose(v.getId() == R.id.sure ? "男" : "女");
        }
        dismiss();
    }
}
