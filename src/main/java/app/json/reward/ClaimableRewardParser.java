/*
 * Reads a response whose data object carries an exist flag into a ClaimableReward. It returns null
 * when the text is empty, or when data is missing or JSON null.
 */
package app.json.reward;

import android.text.TextUtils;

import com.pelmezo.android.fullcloud.parser.model.ClaimableReward;

import app.api.parsers.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimableRewardParser implements JsonParser {

    @Override
    public Object parse(String jsonStr) throws JSONException {
        ClaimableReward data = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject responseJson = new JSONObject(jsonStr);

            if (responseJson.has("data") && !responseJson.isNull("data")) {
                // The cast assumes data is an object; a value of another type fails with
                // ClassCastException, not JSONException.
                JSONObject rewardObj = (JSONObject) responseJson.get("data");
                data = new ClaimableReward();

                // A missing exist key leaves the flag false.
                boolean exist = false;
                if (rewardObj.has("exist")) {
                    exist = rewardObj.getBoolean("exist");
                }
                data.exist = exist;
            }
        }
        return data;
    }

}
