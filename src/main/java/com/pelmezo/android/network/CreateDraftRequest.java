/*
 * POSTs a new draft to the drafts endpoint of the current session's namespace, with the subject
 * and recipient lists as a JSON body. The response is handed to the callback as a string through
 * StringParser.
 */
package com.pelmezo.android.network;

import com.android.volley.Request;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.Util;
import com.pelmezo.android.parser.StringParser;

import java.util.List;

public class CreateDraftRequest extends BaseAPIRequest {
    private final String mSubject;
    private final List<Participant> mToList;
    private final List<Participant> mCcList;
    private final List<Participant> mBccList;

    public CreateDraftRequest(final String subject, final List<Participant> toList,
                              final List<Participant> ccList, final List<Participant> bccList,
                              final NetworkCallback callback) {
        // The namespace is read from Session when the request is constructed, so the session must
        // already hold one.
        super(Request.Method.POST,
                "https://api.nylas.com/n/" + Session.getInstance().getNamespace().getNamespaceId() + "/drafts",
                new StringParser(), callback);
        mSubject = subject;
        mToList = toList;
        mCcList = ccList;
        mBccList = bccList;
    }

    @Override
    protected void addParams() {
        // Put even when null; JSONObject.put with a null value removes the key, so a null subject
        // is left out of the body.
        mParams.put("subject", mSubject);
        // Null or empty lists are left out rather than sent as empty arrays.
        if (mToList != null && !mToList.isEmpty()) {
            mParams.put("to", Util.participantsToJSONArray(mToList));
        }
        if (mCcList != null && !mCcList.isEmpty()) {
            mParams.put("cc", Util.participantsToJSONArray(mCcList));
        }
        if (mBccList != null && !mBccList.isEmpty()) {
            mParams.put("bcc", Util.participantsToJSONArray(mBccList));
        }
    }

    @Override
    protected void addHeaders() { }
}
