/*
 * Static helpers that get an image from the camera or the gallery on behalf of a fragment.
 * dispatchTakePictureIntent makes an empty JPEG file in the public Pictures directory, starts the
 * camera with request code 2 and returns that file's Uri, which the caller keeps until the result
 * arrives and then passes to handleCameraPicture so the media scanner picks it up.
 * dispatchChoosePictureIntent starts an image picker with request code 3, and handleGalleryPicture
 * turns the returned Uri into a file Uri through Util.
 */
package com.pelmezo.android.library;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class UploadManager {
    public static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a random part between this prefix and .jpg, so two calls within the
        // same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) { }
        // Null when the file could not be created, since the IOException is swallowed.
        return image;
    }

    public static void galleryAddPic(Fragment fragment, Uri path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Only the path part of the Uri is used, so this works for file Uris such as the one from
        // dispatchTakePictureIntent.
        File f = new File(path.getPath());
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        fragment.getActivity().sendBroadcast(mediaScanIntent);
    }

    public static Uri handleGalleryPicture(Fragment fragment, Uri fileUri) {
        File file = Util.createFileIfNecessary(fragment.getActivity(), fileUri);
        // Null tells the caller that Util could not produce a file for the picked image.
        if (file != null) {
            return Uri.fromFile(file);
        }
        return null;
    }

    public static void dispatchChoosePictureIntent(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The fragment's onActivityResult tells this result apart from the camera one by code 3.
        fragment.startActivityForResult(intent, 3);
    }

    public static Uri handleCameraPicture(Fragment fragment, Uri fileUri) {
        galleryAddPic(fragment, fileUri);
        return fileUri;
    }

    public static Uri dispatchTakePictureIntent(Fragment fragment) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mCurrentPhotoPath = null;
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCurrentPhotoPath = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                try {
                    // Code 2 marks the camera result; the photo is written to the Uri passed as
                    // EXTRA_OUTPUT.
                    fragment.startActivityForResult(takePictureIntent, 2);
                } catch (ActivityNotFoundException e) {
                    // The empty file is removed and null returned, so the caller knows no photo is
                    // pending.
                    photoFile.delete();
                    mCurrentPhotoPath = null;
                }
            }
        }
        return mCurrentPhotoPath;
    }
}
