/*
 * Queues mail attachment downloads with the system DownloadManager, sending the session's access
 * token and writing to a file the caller chooses. Each attachment's destination path goes into a
 * shared static map keyed by mail file ID. A second helper reports whether external storage is
 * mounted.
 */
package app.account.callbacks;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;

import app.mail.model.Attachment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileDownloader {

    public static Attachment mailFile;
    public static Map<String, String> downloadIds = new HashMap<>();

    public static long enqueueDownload(Context context, Attachment fileInfo, boolean showNotification, File dst) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Attachment.getDownloadUrl(fileInfo.mMailFileId)));
        // The path is recorded before enqueueing, so it stays in the map even if enqueue throws; a
        // repeated file ID overwrites the earlier path.
        downloadIds.put(fileInfo.mMailFileId, dst.getAbsolutePath());
        request.addRequestHeader("Authorization", Session.getInstance().getBasicAuthAccessToken());
        request.setTitle(fileInfo.mFileName);
        request.setMimeType(fileInfo.getContentType());
        if (showNotification) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationUri(Uri.fromFile(dst));
        // Returns the DownloadManager ID, while the map is keyed by mail file ID, not by this ID.
        return manager.enqueue(request);
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // TextUtils.equals also accepts a null state and then returns false.
        return TextUtils.equals(Environment.MEDIA_MOUNTED, state);
    }
}
