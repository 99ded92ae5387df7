/*
 * Describes one mail attachment in one of two forms. Files already known to the server are built
 * from metadata with an id and marked uploaded. Local files picked by Uri have no id and are
 * marked not uploaded. Instances are immutable and travel between components through Parcel, with
 * a null Uri encoded as an empty string. getContentType replaces the generic binary type with a
 * guess from the file extension using the private lookup table at the end, and getDownloadUrl
 * combines the file id with the namespace id from Session.
 */
package com.pelmezo.android.datastructure;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.Util;

import java.io.File;

public class MailFile implements Parcelable {
    private final String mFileName;
    private final String mId;
    private final String mContentType;
    private final long mSize;
    private final Uri mUri;
    /**
     * Set true by the metadata constructor and false by the Uri constructor; the copy and parcel
     * constructors carry it over.
     */
    private final boolean mUploaded;

    /**
     * Keeps the given metadata as is and marks the file uploaded.
     */
    public MailFile(String contentType, String filename, String id, long size, Uri uri) {
        mContentType = contentType;
        mFileName = filename;
        mId = id;
        mSize = size;
        mUri = uri;
        mUploaded = true;
    }

    /**
     * Reads the content type through getContentType, not the field. A source stored as
     * application/octet-stream therefore gives the copy the extension-based type instead, so
     * notes.txt becomes text/plain.
     */
    public MailFile(MailFile other) {
        mContentType = other.getContentType();
        mFileName = other.getFileName();
        mId = other.getId();
        mSize = other.getSize();
        mUri = other.getUri();
        mUploaded = other.getUploaded();
    }

    public MailFile(Uri uri, Context context) {
        // The type comes from the whole Uri string via Util.getMimeType, and the name is the last
        // segment of the Uri path.
        mContentType = Util.getMimeType(uri.toString());

        File file = new File(uri.getPath());
        mFileName = file.getName();

        mId = null;
        // File.length returns 0 when the path does not exist, so such a Uri yields size 0.
        mSize = file.length();
        mUri = uri;
        mUploaded = false;
    }

    public MailFile(Parcel in) {
        mContentType = in.readString();
        mFileName = in.readString();
        mId = in.readString();
        mSize = in.readLong();
        String uri = in.readString();
        // writeToParcel stores a null Uri as an empty string, so an empty string maps back to null
        // here. Read order must match the write order exactly.
        mUri = (TextUtils.isEmpty(uri)) ? null : Uri.parse(uri);
        mUploaded = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mContentType);
        out.writeString(mFileName);
        out.writeString(mId);
        out.writeLong(mSize);
        out.writeString((mUri == null) ? "" : mUri.toString());
        // The boolean is stored as an int, 1 for true, because the parcel constructor reads it
        // with readInt.
        out.writeInt(mUploaded ? 1 : 0);
    }

    public String getFileName() {
        return mFileName;
    }

    public String getContentType() {
        // Only the generic binary type triggers the extension lookup; any other stored type,
        // including null, is returned unchanged.
        if ("application/octet-stream".equals(mContentType)) {
            return getMimeType(mFileName);
        }
        return mContentType;
    }

    public long getSize() {
        return mSize;
    }

    public String getSizeKBString() {
        // Uses integer division by 1000, so 1999 bytes gives "1 KB" and anything below 1000 bytes
        // gives "0 KB".
        return String.valueOf(mSize / 1000) + " KB";
    }

    public String getId() {
        return mId;
    }

    public String getDownloadUrl() {
        // Built from the namespace id held by Session and this file's id, so it needs a session
        // namespace and is meaningful only for files that have an id.
        String ns = Session.getInstance().getNamespace().getNamespaceId();
        return "https://api.nilas.com/n/" + ns + "/files/" + mId + "/download";
    }

    public Uri getUri() {
        return mUri;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    public static final Parcelable.Creator<MailFile> CREATOR = new Parcelable.Creator<MailFile>() {
        public MailFile createFromParcel(Parcel in) {
            return new MailFile(in);
        }

        public MailFile[] newArray(int size) {
            return new MailFile[size];
        }
    };

    private static String getMimeType(String filename) {
        if(filename.contains(".")) {
            String fileExt = filename.substring(filename.lastIndexOf(".") + 1).toUpperCase();
            String mimeType;

            // A switch on strings compares with equals, so the match is exact once the extension
            // has been upper-cased.
            switch (fileExt) {
                case "TXT":
                    mimeType = "text/plain";
                    break;
                case "HTML":
                case "HTM":
                    mimeType = "text/html";
                    break;
                case "PDF":
                    mimeType = "application/pdf";
                    break;
                case "KEY":
                    mimeType = "application/x-iwork-keynote-sffkey";
                    break;
                case "PAGES":
                    mimeType = "application/x-iwork-pages-sffpages";
                    break;
                case "NUMBERS":
                    mimeType = "application/x-iwork-numbers-sffnumbers";
                    break;
                case "CPIO":
                    mimeType = "application/x-cpio";
                    break;
                case "SHAR":
                    mimeType = "application/x-shar";
                    break;
                case "TAR":
                    mimeType = "application/x-tar";
                    break;
                case "GZ":
                    mimeType = "application/x-gzip";
                    break;
                case "BZ2":
                    mimeType = "application/x-bzip2";
                    break;
                case "RAR":
                    mimeType = "application/x-rar-compressed";
                    break;
                case "GTAR":
                    mimeType = "application/x-gtar";
                    break;
                case "ZIP":
                    mimeType = "application/zip";
                    break;
                case "DOC":
                    mimeType = "application/msword";
                    break;
                case "DOCX":
                    mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    break;
                case "DOTX":
                    mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
                    break;
                case "DOCM":
                    mimeType = "application/vnd.ms-word.document.macroenabled.12";
                    break;
                case "DOTM":
                    mimeType = "application/vnd.ms-word.template.macroenabled.12";
                    break;
                case "PPT":
                    mimeType = "application/vnd.ms-powerpoint";
                    break;
                case "PPTX":
                    mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                    break;
                case "POTX":
                    mimeType = "application/vnd.openxmlformats-officedocument.presentationml.template";
                    break;
                case "PPSX":
                    mimeType = "vnd.openxmlformats-officedocument.presentationml.slideshow";
                    break;
                case "PPAM":
                    mimeType = "application/vnd.ms-powerpoint.addin.macroEnabled.12";
                    break;
                case "PPTM":
                    mimeType = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
                    break;
                case "POTM":
                    mimeType = "application/vnd.ms-powerpoint.template.macroEnabled.12";
                    break;
                case "PPSM":
                    mimeType = "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
                    break;
                case "XLS":
                    mimeType = "application/vnd.ms-excel";
                    break;
                case "XLSX":
                    mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    break;
                case "XLTX":
                    mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
                    break;
                case "XLSM":
                    mimeType = "application/vnd.ms-excel.sheet.macroenabled.12";
                    break;
                case "XLTM":
                    mimeType = "application/vnd.ms-excel.template.macroenabled.12";
                    break;
                case "XLAM":
                    mimeType = "application/vnd.ms-excel.addin.macroEnabled.12";
                    break;
                case "XLSB":
                    mimeType = "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
                    break;
                case "JS":
                    mimeType = "application/javascript";
                    break;
                case "JSON":
                    mimeType = "application/json";
                    break;
                // Image, audio and video extensions map to wildcard types rather than to a
                // specific subtype.
                case "JPG":
                case "JPEG":
                case "PNG":
                case "TIF":
                case "TIFF":
                case "GIF":
                case "BMP":
                case "BMPF":
                    mimeType = "image/*";
                    break;
                case "MP3":
                    mimeType = "audio/*";
                    break;
                case "MP4":
                case "MPEG":
                case "MPG":
                case "MOV":
                case "M4V":
                    mimeType = "video/*";
                    break;
                // Also reached for a name ending in a dot, whose extension is empty.
                default:
                    mimeType = "*/*";
                    break;
            }

            return mimeType;
        }
        return "*/*";
    }
}
