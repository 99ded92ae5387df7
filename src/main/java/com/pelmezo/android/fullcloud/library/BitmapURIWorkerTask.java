/*
 * Decodes an image from a content URI at a reduced size on a background thread and shows it in an
 * ImageView on the UI thread. doInBackground calls BitmapUtil.decodeSampledBitmapFromUri with the
 * requested width and height. onPostExecute sets the bitmap only when decoding produced one and
 * the view can still be reached.
 */
package com.pelmezo.android.fullcloud.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class BitmapURIWorkerTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * A weak reference lets the view be collected while the task is still pending; when that
     * happens, onPostExecute does nothing.
     */
    public final WeakReference<ImageView> imageViewReference;
    public Uri mImageURI;
    public Context mContext;
    public int mReqWidth;
    public int mReqHeight;

    public BitmapURIWorkerTask(ImageView imageView, Context context, Uri uri,
                               int reqWidth, int reqHeight){
        imageViewReference = new WeakReference<>(imageView);
        mContext = context;
        mImageURI = uri;
        mReqWidth = reqWidth;
        mReqHeight = reqHeight;
    }

    @Override
    public Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.decodeSampledBitmapFromUri(mContext, mImageURI,
                    mReqWidth, mReqHeight);
        } catch (FileNotFoundException e) {
            // A missing URI leaves the result null, so onPostExecute leaves the view unchanged.
            e.printStackTrace();
        }
        return bitmap;

    }

    @Override
    public void onPostExecute(Bitmap result) {
        if (imageViewReference != null && result != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
