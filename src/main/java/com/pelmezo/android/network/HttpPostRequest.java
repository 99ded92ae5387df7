/*
 * Sends a multipart HTTP POST of text fields and local files, then hands the response body to a
 * Volley listener pair. Callers fill the two maps through addString and addUri and then call
 * execute, which passes the same map instances to an AsyncTask. On a background thread, postFile
 * builds and sends the request; onPostExecute then reports the result on the main thread. Any
 * failure, including a non-2xx status, comes back as a null body and becomes an error callback.
 */
package com.pelmezo.android.network;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpPostRequest {
    private final String mUrl;
    /**
     * Text parts by field name; a repeated key overwrites the earlier value, so each name appears
     * at most once in the body.
     */
    private final Map<String, String> mStringMap;
    private final Map<String, Uri> mUriMap;
    private final Response.Listener<String> mListener;
    private final Response.ErrorListener mErrorListener;
    public HttpPostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        mStringMap = new HashMap<>();
        mUriMap = new HashMap<>();
        mUrl = url;
        mListener = listener;
        mErrorListener = errorListener;
    }

    public void addString(String key, String value){
        mStringMap.put(key, value);
    }

    public void addUri(String key, Uri uri){
        mUriMap.put(key, uri);
    }

    /**
     * The task keeps references to these maps rather than copies, so entries added after this call
     * can reach the background loop that iterates them.
     */
    public void execute(){
        new UploadFileTask(mUrl, mStringMap, mUriMap, mListener, mErrorListener).execute();
    }

    /**
     * Static nested class, so it holds no reference to the outer request; it gets everything it
     * needs through its constructor.
     */
    private static class UploadFileTask extends AsyncTask<Void, Void, Void> {
        private final String mUrl;
        private final Map<String, String> mStringMap;
        private final Map<String, Uri> mUriMap;
        private final Response.Listener<String> mListener;
        private final Response.ErrorListener mErrorListener;
        /**
         * Written on the background thread in doInBackground and read on the main thread in
         * onPostExecute; null means the upload failed.
         */
        private String mResponse;

        public UploadFileTask(String url, Map<String, String> textMap, Map<String, Uri> fileMap, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            mUrl = url;
            mStringMap = textMap;
            mUriMap = fileMap;
            mListener = listener;
            mErrorListener = errorListener;
        }

        /**
         * Runs postFile off the main thread; the result travels through mResponse because the
         * task's result type is Void.
         */
        @Override
        protected Void doInBackground(Void... unsued) {
            mResponse = postFile();
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. A null body from any cause is reported as
         * a VolleyError wrapping a NullPointerException; otherwise the body goes to the success
         * listener.
         */
        @Override
        protected void onPostExecute(Void unsued) {
            super.onPostExecute(unsued);
            if (mResponse == null) {
                mErrorListener.onErrorResponse(new VolleyError(new NullPointerException()));
            } else {
                mListener.onResponse(mResponse);
            }
        }

        /**
         * Builds the multipart body and sends it with a blocking call. Returns the trimmed
         * response text, or null when the status is outside 200–299 or any exception is thrown.
         */
        private String postFile() {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(mUrl);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // File parts come first, then text parts; within each group the order follows HashMap
            // iteration, not the order of the add calls.
            for (Map.Entry<String, Uri> entry : mUriMap.entrySet()) {
                // Only the Uri's path component is used as a filesystem path, so the Uri must name
                // a readable local file for FileBody to stream.
                File file = new File(entry.getValue().getPath());
                ContentBody cbFile = new FileBody(file);
                builder.addPart(entry.getKey(), cbFile);
            }

            for (Map.Entry<String, String> entry: mStringMap.entrySet()) {
                // Every text part is labelled APPLICATION_JSON, whatever the value holds.
                builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.APPLICATION_JSON);
            }
            HttpEntity entity = builder.build();

            // Wraps the built entity and forwards every HttpEntity method to it, so the length,
            // type and bytes sent are exactly those of the multipart body; only writeTo adds a
            // layer, around the output stream.
            class ProgressiveEntity implements HttpEntity {
                @Override
                public void consumeContent() throws IOException {
                    entity.consumeContent();
                }

                @Override
                public InputStream getContent() throws IOException, IllegalStateException {
                    return entity.getContent();
                }

                @Override
                public Header getContentEncoding() {
                    return entity.getContentEncoding();
                }

                @Override
                public long getContentLength() {
                    return entity.getContentLength();
                }

                @Override
                public Header getContentType() {
                    return entity.getContentType();
                }

                @Override
                public boolean isChunked() {
                    return entity.isChunked();
                }

                @Override
                public boolean isRepeatable() {
                    return entity.isRepeatable();
                }

                @Override
                public boolean isStreaming() {
                    return entity.isStreaming();
                }

                @Override
                public void writeTo(OutputStream outstream) throws IOException {
                // FilterOutputStream's default array writes go through write(int) one byte at a
                // time; these overrides pass whole arrays straight to the wrapped stream instead.
                class ProxyOutputStream extends FilterOutputStream {

                    public ProxyOutputStream(OutputStream proxy) {
                        super(proxy);
                    }

                    @Override
                    public void write(int idx) throws IOException {
                        out.write(idx);
                    }

                    @Override
                    public void write(byte[] bts) throws IOException {
                        out.write(bts);
                    }

                    /**
                     * The third argument is forwarded as the byte count, following the contract of
                     * OutputStream's write(byte[], int, int).
                     */
                    @Override
                    public void write(byte[] bts, int st, int end) throws IOException {
                            out.write(bts, st, end);
                        }

                        @Override
                        public void flush() throws IOException {
                            out.flush();
                        }

                        @Override
                        public void close() throws IOException {
                            out.close();
                        }
                    }
                    // Overrides the ranged write and forwards it unchanged, so bytes reach the
                    // outgoing stream without alteration or counting.
                    class ProgressiveOutputStream extends ProxyOutputStream {

                        public ProgressiveOutputStream(OutputStream proxy) {
                            super(proxy);
                        }

                        @Override
                        public void write(byte[] bts, int st, int end) throws IOException {
                            out.write(bts, st, end);
                        }

                    }
                    entity.writeTo(new ProgressiveOutputStream(outstream));
                }

            }

            ProgressiveEntity myEntity = new ProgressiveEntity();
            post.setEntity(myEntity);
            HttpResponse response;
            String returnString = null;
            try {
                // Blocks this background thread until the server responds.
                response = client.execute(post);
                int status = response.getStatusLine().getStatusCode();
                // Example: a 201 reads the body, while a 404 or 500 leaves returnString null,
                // which onPostExecute turns into an error.
                if (status >= 200 && status < 300) {
                    returnString = getContent(response);
                }
            } catch (Exception e) {
                // A null result is reported as an error in onPostExecute
            }
            return returnString;
        }

        /**
         * Reads the body line by line in the platform default charset and joins the lines with a
         * newline. An empty body yields an empty string, which counts as success.
         */
        private String getContent(HttpResponse response) throws IOException {
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String body = "";
            String content = "";
            while ((body = rd.readLine()) != null) {
                content += body + "\n";
            }
            // trim removes leading and trailing whitespace from the whole body, not only the final
            // appended newline.
            return content.trim();
        }
    }
}
