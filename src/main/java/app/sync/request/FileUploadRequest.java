/*
 * Reads the whole content at a URI into memory, then posts it as a single multipart/form-data part
 * under the current session's authorization. The constructor ends by calling addToQueue, so
 * creating the object starts the upload and callers must not queue it again. The answer is parsed
 * into an Attachment by a parser that is given the same URI.
 */
package app.sync.request;

import android.net.Uri;

import com.android.volley.Request;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.library.Session;

import app.api.parsers.AttachmentJsonParser;
import app.mail.model.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the file at uri for the current user as one multipart part, and queues itself when
 * built; the answer is the stored file, as an Attachment tied to uri.
 */
public class FileUploadRequest extends BaseRequest<Attachment> {
    /**
     * Separates the part both in the body and in the content type header, which must use the same
     * value.
     */
    public static final String BOUNDARY = "mailtime-upload-boundary";

    public final byte[] fileBytes;
    public final String fileName;

    public FileUploadRequest(Uri uri, Callback callback) throws FileNotFoundException {
        super(Request.Method.POST, "https://api.filestore.example/files", new AttachmentJsonParser(uri), callback, 60);
        // A URI that cannot be opened throws FileNotFoundException out of the constructor before
        // anything is queued.
        InputStream in = Mailtime.getInstance().getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
        } catch (IOException e) {
            // Read errors surface as an unchecked IllegalStateException, also before anything is
            // queued.
            throw new IllegalStateException(e);
        }
        fileBytes = out.toByteArray();
        // The last path segment becomes the part's filename in the Content-Disposition header.
        fileName = uri.getLastPathSegment();
        // Runs last because the body, built later, reads fileBytes and fileName, which are set
        // only above this line.
        addToQueue();
    }

    @Override
    public void addHeaders() {
        mHeaders.put("Authorization", Session.getInstance().getBasicAuthAccessToken());
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is laid out as the boundary line, the part headers, a blank line, the raw
        // bytes, and then the closing boundary with trailing dashes.
        String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--" + BOUNDARY + "--\r\n";
        body.write(head.getBytes(), 0, head.getBytes().length);
        body.write(fileBytes, 0, fileBytes.length);
        body.write(tail.getBytes(), 0, tail.getBytes().length);
        return body.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }
}
