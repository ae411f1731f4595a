// Stand-in for the TakePhoto library (com.jph.takephoto), not served by any registry: picks a
// picture from the camera or the gallery through Android intents and hands back the saved file.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Starts the camera or gallery from the activity (a fragment's host hands the result on), then
 * centre-crops the picture to the crop size and compresses it to the configured size.
 */
public class TakePhotoImpl implements TakePhoto {

    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    private static final int REQUEST_CAPTURE = 0x3301;
    private static final int REQUEST_GALLERY = 0x3302;

    private final Activity mActivity;
    private final TakeResultListener mListener;
    private Uri mOutUri;
    private CropOptions mCrop;
    private CompressConfig mCompress;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        // Without EXTRA_OUTPUT the camera returns the picture in the result's "data" extra.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE, outPutUri, options);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY, outPutUri, options);
    }

    private void start(Intent intent, int requestCode, Uri outUri, CropOptions options) {
        mOutUri = outUri;
        mCrop = options;
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            // No app for it, or the camera permission that the manifest asks for is not granted.
            mListener.takeFail(TResult.of(null), String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        mCompress = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mListener.takeCancel();
            return;
        }
        String path = mOutUri.getPath();
        try {
            Bitmap picture = requestCode == REQUEST_CAPTURE ? (Bitmap) data.getExtras().get("data")
                    : decode(data.getData());
            if (picture == null) {
                throw new IllegalArgumentException("no picture");
            }
            picture = fit(picture);
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(compress(picture));
            } finally {
                out.close();
            }
            mListener.takeSuccess(TResult.of(new TImage(path)));
        } catch (Exception e) {
            mListener.takeFail(TResult.of(null), String.valueOf(e.getMessage()));
        }
    }

    /** Reads the picture at about twice the largest size it is cut to, to spare memory. */
    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, opts);
        in.close();
        int target = 2 * Math.max(mCrop != null ? Math.max(mCrop.getOutputX(), mCrop.getOutputY()) : 0,
                mCompress != null ? mCompress.getMaxPixel() : 0);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (target > 0 && Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= target) {
            opts.inSampleSize *= 2;
        }
        in = mActivity.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /** Centre-crops to the crop aspect, then scales down to the crop size and the pixel limit. */
    private Bitmap fit(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int outW = w;
        int outH = h;
        if (mCrop != null && mCrop.getOutputX() > 0 && mCrop.getOutputY() > 0) {
            float aspect = mCrop.getOutputX() / (float) mCrop.getOutputY();
            if (w > h * aspect) {
                w = Math.round(h * aspect);
            } else {
                h = Math.round(w / aspect);
            }
            src = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            outW = Math.min(w, mCrop.getOutputX());
            outH = Math.min(h, mCrop.getOutputY());
        }
        int max = mCompress != null ? mCompress.getMaxPixel() : 0;
        if (max > 0 && Math.max(outW, outH) > max) {
            float scale = max / (float) Math.max(outW, outH);
            outW = Math.round(outW * scale);
            outH = Math.round(outH * scale);
        }
        return outW == src.getWidth() && outH == src.getHeight() ? src
                : Bitmap.createScaledBitmap(src, Math.max(outW, 1), Math.max(outH, 1), true);
    }

    /** JPEG, at falling quality until it fits the size limit. */
    private byte[] compress(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (mCompress != null && mCompress.getMaxSize() > 0 && out.size() > mCompress.getMaxSize()
                && quality > 10) {
            quality -= 10;
            out.reset();
            picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
