/*
 * Models one mail attachment and carries it between Android components as a Parcelable. An
 * attachment is built in one of three ways: from a local content Uri, marked not yet uploaded;
 * from server-side fields, marked uploaded; or by the no-argument constructor, which leaves every
 * field at its default. writeToParcel and the Parcel constructor must write and read the same ten
 * fields in the same order. getContentType replaces a generic octet-stream type with one guessed
 * from the file extension. equals and hashCode compare by file name, content type and size.
 */
package app.mail.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import app.sync.request.BaseRequest;

public class Attachment implements Parcelable {

    /**
     * Only this exact string sends getContentType into the extension lookup; any other value,
     * including null, is returned as is.
     */
    private static final String MIME_OCTET_STREAM = "application/octet-stream";

    /**
     * Holds one of the EMBEDDED_IN_* constants and starts as EMBEDDED_IN_NA, which is null.
     */
    public String mEmbeddedIn = EMBEDDED_IN_NA;
    public boolean mInlineAttachment = false;
    /**
     * Neither constructor sets this flag, so it stays false unless a caller assigns it; it still
     * goes through the parcel.
     */
    public boolean mOutgoingVoice = false;
    /**
     * The Uri constructor sets this to an empty string, while the no-argument constructor leaves
     * it null.
     */
    public String mContentId;

    /**
     * Builds the download URL from fileId alone; fileId is concatenated as is, so a null id yields
     * ".../null/download". The account lookup needs a current user and throws if there is none.
     * The host setting (BaseRequest.pointHost) applies, as to every request.
     */
    public static String getDownloadUrl(String fileId) {
        String accountId = Session.getInstance().getCurrentUser().mAccount.mAccountId;
        return BaseRequest.pointHost("https://api.filestore.example/files/" + fileId + "/download");
    }

    /**
     * Integer division by 1000 truncates, so 1999 bytes shows "1 KB" and anything under 1000 bytes
     * shows "0 KB".
     */
    public String getSizeText() {
        return String.valueOf(mSize/1000) + " KB";
    }

    /**
     * Compares file name, content type and size only, so two picks of the same file are equal even
     * with different Uris or server ids. TextUtils.equals treats two nulls as equal, and the
     * instanceof test returns false for null.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attachment)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        Attachment a = (Attachment)o;
        return TextUtils.equals(a.mFileName, mFileName) && TextUtils.equals(a.mContentType,mContentType)
                && a.mSize == mSize;
    }

    public String getContentType() {
        if (!TextUtils.equals(MIME_OCTET_STREAM, mContentType)) {
            return mContentType;
        }

        // Generic content type: guess it from the file extension
        if (!mFileName.contains(".")) {
            return "*/*";
        }
        String extension = mFileName.substring(mFileName.lastIndexOf(".") + 1).toUpperCase();

        switch (extension) {
            case "TXT":
                return "text/plain";
            case "HTM":
            case "HTML":
                return "text/html";
            case "PDF":
                return "application/pdf";
            case "KEY":
                return "application/x-iwork-keynote-sffkey";
            case "PAGES":
                return "application/x-iwork-pages-sffpages";
            case "NUMBERS":
                return "application/x-iwork-numbers-sffnumbers";
            case "CPIO":
                return "application/x-cpio";
            case "SHAR":
                return "application/x-shar";
            case "TAR":
                return "application/x-tar";
            case "GZ":
                return "application/x-gzip";
            case "BZ2":
                return "application/x-bzip2";
            case "RAR":
                return "application/x-rar-compressed";
            case "GTAR":
                return "application/x-gtar";
            case "ZIP":
                return "application/zip";
            case "DOC":
                return "application/msword";
            case "DOCX":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "DOTX":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
            case "DOCM":
                return "application/vnd.ms-word.document.macroenabled.12";
            case "DOTM":
                return "application/vnd.ms-word.template.macroenabled.12";
            case "PPT":
                return "application/vnd.ms-powerpoint";
            case "PPTX":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "POTX":
                return "application/vnd.openxmlformats-officedocument.presentationml.template";
            case "PPSX":
                return "vnd.openxmlformats-officedocument.presentationml.slideshow";
            case "PPAM":
                return "application/vnd.ms-powerpoint.addin.macroEnabled.12";
            case "PPTM":
                return "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
            case "POTM":
                return "application/vnd.ms-powerpoint.template.macroEnabled.12";
            case "PPSM":
                return "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
            case "XLS":
                return "application/vnd.ms-excel";
            case "XLSX":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "XLTX":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
            case "XLSM":
                return "application/vnd.ms-excel.sheet.macroenabled.12";
            case "XLTM":
                return "application/vnd.ms-excel.template.macroenabled.12";
            case "XLAM":
                return "application/vnd.ms-excel.addin.macroEnabled.12";
            case "XLSB":
                return "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
            case "JS":
                return "application/javascript";
            case "JSON":
                return "application/json";
            // Audio, video and image types are returned as wildcards, so only the major type is
            // known for these.
            case "MP3":
                return "audio/*";
            case "MP4":
            case "MPEG":
            case "MPG":
            case "M4V":
            case "MOV":
                return "video/*";
            case "JPG":
            case "JPEG":
            case "PNG":
            case "TIF":
            case "TIFF":
            case "GIF":
            case "BMP":
            case "BMPF":
                return "image/*";
            default:
                return "*/*";
        }
    }

    /**
     * Uses the same three fields as equals, so equal attachments get equal hashes. A null name or
     * type adds the text "null" to the concatenation.
     */
    @Override
    public int hashCode() {
        return (mFileName + mContentType + mSize).hashCode();
    }

    /**
     * Builds an attachment for a file on the device: type, name and size come from the Uri through
     * Util, there is no server id yet and mUploaded is false. info.second is unboxed into mSize,
     * so a null size there throws NullPointerException.
     */
    public Attachment(Uri uri) {
        mContentType = Util.getMimeType(uri);
        Pair<String, Long> info = Util.getUriNameAndSize(uri);
        mFileName = info.first;
        mMailFileId = null;
        mSize = info.second;
        mUri = uri;
        mUploaded = false;
        mContentId = "";
        mEmbeddedIn = EMBEDDED_IN_NA;
        mInlineAttachment = false;
    }

    /**
     * Builds an attachment that already exists on the server: every value comes from the caller,
     * mUploaded is always true and mOutgoingVoice stays false.
     */
    public Attachment(String contentType, String fileName, String mailFileId, long size, Uri uri, String contentId, String embeddedIn, boolean inline) {
        mContentType = contentType;
        mFileName = fileName;
        mMailFileId = mailFileId;
        mSize = size;
        mUri = uri;
        mUploaded = true;
        mContentId = contentId;
        mEmbeddedIn = embeddedIn;
        mInlineAttachment = inline;
    }

    /**
     * Leaves mSize at 0, every flag false, and mEmbeddedIn, mContentId and the strings null.
     */
    public Attachment() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mContentType);
        dest.writeString(mFileName);
        dest.writeString(mMailFileId);
        dest.writeLong(mSize);
        dest.writeParcelable(mUri, flag);
        dest.writeByte((byte)(mUploaded ? 1 : 0));
        dest.writeString(mContentId);
        dest.writeString(mEmbeddedIn);
        dest.writeByte((byte)(mInlineAttachment ? 1 : 0));
        dest.writeByte((byte)(mOutgoingVoice ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel field by field; any non-zero byte reads back as true.
     */
    public Attachment(Parcel source) {
        mContentType = source.readString();
        mFileName = source.readString();
        mMailFileId = source.readString();
        mSize = source.readLong();
        // Uri's class loader lets the Parcel rebuild the concrete Uri subclass that was written.
        mUri = source.readParcelable(Uri.class.getClassLoader());
        mUploaded = (source.readByte() != 0);
        mContentId = source.readString();
        mEmbeddedIn = source.readString();
        mInlineAttachment = (source.readByte() != 0);
        mOutgoingVoice = (source.readByte() != 0);
    }

    /**
     * Android uses this to rebuild attachments, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public String mContentType;
    public String mFileName;
    public String mMailFileId;
    public long mSize;
    public Uri mUri;
    public boolean mUploaded;

    /**
     * Because this is null, a TextUtils.equals check against it matches a field that was never
     * set.
     */
    public static final String EMBEDDED_IN_NA = null;
    public static final String EMBEDDED_IN_THREAD = "thread";
    public static final String EMBEDDED_IN_MESSAGE = "message";

}
