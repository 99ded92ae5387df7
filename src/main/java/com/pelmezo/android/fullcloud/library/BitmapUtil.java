/*
 * Sizes images in three ways: it picks a decode sample factor from a target size, decodes a
 * content URI at that factor, and sets a thumbnail's layout size from its image dimensions.
 * decodeSampledBitmapFromUri reads the bounds first, passes them to calculateInSampleSize, and
 * then decodes the pixels. setImageViewSize works from already loaded image info and changes only
 * layout parameters.
 */
package com.pelmezo.android.fullcloud.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import com.facebook.imagepipeline.image.ImageInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;

import modules.platform.analytics.common.ChannelUtils;

public class BitmapUtil {

    /**
     * Takes the larger of the two rounded-up ratios so that neither side ends up smaller than
     * requested after sampling. For example, a 4000x3000 image with a 1000x1000 request gives a
     * width ratio of 4 and a height ratio of 3, so the result is 4. A zero request size makes a
     * ratio infinite, and the int cast turns that into Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;
        int sampleHeight = (int) Math.ceil((double)options.outHeight / (double) reqHeight);
        int sampleWidth = (int) Math.ceil((double)options.outWidth / (double) reqWidth);

        // Keeps the factor at least 1 for images smaller than the request; for example, a height
        // of 300 against 1000 gives ceil(0.3) = 1.
        sampleHeight = Math.max(1, sampleHeight);
        sampleWidth = Math.max(1, sampleWidth);

        inSampleSize = Math.max(sampleHeight, sampleWidth);

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromUri(Context context,
                                                    Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds-only pass reads it through. Each stream
        // is closed after its pass.
        InputStream stream = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(stream, null, options);
        } finally {
            ChannelUtils.closeQuietly(stream);
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // A FileNotFoundException from either open is passed on to the caller.
        stream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            ChannelUtils.closeQuietly(stream);
        }
    }

    /**
     * Fits the thumbnail into the message width: wide images are limited by width, while tall or
     * square images are limited by half the height that the screen aspect ratio gives for that
     * width. Smaller images keep their natural size.
     */
    public static void setImageViewSize(ImageInfo imageInfo, int messageWidth, SimpleDraweeView thumbnail, Context context) {


        double maxAspectRatio = Util.getScreenAspectRatio(context);
        // For example, a messageWidth of 1000 with an aspect ratio of 2.0 gives a maxHeight of
        // 1000 / 2.0 * 0.5 = 250.
        int maxHeight = (int)((((double)messageWidth / maxAspectRatio)) * 0.5);
        int newWidth;
        int newHeight;

        double actualImageRatio = (float)imageInfo.getWidth()/ (float)imageInfo.getHeight();

        int imageActualWidth = imageInfo.getWidth();
        int imageActualHeight = imageInfo.getHeight();
        if (imageActualWidth > imageActualHeight) {

            if (imageActualWidth < messageWidth) {
                newWidth = imageActualWidth;
                newHeight = imageActualHeight;
            } else {
                // For example, a 2000x1000 image with a messageWidth of 1000 gets a width of 1000
                // and a height of 1000 / 2.0 = 500.
                newWidth = messageWidth;
                newHeight = (int)(newWidth / actualImageRatio);
            }

        } else {

            if (imageActualHeight < maxHeight) {
                newHeight = imageActualHeight;
                newWidth = imageActualWidth;
            } else {
                // For example, a 600x1200 image with a maxHeight of 250 gets a height of 250 and a
                // width of 250 * 0.5 = 125.
                newHeight = maxHeight;
                newWidth = (int)(newHeight * actualImageRatio);
            }
        }

        // The cast requires the thumbnail to sit in a GridLayout; any other parent's params make
        // it throw ClassCastException.
        ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
        ((GridLayout.LayoutParams) params).width = newWidth;
        ((GridLayout.LayoutParams) params).height = newHeight;

        thumbnail.setLayoutParams(params);

    }
}
