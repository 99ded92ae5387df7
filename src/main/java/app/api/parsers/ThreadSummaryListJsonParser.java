/*
 * Parses a JSON array of thread summaries into a list in array order, using one fresh
 * ThreadSummaryJsonParser per element. Because that parser falls back instead of returning null
 * for an unknown account, the list gets one entry per element. Any failure throws and discards the
 * whole list.
 */
package app.api.parsers;

import android.util.Log;

import app.mail.model.ConversationThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThreadSummaryListJsonParser implements JsonParser<List<ConversationThread>> {
    @Override
    public List<ConversationThread> parse(String content) throws JSONException {
        // Only the size of the raw response is written to the debug log.
        Log.d("jdoe", "Thread summary list response length: " + content.length());
        // content.length() in the log line above runs first, so null input throws
        // NullPointerException before any JSON parsing.
        JSONArray rootJson = new JSONArray(content);
        final int itemCount = rootJson.length();
        List<ConversationThread> resultList = new ArrayList<ConversationThread>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            String threadItem = rootJson.getString(i);
            resultList.add(new ThreadSummaryJsonParser().parse(threadItem));
        }
        return resultList;
    }
}
