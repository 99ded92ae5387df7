/*
 * Parses a JSON array of thread objects by handing each element's text to a fresh
 * ThreadJsonParser, keeping order. Threads whose account has no local user come back null and are
 * dropped, so the result can be shorter than the array. A JSONException in any element aborts the
 * whole list.
 */
package app.api.parsers;

import app.mail.model.MailThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThreadListJsonParser implements JsonParser<List<MailThread>> {
    @Override
    public List<MailThread> parse(String content) throws JSONException {
        JSONArray rootJson = new JSONArray(content);
        final int itemCount = rootJson.length();
        List<MailThread> resultList = new ArrayList<MailThread>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            String threadItem = rootJson.getString(i);
            ThreadJsonParser parser = new ThreadJsonParser();
            MailThread item = parser.parse(threadItem);
            if (item != null) {
                resultList.add(item);
            }
        }
        return resultList;
    }
}
