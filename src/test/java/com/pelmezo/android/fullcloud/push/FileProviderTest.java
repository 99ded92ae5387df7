/*
 * Writes an attachment at the app's attachment path and a picture in the cache directory. For each
 * file it asks FileProvider for a content URI under the package name plus ".provider", checks the
 * scheme and authority, and queries the URI back for the file's display name and size.
 */
package com.pelmezo.android.fullcloud.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import modules.platform.analytics.common.ChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's file provider (GenericFileProvider, declared with res/xml/provider_paths.xml) shares
 * the files the app hands out: a downloaded attachment on external storage and a copied picture
 * in the cache, under the authority the callers use.
 */
@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void sharesADownloadedAttachmentAndACachedPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The attachment directory may not exist yet, so its parent is created before writing.
        File attachment = new File(ChannelUtils.getAttachmentPath("report.pdf"));
        attachment.getParentFile().mkdirs();
        File picture = new File(context.getCacheDir(), "picture.jpg");

        for (File file : new File[]{attachment, picture}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writing the file's own name gives it a non-zero, known length for the size
                // check.
                out.write(file.getName().getBytes(StandardCharsets.UTF_8));
            }
            // As ConversationActivity, UploadManager and ComposerFragment ask for it.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            assertEquals("content", uri.getScheme());
            // The authority built from the package name resolves to com.pelmezo.android plus
            // ".provider".
            assertEquals("com.pelmezo.android.provider", uri.getAuthority());
            // The provider maps the uri back to the file.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
    }
}
