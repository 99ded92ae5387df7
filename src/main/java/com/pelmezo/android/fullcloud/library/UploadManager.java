/*
 * Starts the camera, image picker and file picker from a Fragment, and turns the files they return
 * into URIs the app can pass on. Each launcher uses a fixed request code: 2 for the camera, 3 for
 * pictures and 9 for files. The fragment's onActivityResult must match these codes. For the
 * camera, a temporary JPEG is made in the public Pictures folder and exposed through a
 * FileProvider whose authority is the package name plus ".provider". The returned URI should be
 * kept until the result arrives and then passed to handleCameraPicture, which asks the media
 * scanner to index the file.
 */
package com.pelmezo.android.fullcloud.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class UploadManager {
    /**
     * createTempFile adds a unique part between the "JPEG_<timestamp>_" prefix and ".jpg", so two
     * calls in the same second still get different files. Returns null when the file can't be
     * created.
     */
    public static File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = MessageFormat.format("JPEG_{0}_", timeStamp);
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
        }
        return image;
    }

    public static void dispatchChoosePictureIntent(Fragment fragment) {
        Intent intent = new Intent();
        // ACTION_OPEN_DOCUMENT exists only from API 19, so older devices fall back to
        // ACTION_GET_CONTENT. CATEGORY_OPENABLE limits results to items that can be opened as a
        // stream.
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // With multiple selection allowed, the result may carry several URIs in its ClipData
        // instead of a single data URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fragment.startActivityForResult(intent, 3);
    }

    public static void dispatchFileChooserIntent(Fragment fragment) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Wrapping the intent in a chooser lets the user pick which app handles it, under the
        // given title.
        fragment.startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 9);
    }

    public static Uri dispatchTakePictureIntent(Fragment fragment) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        // A detached fragment has no activity, so the method returns null without creating a file.
        if (fragment.isAdded()) {
            Activity mActivity = fragment.getActivity();
            // resolveActivity returns null when no app can take a picture; then no file is made
            // and null is returned.
            if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = createImageFile();
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    photoURI = FileProvider.getUriForFile(mActivity,
                            /* context */
                            mActivity.getApplicationContext().getPackageName() + ".provider",
                            /* authority */
                            photoFile
                    );
                    // EXTRA_OUTPUT makes the camera app write the full image into the prepared
                    // file, and the read flag lets that app use the content URI.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        fragment.startActivityForResult(takePictureIntent, 2);
                    } catch (ActivityNotFoundException e) {
                        // If no app starts, the empty temp file is removed and the caller gets
                        // null, so it won't wait on a result that never comes.
                        photoFile.delete();
                        photoURI = null;
                    }
                }
            }
        }
        return photoURI;
    }

    public static void galleryAddPic(Fragment fragment, Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File filePath = new File(uri.getPath());
        fragment.getContext();
        Uri contentUri = Uri.fromFile(filePath);
        mediaScanIntent.setData(contentUri);
        fragment.getActivity().sendBroadcast(mediaScanIntent);
    }

    public static Uri handleCameraPicture(Fragment fragment, Uri uri) {
        galleryAddPic(fragment, uri);
        return uri;
    }

    public static Uri handleGalleryPicture(Fragment fragment, Uri uri) {
        Uri photoURI = null;
        File file = Util.createFileIfNecessary(fragment.getActivity(), uri);
        if (file != null) {
            Context context = fragment.getContext();
            if (context != null) {
                photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                photoURI = Uri.fromFile(file);
            }
        }
        return photoURI;
    }
}
