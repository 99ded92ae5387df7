/*
 * Builds a GET over expanded threads, filtered by label ids, limit, importance and optional time
 * bounds. The caller queues it.
 */
package app.sync.request;

import com.android.volley.Request;
import com.pelmezo.android.fullcloud.library.AuthInfo;
import com.pelmezo.android.fullcloud.library.Session;

import app.api.parsers.ThreadListJsonParser;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;

import java.util.List;

/**
 * Fetches up to limit expanded threads of the current user in any of the labels; a negative
 * before or after leaves that time bound (epoch seconds) out.
 */
public class ThreadListRequest extends BaseRequest<List<MailThread>> {

    public ThreadListRequest(MailLabel[] labels, long before, long after, int limit, boolean important, Callback callback) {
        super(Request.Method.GET, buildUrl(labels, before, after, limit, important), new ThreadListJsonParser(), callback, 30);
    }

    /**
     * Static because it runs inside the super call, before the object exists. Labels L1 and L2
     * with before -1, after 100, limit 50 and important false give
     * threads?view=expanded&in=L1,L2&limit=50&important=false&last_message_after=100.
     */
    public static String buildUrl(MailLabel[] labels, long before, long after, int limit, boolean important) {
        StringBuilder in = new StringBuilder();
        for (MailLabel label : labels) {
            // Puts a comma before every id except the first. An empty array leaves in= empty.
            if (in.length() > 0) in.append(',');
            in.append(label.mId);
        }
        String url = AuthInfo.BASE_API_URL + "threads?view=expanded&in=" + in + "&limit=" + limit + "&important=" + important;
        // Zero counts as a bound. Only negative values are left out.
        if (before >= 0) url += "&last_message_before=" + before;
        if (after >= 0) url += "&last_message_after=" + after;
        return url;
    }

    @Override
    public void addHeaders() {
        mHeaders.put("Authorization", Session.getInstance().getBasicAuthAccessToken());
    }
}
