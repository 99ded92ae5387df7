/*
 * Describes one mail attachment and carries it between Android components as a Parcelable. The
 * attachment is either already stored remotely or picked locally by Uri. A local pick gets its
 * name, size and type from the Uri and starts as not uploaded, while the full constructor marks
 * the file uploaded. getContentType falls back to an extension lookup when the stored type is the
 * generic octet-stream. shouldShowInBubbleView decides whether to show the file from its
 * direction, voice, inline and embedding flags. Equality and hashing use only the file name, the
 * raw content type and the size.
 */
package com.pelmezo.android.fullcloud.datastructure;

import K.UriNameAndSize;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.Locale;

public class MailFile implements Parcelable {
    private String mContentType;
    private String mFileName;
    private String mMailFileId;
    private long mSize;
    private Uri mUri;
    private boolean mUploaded;
    private String mContentId;
    /**
     * Changed after construction only through setOutgoingVoice; for outgoing messages,
     * shouldShowInBubbleView uses it to decide whether the file is shown.
     */
    private boolean mOutgoingVoice = false;
    /**
     * The not-applicable marker is null, so the default embedding matches neither named value, and
     * the TextUtils.equals comparisons against it accept null.
     */
    public static final String EMBEDDED_IN_NA = null;
    public static final String EMBEDDED_IN_MESSAGE = "message";
    public static final String EMBEDDED_IN_THREAD = "thread";
    /**
     * Starts as null; shouldShowInBubbleView hides an incoming file only when this equals
     * EMBEDDED_IN_THREAD.
     */
    private String mEmbeddedIn = EMBEDDED_IN_NA;
    private boolean mInlineAttachment = false;

    public MailFile() {
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Divides bytes by 1000 with integer division, so the result truncates: 1999 bytes gives "1
     * KB", and anything under 1000 bytes gives "0 KB".
     */
    public String getSizeKBString() {
        return String.valueOf(mSize/1000)+" KB";
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Builds a file that is already known remotely, so it is marked uploaded; the outgoing voice
     * flag keeps its default of false.
     */
    public MailFile(final String contentType, final String fileName, final String mailFileId,
                    final long size, final Uri uri, final String contentId, final String embeddedIn,
                    final boolean inlineAttachment) {
        this.mContentType = contentType;
        this.mFileName = fileName;
        this.mMailFileId = mailFileId;
        this.mSize = size;
        this.mUri = uri;
        this.mUploaded = true;
        this.mContentId = contentId;
        this.mEmbeddedIn = embeddedIn;
        this.mInlineAttachment = inlineAttachment;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
     * mirrored in the other, or later fields are read from the wrong bytes. Each boolean comes
     * back from a single byte, and any nonzero byte means true.
     */
    public MailFile(Parcel in) {
        mContentType = in.readString();
        mFileName = in.readString();
        mMailFileId = in.readString();
        mSize = in.readLong();
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mUploaded = in.readByte() != 0;
        mContentId = in.readString();
        mEmbeddedIn = in.readString();
        mInlineAttachment = in.readByte() != 0;
        mOutgoingVoice = in.readByte() != 0;
    }

    /**
     * Copies field values through the getters, but mContentType is taken from getContentType. An
     * octet-stream type is therefore replaced by the extension guess in the copy.
     */
    public MailFile(MailFile mailFile) {
        this.mContentType = mailFile.getContentType();
        this.mFileName = mailFile.getFileName();
        this.mMailFileId = mailFile.getMailFileId();
        this.mSize = mailFile.getSize();
        this.mUri = mailFile.getUri();
        this.mUploaded = mailFile.getUploaded();
        this.mContentId = mailFile.getContentId();
        this.mEmbeddedIn = mailFile.getmEmbeddedIn();
        this.mInlineAttachment = mailFile.isInlineAttachment();
    }

    /**
     * Builds an attachment from a local Uri before upload. The type, name and size come from Util
     * lookups on the Uri. There is no remote id yet, and the uploaded and inline flags start
     * false.
     */
    public MailFile(Uri attachmentUri) {
        mContentType = Util.getMimeType(attachmentUri);
        final UriNameAndSize uriNameAndSize = Util.getUriNameAndSize(attachmentUri);
        mFileName = uriNameAndSize.getTheName();
        mMailFileId = null;
        mSize = uriNameAndSize.getTheSize();
        mUri = attachmentUri;
        mUploaded = false;
        mContentId = "";
        mEmbeddedIn = null;
        mInlineAttachment = false;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    /**
     * Builds the download address by placing the file id between a fixed base path and a download
     * suffix.
     */
    public static String getDownloadUrl(final String fileId) {
        Session.getInstance().getCurrentUser().getAccountId();
        return "https://backend.example/files/"+fileId+"/download";
    }

    /**
     * Lets the Android framework rebuild single instances and arrays from a Parcel; single
     * instances go through the Parcel constructor.
     */
    public static final Creator<MailFile> CREATOR = new Creator<MailFile>() {
        @Override
        public MailFile createFromParcel(Parcel in) {
            return new MailFile(in);
        }

        @Override
        public MailFile[] newArray(int size) {
            return new MailFile[size];
        }
    };

    public String getFileName() {
        return mFileName;
    }

    public String getMailFileId() {
        return mMailFileId;
    }

    /**
     * Returns the stored type unless it is exactly application/octet-stream, in which case the
     * type is guessed from the file name. For example, octet-stream with "notes.txt" gives
     * text/plain. The guess needs a non-null file name, because getMimeType calls contains on it.
     */
    public String getContentType() {
        if(TextUtils.equals(APPLICATION_OCTET_STREAM, mContentType)){
            return getMimeType(mFileName);
        }

        return mContentType;
    }

    /**
     * Compared with TextUtils.equals, so a null stored type does not trigger the extension
     * fallback and is returned as null.
     */
    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    /**
     * Given a filename, get its likely mime type from its extension.
     */
    private static String getMimeType(String fileName) {
        // Only common extensions are mapped; anything else gives "*/*".
        if (fileName.contains(".")) {
            // Takes the text after the last dot and upper-cases it with Locale.ROOT, so matching
            // does not depend on the device locale; for example, "Report.v2.Pdf" gives "PDF". A
            // name ending in a dot gives an empty extension and falls to the default.
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase(Locale.ROOT);
            switch(extension) {
                case "DOC":
                    return "application/msword";
                case "DOCX":
                    return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                case "DOCM":
                    return "application/vnd.ms-word.document.macroenabled.12";
                case "DOTX":
                    return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
                case "DOTM":
                    return "application/vnd.ms-word.template.macroenabled.12";
                case "XLS":
                    return "application/vnd.ms-excel";
                case "XLTX":
                    return "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
                case "XLTM":
                    return "application/vnd.ms-excel.template.macroenabled.12";
                case "XLAM":
                    return "application/vnd.ms-excel.addin.macroEnabled.12";
                case "XLSB":
                    return "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
                case "XLSM":
                    return "application/vnd.ms-excel.sheet.macroenabled.12";
                case "XLSX":
                    return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                case "PPT":
                    return "application/vnd.ms-powerpoint";
                case "PPTX":
                    return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                case "POTX":
                    return "application/vnd.openxmlformats-officedocument.presentationml.template";
                case "POTM":
                    return "application/vnd.ms-powerpoint.template.macroEnabled.12";
                case "PPAM":
                    return "application/vnd.ms-powerpoint.addin.macroEnabled.12";
                case "PPSX":
                    return "vnd.openxmlformats-officedocument.presentationml.slideshow";
                case "PPSM":
                    return "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
                case "PPTM":
                    return "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
                case "KEY":
                    return "application/x-iwork-keynote-sffkey";
                case "PAGES":
                    return "application/x-iwork-pages-sffpages";
                case "NUMBERS":
                    return "application/x-iwork-numbers-sffnumbers";
                // Image, audio and video extensions map to wildcard subtypes rather than to an
                // exact type.
                case "PNG":
                    return "image/*";
                case "MP3":
                    return "audio/*";
                case "MPEG":
                case "MPG":
                    return "video/*";
                case "MP4":
                    return "video/*";
                case "MOV":
                    return "video/*";
                case "M4V":
                    return "video/*";
                case "JPEG":
                case "JPG":
                    return "image/*";
                case "PDF":
                    return "application/pdf";
                case "ZIP":
                    return "application/zip";
                case "RAR":
                    return "application/x-rar-compressed";
                case "TAR":
                    return "application/x-tar";
                case "GZ":
                    return "application/x-gzip";
                case "BZ2":
                    return "application/x-bzip2";
                case "TIFF":
                case "TIF":
                case "GIF":
                case "BMPF":
                case "BMP":
                    return "image/*";
                case "TXT":
                    return "text/plain";
                case "HTML":
                case "HTM":
                    return "text/html";
                case "JS":
                    return "application/javascript";
                case "JSON":
                    return "application/json";
                case "CPIO":
                    return "application/x-cpio";
                case "GTAR":
                    return "application/x-gtar";
                case "SHAR":
                    return "application/x-shar";
                default:
                    return "*/*";
            }
        } else {
            return "*/*";
        }
    }

    public String getContentId() {
        return mContentId;
    }

    public String getmEmbeddedIn() {
        return mEmbeddedIn;
    }

    public boolean isInlineAttachment() {
        return mInlineAttachment;
    }

    public void setInlineAttachment(boolean inlineAttachment) {
        mInlineAttachment = inlineAttachment;
    }

    public void setmEmbeddedIn(String mEmbeddedIn) {
        this.mEmbeddedIn = mEmbeddedIn;
    }

    /**
     * No file descriptors are written into the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field in a fixed order that the Parcel constructor reads back. Each boolean goes
     * out as one byte, 1 or 0, and the outgoing voice flag goes last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContentType);
        dest.writeString(mFileName);
        dest.writeString(mMailFileId);
        dest.writeLong(mSize);
        dest.writeParcelable(mUri, flags);
        dest.writeByte((byte) (mUploaded ? 1 : 0));
        dest.writeString(mContentId);
        dest.writeString(mEmbeddedIn);
        dest.writeByte((byte) (mInlineAttachment ? 1 : 0));
        dest.writeByte((byte) (mOutgoingVoice ? 1 : 0));
    }

    /**
     * Two attachments are equal when their name, raw stored content type and size match, whatever
     * their Uri, id or flags. The stored type is compared, not the guess from getContentType.
     */
    @Override
    public boolean equals(Object otherMailFile) {
        if (!(otherMailFile instanceof MailFile)) return false;
        if (otherMailFile == this) return true;
        final MailFile mailFile = (MailFile) otherMailFile;

        return TextUtils.equals(mailFile.mFileName, this.mFileName)
                && TextUtils.equals(mailFile.mContentType, this.mContentType)
                && mailFile.mSize == this.mSize;
    }

    /**
     * Hashes the concatenation of the same three fields that equals compares, so equal files
     * always hash alike. For example, "a.pdf", "application/pdf" and 10 hash the string
     * "a.pdfapplication/pdf10".
     */
    @Override
    public int hashCode() {
        return (mFileName + mContentType + mSize).hashCode();
    }

    /**
     * An outgoing file is shown only when it is a voice clip or an inline attachment. An incoming
     * file is shown unless it is marked embedded in the thread, so a null embedding is shown.
     */
    public boolean shouldShowInBubbleView(final boolean isOutgoingMessage) {
        if (isOutgoingMessage) {
            if (mOutgoingVoice || isInlineAttachment()){
                return true;
            } else return false;
        } else {
            if (TextUtils.equals(EMBEDDED_IN_THREAD, getmEmbeddedIn())) return false;
            return true;
        }
    }

    public void setOutgoingVoice(boolean isOutgoingVoice) {
        mOutgoingVoice = isOutgoingVoice;
    }
}
