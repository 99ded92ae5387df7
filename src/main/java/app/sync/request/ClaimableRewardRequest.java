/*
 * Builds a GET that checks reward claimability for a comma-joined address list. The caller queues
 * it.
 */
package app.sync.request;

import android.net.Uri;

import com.android.volley.Request;

import app.json.reward.ClaimableRewardParser;

/**
 * Asks the service whether a reward can be claimed for any of the given addresses (joined by
 * commas).
 */
public class ClaimableRewardRequest extends BaseRequest {

    public ClaimableRewardRequest(String emails, Callback callback) {
        super(Request.Method.GET, "https://service.backend.example/v2/rewards/claimable?emails=" + Uri.encode(emails),
                new ClaimableRewardParser(), callback, 30);
    }
}
