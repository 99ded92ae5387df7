/*
 * Parses a JSON array string of label objects into a list of MailLabel, keeping array order. name,
 * id and display_name are required in each element, while object and account_id become null when
 * absent. An empty array gives an empty list, and a non-array input throws.
 */
package app.api.parsers;

import app.mail.model.MailLabel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelListJsonParser implements JsonParser<List<MailLabel>> {
    @Override
    public List<MailLabel> parse(String content) throws JSONException {
        final JSONArray labelsJson = new JSONArray(content);
        final int labelCount = labelsJson.length();
        List<MailLabel> labelList = new ArrayList<MailLabel>(labelCount);
        for (int i = 0; i < labelCount; i++) {
            // The element is serialized and reparsed into a separate JSONObject before reading. A
            // non-object element makes getJSONObject throw.
            final JSONObject labelObject = new JSONObject(labelsJson.getJSONObject(i).toString());
            String labelName = labelObject.getString("name");
            String labelId = labelObject.getString("id");
            String display_name = labelObject.getString("display_name");

            String object = null;
            if (labelObject.has("object")) {
                object = labelObject.getString("object");
            }
            String accountIdH1 = null;
            if (labelObject.has("account_id")) {
                accountIdH1 = labelObject.getString("account_id");
            }
            final MailLabel label = new MailLabel(labelName, labelId, display_name, object, accountIdH1);
            labelList.add(label);
        }
        return labelList;
    }
}
