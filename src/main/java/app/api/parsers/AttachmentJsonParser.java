/*
 * Builds an Attachment from one JSON object string and fills in defaults for missing keys. Text
 * fields default to empty strings, size to 0, embedded_in to null and the inline flag to false.
 * The Uri given to the constructor goes unchanged into every Attachment this instance produces.
 */
package app.api.parsers;

import android.net.Uri;
import android.text.TextUtils;

import app.mail.model.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentJsonParser implements JsonParser<Attachment> {
    /**
     * Stored as given, including null, which MessageJsonParser passes.
     */
    public Uri uri;

    public AttachmentJsonParser(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Attachment parse(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        // content_type, content_id and embedded_in are checked with both has and isNull, while
        // filename, id and size are checked with has only.
        String mimeType = jsonObject.has("content_type") && !jsonObject.isNull("content_type") ? jsonObject.getString("content_type") : "";
        String name = jsonObject.has("filename") ? jsonObject.getString("filename") : "";
        String id = jsonObject.has("id") ? jsonObject.getString("id") : "";
        long size = jsonObject.has("size") ? jsonObject.getLong("size") : 0;
        String cid = jsonObject.has("content_id") && !jsonObject.isNull("content_id") ? jsonObject.getString("content_id") : "";
        String inlineImage = jsonObject.has("embedded_in") && !jsonObject.isNull("embedded_in") ? jsonObject.getString("embedded_in") : null;
        // True only for the exact text "inline"; for example "attachment" or "Inline" gives false.
        boolean inline = jsonObject.has("content_disposition") && !jsonObject.isNull("content_disposition") ? TextUtils.equals(jsonObject.getString("content_disposition"), "inline") : false;
        return new Attachment(mimeType, name, id, size, uri, cid, inlineImage, inline);
    }
}
