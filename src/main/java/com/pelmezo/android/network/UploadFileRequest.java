/*
 * Uploads one local file as a multipart POST on a background thread and hands the parsed server
 * reply to a callback on the main thread. doInBackground calls postFile, which builds the request
 * from the session's namespace id and auth token, wraps the multipart body in ProgressiveEntity
 * and reads the reply text through getContent. onPostExecute then parses that text as a JSON array
 * of file records, reports the first record or an error, and always deletes the temporary file
 * behind the Uri last.
 */
package com.pelmezo.android.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.Util;
import com.pelmezo.android.parser.MailFilesParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class UploadFileRequest extends AsyncTask<Void, Void, String> {
	/**
	 * Path of this Uri is read as a local file path for the upload; the same Uri is attached to
	 * each parsed MailFile and handed to Util.deleteTempPic afterwards.
	 */
	private final Uri mUri;
	private final NetworkCallback<MailFile> mCallback;

	public UploadFileRequest(Uri uri, NetworkCallback<MailFile> callback) {
		mUri = uri;
		mCallback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		// Any exception from postFile, whether from the network or the file, leaves result null,
		// and onPostExecute reports null as an Http error.
		try {
			result = postFile(mUri);
		} catch (Exception e) {}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Null and empty reply text are treated the same, as a failed upload.
		if (TextUtils.isEmpty(result)) {
			mCallback.onError(new VolleyError("Http error"));
		} else {
			try {
				List<MailFile> files = new MailFilesParser(mUri).parse(result);
				// The reply is an array of file records; an empty array becomes an error, and when
				// there are several entries only the first is reported.
				if (files.isEmpty()) {
					mCallback.onError(new VolleyError("no file attached"));
				} else {
					mCallback.onSuccess(files.get(0));
				}
			} catch (JSONException e) {
				mCallback.onError(new VolleyError("Json error"));
			}
		}
		// Runs after every branch, success or error, so the temporary file is removed even when
		// the upload failed.
		Util.deleteTempPic(mUri);
	}

	/**
	 * Wraps the built multipart entity and forwards every HttpEntity call to it unchanged, except
	 * that writeTo gives the body a wrapped output stream.
	 */
	private static class ProgressiveEntity implements HttpEntity {
		private final HttpEntity entity;

		public ProgressiveEntity(HttpEntity entity) {
			this.entity = entity;
		}

        /**
         * Forwards each write, flush and close to the stream held in FilterOutputStream's out
         * field; overriding the array writes passes whole buffers through instead of
         * FilterOutputStream's default of one write per byte.
         */
        private static class ProxyOutputStream extends FilterOutputStream {
            /**
             * @see java.io.FilterOutputStream
             */
            public ProxyOutputStream(OutputStream proxy) {
                super(proxy);
            }
            public void write(int idx) throws IOException {
                out.write(idx);
            }
            public void write(byte[] bts) throws IOException {
                out.write(bts);
            }
            public void write(byte[] bts, int st, int end) throws IOException {
                out.write(bts, st, end);
            }
            public void flush() throws IOException {
                out.flush();
            }
            public void close() throws IOException {
                out.close();
            }
        }

        private static class ProgressiveOutputStream extends ProxyOutputStream {
            public ProgressiveOutputStream(OutputStream proxy) {
                super(proxy);
            }
            public void write(byte[] bts, int st, int end) throws IOException {
                out.write(bts, st, end);
            }
        }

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
			entity.writeTo(new ProgressiveOutputStream(outstream));
		}
	}

	/**
	 * Sends the upload synchronously, so it must run off the main thread, and returns the trimmed
	 * response body. The session must already hold a namespace, because both the request path and
	 * the Authorization header come from it. With a null uri no file part is added and an empty
	 * multipart body is posted.
	 */
	public static String postFile(Uri uri) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://api.nylas.com/n/"
				+ Session.getInstance().getNamespace().getNamespaceId() + "/files");
		post.addHeader("Authorization", Session.getInstance().getBasicAuthAccessToken());
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// BROWSER_COMPATIBLE mode writes part headers the way web browsers do, with only
		// Content-Disposition and Content-Type.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		if (uri != null) {
			String result = uri.getPath();
			File tmpFile = new File(result);
			ContentBody fileBody = new FileBody((tmpFile));
			builder.addPart("file", fileBody);
		}

		final HttpEntity entity = builder.build();

		final ProgressiveEntity myEntity = new ProgressiveEntity(entity);
		post.setEntity(myEntity);
		try {
			final HttpResponse response = client.execute(post);
			return getContent(response);
		} catch (Exception e) {
			// Rethrown unchanged, so doInBackground receives the original exception.
			throw e;
		}
	}

	/**
	 * Reads the whole body line by line, rejoining the lines with \n and trimming, so CRLF endings
	 * become \n and a trailing newline disappears; for example a body ending in ]\r\n comes back
	 * ending in ]. Bytes are decoded with the platform default charset.
	 */
	public static String getContent(HttpResponse httpResponse) throws IOException {
		InputStream inputStream = httpResponse.getEntity().getContent();
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String ret = "";
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			ret = ret + line + "\n";
		}
		return ret.trim();
	}
}
