// Stand-in for the TakePhoto library (com.jph.takephoto), not served by any registry: picks a
// picture from the camera or the gallery through Android intents and hands back the saved file.
package com.jph.takephoto.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.TResult;

/**
 * A Fragment that takes pictures: they are asked for by its activity, which hands the result on
 * to this fragment's onActivityResult; subclasses override the take* results.
 */
public class TakePhotoFragment extends Fragment implements TakePhotoImpl.TakeResultListener {

    private TakePhotoImpl mTakePhoto;

    public TakePhoto getTakePhoto() {
        if (mTakePhoto == null) {
            mTakePhoto = new TakePhotoImpl(getActivity(), this);
        }
        return mTakePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTakePhoto != null) {
            mTakePhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
